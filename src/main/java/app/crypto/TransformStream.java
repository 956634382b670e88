/*
 * Encrypts or decrypts data with a configurable cipher, reading from a supplied stream, a file or
 * a byte array and writing to a stream, a file or an in-memory buffer. process opens both ends
 * with openStreams and feeds 256 KiB chunks through transform. It then makes one final transform
 * call and closes the streams in closeStreams. transform runs a small state machine in the state
 * field: on the first chunk of a run it calls initCipher, which builds the cipher from the
 * algorithm, mode, padding, size overrides and either a raw key or a password-derived key and IV.
 * handleCommand reads and writes most settings by name, and setKey, setIv and setInput reset the
 * state so the next transform reinitializes.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Overrides handleCommand and onError from BaseCodec; settings the class does not know pass to the
 * base class.
 */
public class TransformStream extends BaseCodec
{
    /**
     * Selects the cipher spec in createCipher; only values 0 to 12 are accepted there.
     */
    public int algorithm;
    public AbstractCipherSpec cipher;
    /**
     * The configured or password-derived IV; when decrypting with padding on, transform refills it
     * from the start of the input.
     */
    public ByteBuffer iv = new ByteBuffer();
    /**
     * The IV actually applied by the last initCipher, either copied from iv or filled with random
     * bytes when encrypting without one.
     */
    public ByteBuffer currentIv = new ByteBuffer();
    public ByteBuffer key = new ByteBuffer();
    /**
     * Source bytes, used by openStreams only when neither inputStream nor inputFile is set.
     */
    public ByteBuffer inputData = new ByteBuffer();
    /**
     * Filled from the in-memory output stream when closeStreams closes it; getOutput returns it.
     */
    public ByteBuffer outputData = new ByteBuffer();
    public ByteBuffer inputFile = new ByteBuffer();
    public ByteBuffer outputFile = new ByteBuffer();
    public ByteBuffer password = new ByteBuffer();
    public int paddingMode;
    public int cipherMode;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    /**
     * Built by initCipher for one direction; transform feeds it with processBlock and doFinal.
     */
    public BlockTransform processor;
    /**
     * Collects the bytes returned by a single transform call and is cleared at the start of each
     * call.
     */
    public ByteRing outputBuffer = new ByteRing();
    /**
     * Keeps input that transform has not yet processed from one call to the next.
     */
    public ByteRing inputBuffer = new ByteRing();
    /**
     * 0 means not initialized, 1 means collecting the IV prefix for decryption, 2 means encrypting
     * and 3 means decrypting.
     */
    public int state;
    /**
     * Set by openStreams; -1 means the size could not be read, which turns off the percentage in
     * updateProgress.
     */
    public long totalBytes;
    public long processedBytes;
    public boolean overwrite;
    /**
     * When true, ciphertext is written as text through StringDecoder.encode, and input text is
     * decoded to bytes before decryption.
     */
    public boolean encoded;
    /**
     * Passed to GcmCipher when aeadMode is on, or used as the seed of algorithm 11.
     */
    public long counter;
    /**
     * Chooses one of three cipher specs for algorithm 7 through setVariant.
     */
    public int variant = 0;
    public int blockBits;
    /**
     * Becomes the startOffset of the variant 1 cipher in initCipher.
     */
    public int secondaryBits;
    public ByteBuffer associatedData = new ByteBuffer();
    /**
     * After an AEAD encryption it holds the tag the processor produced; before a decryption it
     * holds a tag supplied separately.
     */
    public ByteBuffer tag = new ByteBuffer();
    public ByteBuffer associatedDataText = new ByteBuffer();
    public ByteBuffer tagText = new ByteBuffer();
    /**
     * The tag length in bits; transform divides it by 8, so the default 128 gives a 16-byte tag.
     */
    public int tagBits;
    /**
     * The key of the last encryption in the isGcmMode case, kept so that initCipher can refuse the
     * same key with the same IV.
     */
    public ByteBuffer lastKey = new ByteBuffer();
    public boolean aeadMode;
    /**
     * Used only for algorithm 12, as the cipher's variant2 and in cipherBits.
     */
    public int keyingOption;
    /**
     * Used only for algorithm 12, as the round count.
     */
    public int keyingParameter;
    public TransformListener listener = null;
    /**
     * Decided again by each openStreams call; it tells closeStreams whether to close the current
     * input.
     */
    public boolean closeInput = false;
    public boolean closeOutput = false;
    /**
     * Whether streams supplied by the caller are closed after a run; streams this class opens
     * itself are marked for closing regardless.
     */
    public boolean closeSuppliedInput;
    public boolean closeSuppliedOutput;
    /**
     * 0 means the cipher's default block size; the same holds for keySizeOverride below.
     */
    public int blockSizeOverride;
    public int keySizeOverride;
    public ByteBuffer kdfAlgorithm = new ByteBuffer();
    public ByteBuffer salt = new ByteBuffer();
    /**
     * When true, encryption writes currentIv in front of the ciphertext and decryption reads the
     * IV back from the front of the input.
     */
    public boolean padding;
    /**
     * With an AEAD engine, when true the tag is appended to the ciphertext and expected at its
     * end; when false a decryption needs a separately supplied tag unless tagBits is 0 or less.
     */
    public boolean strictPadding;
    /**
     * The iteration count for password key derivation; -1 lets initCipher pick 10 or 10000.
     */
    public int maxSize;
    /**
     * Returned by cipherBits as the IV length in bytes for algorithm 11.
     */
    public int keySize;

    /**
     * Keeps the listener only if it implements TransformListener, so another object leaves
     * progress and errors unreported. The KDF name is set before createCipher builds the cipher
     * for algorithm 0, and every buffer, counter and flag then starts from a known value.
     */
    public TransformStream(Object listener, Object owner)
    {
        super(owner);
        if (listener instanceof TransformListener)
            this.listener = (TransformListener)listener;
        algorithm = 0;
        padding = false;
        strictPadding = false;
        aeadMode = false;
        closeSuppliedInput = true;
        closeSuppliedOutput = true;
        blockSizeOverride = 0;
        keySizeOverride = 0;
        keySize = 12;
        keyingParameter = 20;
        setKdfAlgorithm(StringDecoder.StringDecoder.decode(6, ""));
        createCipher();
        resetState();
        inputData.clear();
        outputData.clear();
        inputFile.clear();
        outputFile.clear();
        outputBuffer.clear();
        inputBuffer.clear();
        key.clear();
        iv.clear();
        currentIv.clear();
        lastKey.clear();
        password.clear();
        salt.clear();
        associatedData.clear();
        tag.clear();
        associatedDataText.clear();
        tagText.clear();
        closeStreams();
        totalBytes = 0L;
        processedBytes = 0L;
        tagBits = 128;
        overwrite = false;
        encoded = false;
        paddingMode = 0;
        cipherMode = 0;
        counter = 0L;
        secondaryBits = 0;
        blockBits = 64;
        variant = 0;
        maxSize = -1;
        keyingOption = 1;
        paddingMode = 0;
    }

    /**
     * Checks a normalized copy of kdfAlgorithm, so the stored name keeps its original form. The
     * name passes if it starts with one prefix and contains any of several markers, or starts with
     * one of three other prefixes; anything else throws code 101. initCipher calls it only when a
     * password is set.
     */
    public final void validateKdfAlgorithm()
    {
        ByteBuffer bytebuffer = new ByteBuffer();
        bytebuffer.setText(kdfAlgorithm.text());
        bytebuffer.normalize();
        if (bytebuffer.indexOf(StringDecoder.StringDecoder.decode(4, "")) == 0
                && (bytebuffer.indexOf(StringDecoder.StringDecoder.decode(3, "")) >= 0
                || bytebuffer.indexOf(StringDecoder.StringDecoder.decode(4, "")) >= 0
                || bytebuffer.indexOf(StringDecoder.StringDecoder.decode(6, "")) >= 0
                || bytebuffer.indexOf(StringDecoder.StringDecoder.decode(4, "")) >= 0
                || bytebuffer.indexOf(StringDecoder.StringDecoder.decode(89, "")) >= 0
                || bytebuffer.indexOf(StringDecoder.StringDecoder.decode(6, "")) >= 0
                || bytebuffer.indexOf(StringDecoder.StringDecoder.decode(611, "")) >= 0)
                || bytebuffer.startsWith(StringDecoder.StringDecoder.decode(3, ""))
                || bytebuffer.startsWith(StringDecoder.StringDecoder.decode(297, ""))
                || bytebuffer.startsWith(StringDecoder.StringDecoder.decode(2067, "")))
            return;
        throw new CodedException(101, StringDecoder.StringDecoder.decode(61, ""));
    }

    /**
     * Only cipherMode 6 together with algorithm 0 counts. This case selects engine type 0, a
     * 12-byte IV in cipherBits and the IV-reuse check in initCipher.
     */
    public final boolean isGcmMode()
    {
        return cipherMode == 6 && algorithm == 0;
    }

    /**
     * Resetting the state makes the next transform call run initCipher again for the new data.
     */
    public void setInput(byte abyte0[])
    {
        resetState();
        inputData.setBytes(abyte0);
    }

    /**
     * Closes only the ends that openStreams marked for closing. In-memory output is copied into
     * outputData before the close, which is how getOutput receives the result. An IOException
     * becomes code 304.
     */
    public final void closeStreams()
    {
        try
        {
            if (closeInput && inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }
            if (closeOutput && outputStream != null)
            {
                if (outputStream instanceof ByteArrayOutputStream)
                    outputData.setBytes(((ByteArrayOutputStream)outputStream).toByteArray());
                outputStream.close();
                outputStream = null;
            }
        }
        catch (IOException ioexception)
        {
            throw new CodedException(304, StringDecoder.StringDecoder.unmask("", 6));
        }
    }

    /**
     * Gives the override in bits when one is set, otherwise the cipher's own default.
     */
    public int keySizeBits()
    {
        return keySizeOverride != 0 ? keySizeOverride : defaultKeySizeBits();
    }

    /**
     * Asks the current cipher spec for its key size; a CryptoException is reported as code 108.
     */
    public int defaultKeySizeBits()
    {
        try
        {
            return ByteArrays.getSize(cipher);
        }
        catch (CryptoException certexception)
        {
            throw new CodedException(108, StringDecoder.StringDecoder.decode(-28, ""));
        }
    }

    /**
     * Prepares both ends of one run and zeroes the progress counters. The check for an existing
     * output file comes first, so a refused overwrite opens nothing. Input is taken from a
     * supplied stream, then inputFile, then inputData, in that order of preference, and output
     * likewise from a supplied stream, outputFile or a new in-memory buffer.
     */
    public final void openStreams()
    {
        processedBytes = 0L;
        totalBytes = 0L;
        if (outputStream == null && outputFile.length() > 0 && !overwrite
                && StringDecoder.StringDecoder.fileExists(outputFile.text()))
            throw new CodedException(111, StringDecoder.StringDecoder.unmask("", -7));
        closeOutput = false;
        closeInput = false;
        boolean fromFile = false;
        if (inputStream == null)
        {
            closeInput = true;
            if (inputFile.length() > 0)
            {
                fromFile = true;
                try
                {
                    inputStream = new FileInputStream(inputFile.text());
                }
                catch (FileNotFoundException exception)
                {
                    throw new CodedException(305, StringDecoder.StringDecoder.unmask("", 3) + CodedException.describe(exception));
                }
            }
            else
            {
                // Wraps the in-memory input, so available below reports the whole data length as
                // the total.
                inputStream = new ByteArrayInputStream(inputData.bytes());
            }
        }
        else
        {
            closeInput = closeSuppliedInput;
        }
        // an unknown total disables the percentage in the progress report
        try
        {
            // A file's length is read from the file system; other streams report only what
            // available returns without blocking.
            if (fromFile)
                totalBytes = StringDecoder.StringDecoder.fileLength(inputFile.text());
            else
                totalBytes = inputStream.available();
        }
        catch (IOException exception)
        {
            totalBytes = -1L;
        }
        if (outputStream == null)
        {
            closeOutput = true;
            if (outputFile.length() > 0)
            {
                try
                {
                    outputStream = new FileOutputStream(outputFile.text());
                }
                catch (FileNotFoundException exception)
                {
                    throw new CodedException(306, StringDecoder.StringDecoder.unmask("", 2773) + CodedException.describe(exception));
                }
            }
            else
            {
                // The bytes written here reach outputData only when closeStreams runs.
                outputStream = new ByteArrayOutputStream();
            }
        }
        else
        {
            // A caller's output stream is closed only if closeSuppliedOutput allows it; the same
            // rule applies to input above.
            closeOutput = closeSuppliedOutput;
        }
    }

    public void encrypt()
    {
        process(true);
    }

    public final int defaultBlockSizeBits()
    {
        return ByteArrays.getBits(cipher);
    }

    /**
     * Modes 5 and 7 get 8-bit segments and modes 2 and 3 get segments of a full block; other modes
     * leave the segment size unchanged. initCipher calls it after any block-size override so the
     * block size used here is the final one.
     */
    public final void applySegmentSize()
    {
        int mode = cipherMode;
        if (mode == 5 || mode == 7)
            setSegmentSize(8);
        else
        if (mode == 2 || mode == 3)
            setSegmentSize(blockSizeBits());
    }

    /**
     * Maps paddingMode 0 to 4 onto the engine codes 2, 3, 1, 4 and 5; any other value passes -1.
     * It also resets the state so the cipher is initialized again.
     */
    public final void applyPadding(int i1)
    {
        resetState();
        int j1 = -1;
        if (i1 == 0)
            j1 = 2;
        else
        if (i1 == 1)
            j1 = 3;
        else
        if (i1 == 2)
            j1 = 1;
        else
        if (i1 == 3)
            j1 = 4;
        else
        if (i1 == 4)
            j1 = 5;
        ByteArrays.setBits(cipher, j1);
    }

    /**
     * Uses blockSizeOverride when non-zero, otherwise the cipher's own default.
     */
    public int blockSizeBits()
    {
        return blockSizeOverride != 0 ? blockSizeOverride : defaultBlockSizeBits();
    }

    /**
     * Errors go to the listener only when one was accepted by the constructor.
     */
    @Override
    public void onError(int i1, String s1)
    {
        if (listener != null)
            listener.onError(i1, s1);
    }

    /**
     * Does not reset the state; the bytes take effect at the next initCipher, and a non-empty
     * associatedDataText replaces them there.
     */
    public void setAssociatedData(byte abyte0[])
    {
        associatedData.setBytes(abyte0);
    }

    /**
     * Returns the IV length in bytes, not bits: 12 in the isGcmMode case, keySize for algorithm
     * 11, and 8 or 24 for algorithm 12 depending on keyingOption. Other cases, including algorithm
     * 12 with another keyingOption, give the block size divided by 8, so 128 bits gives 16.
     */
    public int cipherBits(int i1)
    {
        if (isGcmMode())
            return 12;
        if (algorithm == 11)
            return keySize;
        if (algorithm == 12)
        {
            if (keyingOption == KeyingOptions.SHORT_KEY)
                return 8;
            if (keyingOption == 1)
                return 24;
        }
        return i1 / 8;
    }

    /**
     * State 0 makes the next transform call run initCipher, so each setter that calls this forces
     * a fresh setup.
     */
    public final void resetState()
    {
        state = 0;
    }

    /**
     * Runs one whole encryption or decryption from the configured input to the configured output,
     * 256 KiB at a time.
     */
    public final void process(boolean isEncrypting)
    {
        // the cipher of the current algorithm, also after an earlier GCM run replaced it
        createCipher();
        try
        {
            byte buffer[] = new byte[262144];
            ByteBuffer text = new ByteBuffer();
            openStreams();
            int bytesRead;
            do
            {
                bytesRead = inputStream.read(buffer);
                if (bytesRead > 0)
                {
                    // In encoded mode the ciphertext is written as text: encryption encodes each
                    // chunk's result, and decryption decodes each chunk's text before transforming
                    // it.
                    if (encoded)
                    {
                        text.clear();
                        if (isEncrypting)
                        {
                            byte result[] = transform(isEncrypting, buffer, bytesRead, false);
                            StringDecoder.StringDecoder.encode(result, result.length, text);
                            outputStream.write(text.bytes(), 0, text.length());
                        }
                        else
                        {
                            text.append(ByteUtils.decode(8, buffer, 0, bytesRead));
                            outputStream.write(transform(isEncrypting, text.bytes(), text.length(), false));
                        }
                    }
                    else
                    {
                        outputStream.write(transform(isEncrypting, buffer, bytesRead, false));
                    }
                }
                // Also called with the final zero or negative read; updateProgress ignores that.
                updateProgress(bytesRead);
            }
            while (bytesRead > 0);
            // A decryption that never reached state 3 is rejected with code 112, for example empty
            // input or input shorter than the IV prefix; algorithm 6 is exempt.
            if (bytesRead <= 0 && !isEncrypting && (state != 3 && algorithm != 6))
                throw new CodedException(112, StringDecoder.StringDecoder.decode(6, ""));
            // The final call flushes the held-back bytes and, for an AEAD engine, produces the
            // tag.
            byte result[] = transform(isEncrypting, BaseCodec.EMPTY_BYTES, 0, true);
            if (encoded && isEncrypting)
            {
                text.clear();
                StringDecoder.StringDecoder.encode(result, result.length, text);
            }
            else
            {
                text.setBytes(result);
            }
            outputStream.write(text.bytes(), 0, text.length());
        }
        catch (IOException exception)
        {
            throw new CodedException(104, StringDecoder.StringDecoder.decode(1225, "") + CodedException.describe(exception));
        }
        finally
        {
            // Runs even after a failure, so self-opened streams are closed and in-memory output is
            // still captured.
            closeStreams();
        }
    }

    /**
     * Builds a fresh cipher spec for the current algorithm through ByteArrays.parseKey. Algorithm
     * 7 goes through setVariant and accepts only variants 0, 1 and 2. An unknown algorithm, or a
     * CryptoException from parsing, is reported as code 101.
     */
    public void createCipher()
    {
        try
        {
            switch (algorithm)
            {
                case 0:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(85, ""));
                    break;

                case 1:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(145, ""));
                    break;

                case 2:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(-6, ""));
                    break;

                case 3:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(155, ""));
                    break;

                case 4:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(165, ""));
                    break;

                case 5:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(173, ""));
                    break;

                case 6:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(5, ""));
                    break;

                case 7:
                    if (variant != 0 && (variant != 1 && variant != 2))
                        throw new CodedException(101, StringDecoder.StringDecoder.decode(41, ""));
                    setVariant(variant);
                    break;

                case 8:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(5, ""));
                    break;

                case 9:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(-54, ""));
                    break;

                case 10:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(143, ""));
                    break;

                case 11:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(-38, ""));
                    break;

                case 12:
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.decode(54, ""));
                    break;

                default:
                    throw new CodedException(101, StringDecoder.StringDecoder.decode(20, ""));
            }
        }
        catch (CryptoException certexception)
        {
            throw new CodedException(101, certexception.getMessage());
        }
    }

    /**
     * For algorithms 6, 11 and 12 transform passes all buffered input through instead of holding
     * back the last block, and handleCommand does not handle the block-size setting.
     */
    public final boolean isStreamAlgorithm()
    {
        return algorithm == 6 || algorithm == 11 || algorithm == 12;
    }

    /**
     * A command without a value returns the current setting as a string; one with a value stores
     * it and returns an empty string. Branches are tested in order and the first match wins, so a
     * branch whose extra algorithm condition fails falls through to later branches or to the base
     * class.
     */
    @Override
    public String handleCommand(Directive command)
    {
        String result;
        if (command.matches(StringDecoder.StringDecoder.decode(4, "")))
        {
            if (command.valueless)
            {
                result = "" + closeSuppliedInput;
            }
            else
            {
                closeSuppliedInput = command.isAffirmative();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(5, "")))
        {
            if (command.valueless)
            {
                result = "" + closeSuppliedOutput;
            }
            else
            {
                closeSuppliedOutput = command.isAffirmative();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(5, "")) && !isStreamAlgorithm())
        {
            if (command.valueless)
            {
                result = "" + blockSizeBits();
            }
            else
            {
                blockSizeOverride = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(195, "")))
        {
            if (command.valueless)
            {
                result = "" + keySizeBits();
            }
            else
            {
                keySizeOverride = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(3, "")) && algorithm != 6)
        {
            if (command.valueless)
            {
                result = "" + padding;
            }
            else
            {
                padding = command.isAffirmative();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(1053, "")))
        {
            if (command.valueless)
            {
                result = "" + strictPadding;
            }
            else
            {
                strictPadding = command.isAffirmative();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(1, "")))
        {
            if (command.valueless)
            {
                result = "" + blockBits;
            }
            else
            {
                // Goes through setBlockBits so a variant 1 or variant 2 cipher gets the new value
                // at once.
                setBlockBits(command.getIntArgument());
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(429, "")))
        {
            if (command.valueless)
            {
                result = "" + secondaryBits;
            }
            else
            {
                secondaryBits = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(1827, "")))
        {
            if (command.valueless)
            {
                result = "" + kdfAlgorithm.text();
            }
            else
            {
                setKdfAlgorithm(command.argument);
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(-34, "")))
        {
            if (command.valueless)
            {
                result = super.handleCommand(command);
            }
            else
            {
                // the cipher is rebuilt whenever the shared flag changes
                if (BaseCodec.verbose != command.isAffirmative())
                {
                    super.handleCommand(command);
                    createCipher();
                }
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(99, "")))
        {
            if (command.valueless)
            {
                result = "" + getCipherMode();
            }
            else
            {
                // Stored without checking; applyMode rejects an unknown mode when initCipher runs.
                cipherMode = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(-90, "")))
        {
            if (command.valueless)
            {
                result = "" + salt.text();
            }
            else
            {
                salt.setText(command.argument);
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(5, "")) || command.matches(StringDecoder.StringDecoder.decode(9, "")))
        {
            if (command.valueless)
            {
                result = "" + maxSize;
            }
            else
            {
                maxSize = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(6, "")))
        {
            if (command.valueless)
            {
                // The text form is built from associatedData only when no text was set, and only
                // once.
                if (associatedDataText.length() <= 0 && associatedData.length() > 0)
                    StringDecoder.StringDecoder.encode(associatedData.bytes(), associatedData.length(), associatedDataText);
                result = associatedDataText.text();
            }
            else
            {
                // Only the text is stored; initCipher checks it and decodes it into
                // associatedData.
                associatedDataText.setText(command.argument);
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(51, "")))
        {
            if (command.valueless)
            {
                if (tagText.length() <= 0 && tag.length() > 0)
                    StringDecoder.StringDecoder.encode(tag.bytes(), tag.length(), tagText);
                result = tagText.text();
            }
            else
            {
                // The text is decoded straight into tag bytes, and tagText keeps any earlier
                // value.
                tag.clear();
                StringDecoder.StringDecoder.decodeText(command.argument, tag);
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(1113, "")))
        {
            if (command.valueless)
            {
                result = "" + tagBits;
            }
            else
            {
                tagBits = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(23, "")))
        {
            if (command.valueless)
            {
                result = "" + counter;
            }
            else
            {
                counter = command.getLongArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(30, "")))
        {
            if (command.valueless)
            {
                result = "" + keySize;
            }
            else
            {
                keySize = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(75, "")))
        {
            if (command.valueless)
            {
                result = "" + aeadMode;
            }
            else
            {
                aeadMode = command.isAffirmative();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(5, "")))
        {
            if (command.valueless)
            {
                result = "" + getKeyingOption();
            }
            else
            {
                keyingOption = command.getIntArgument();
                result = "";
            }
        }
        else
        if (command.matches(StringDecoder.StringDecoder.decode(-19, "")))
        {
            if (command.valueless)
            {
                result = "" + keyingParameter;
            }
            else
            {
                keyingParameter = command.getIntArgument();
                result = "";
            }
        }
        else
        {
            result = super.handleCommand(command);
        }
        return result;
    }

    /**
     * Builds and keys the cipher for one direction; flag is true for encryption. transform calls
     * it on the first chunk of each run.
     */
    public final void initCipher(boolean flag)
    {
        // While the class-wide verbose flag of BaseCodec is on, only algorithm 0 is allowed, modes
        // 2 and 4 are refused, and a password may be used only with one of five KDF names; each
        // breach throws code 501.
        if (BaseCodec.verbose)
        {
            if (algorithm != 0)
                throw new CodedException(501, StringDecoder.StringDecoder.decode(-18, ""));
            int mode = cipherMode;
            if (mode == 4 || mode == 2)
                throw new CodedException(501, StringDecoder.StringDecoder.decode(-2, ""));
            if (password.length() > 0
                    && !kdfAlgorithm.equalsText(StringDecoder.StringDecoder.decode(47, ""))
                    && !kdfAlgorithm.equalsText(StringDecoder.StringDecoder.decode(5, ""))
                    && !kdfAlgorithm.equalsText(StringDecoder.StringDecoder.decode(75, ""))
                    && !kdfAlgorithm.equalsText(StringDecoder.StringDecoder.decode(1575, ""))
                    && !kdfAlgorithm.equalsText(StringDecoder.StringDecoder.decode(3, "")))
            {
                ByteBuffer bytebuffer = new ByteBuffer();
                bytebuffer.appendFormat(StringDecoder.StringDecoder.decode(83, ""), new Object[] {
                    kdfAlgorithm.text()
                });
                bytebuffer.append(StringDecoder.StringDecoder.decode(67, ""));
                bytebuffer.append(StringDecoder.StringDecoder.decode(87, ""));
                throw new CodedException(501, bytebuffer.text());
            }
        }
        if (algorithm == 7)
        {
            // Variant 0 of algorithm 7 refuses block sizes above 2048 bits with paddingMode 0, 3
            // or 4, throwing code 119.
            if (variant == 0 && blockSizeBits() > 2048 && (paddingMode == 0 || paddingMode == 3 || paddingMode == 4))
                throw new CodedException(119, StringDecoder.StringDecoder.decode(9, ""));
            // The cipher was just recreated, so the stored blockBits are applied to it again.
            setBlockBits(blockBits);
            if (variant == 1)
                ((AesCipherSpec128)cipher).startOffset = secondaryBits;
        } else
        if (algorithm == 12)
        {
            ((CipherSuite)cipher).variant2 = getKeyingOption();
            try
            {
                ((CipherSuite)cipher).setRounds(keyingParameter);
            }
            catch (CryptoException certexception)
            {
                throw new CodedException(130, StringDecoder.StringDecoder.decode(3, ""));
            }
        }
        // An AEAD engine is used whenever engineType is not 2, that is in the isGcmMode case or
        // for algorithm 11 with aeadMode on.
        boolean gcm = isGcmMode();
        int type = engineType();
        boolean aead = type != 2;
        if (aead)
        {
            try
            {
                if (gcm)
                    cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.unmask("", 4));
                else
                    cipher = AbstractCipher.create(type);
            }
            catch (CryptoException certexception)
            {
                // a failed switch keeps the previously created cipher
            }
        }
        // Mode comes before the size overrides, and the block size before the segment size,
        // because applySegmentSize reads the final block size.
        applyMode(cipherMode);
        applyPadding(paddingMode);
        if (hasKeySizeOverride())
        {
            int bits = keySizeOverride;
            try
            {
                cipher.setKeySize(bits);
            }
            catch (CryptoException certexception1)
            {
                throw new CodedException(108, StringDecoder.StringDecoder.decode(187, ""));
            }
        }
        if (hasBlockSizeOverride())
            applyBlockSize(blockSizeOverride);
        applySegmentSize();
        try
        {
            // A 256-bit key, for example, gives keyLength 32 bytes.
            int keyBits = keySizeBits();
            int keyLength = keyBits / 8;
            int ivLength = cipherBits(blockSizeBits());
            // With a password set, a key and IV are derived and overwrite any key and IV set
            // earlier.
            if (password.length() > 0)
            {
                byte keyBytes[] = new byte[keyLength];
                byte ivBytes[] = new byte[ivLength];
                validateKdfAlgorithm();
                ByteBuffer bytebuffer1 = new ByteBuffer();
                bytebuffer1.setText(kdfAlgorithm.text());
                bytebuffer1.replace("", "");
                bytebuffer1.replace("", "");
                bytebuffer1.trim();
                int iterations;
                // Without an explicit maxSize the count is 10, or 10000 when the KDF name contains
                // a certain marker.
                if (maxSize == -1)
                {
                    iterations = 10;
                    if (bytebuffer1.indexOf(StringDecoder.StringDecoder.unmask("", 455)) >= 0)
                        iterations = 10000;
                }
                else
                {
                    iterations = maxSize;
                }
                ByteBuffer bytebuffer2 = new ByteBuffer();
                // The salt is used only when its first two characters pass isEncodedChar; it is
                // then decoded to bytes, and otherwise no salt is assigned.
                if (salt.length() >= 2 && StringDecoder.StringDecoder.isEncodedChar(salt.charAt(0)) && StringDecoder.StringDecoder.isEncodedChar(salt.charAt(1)))
                    bytebuffer2.setBytes(ByteUtils.decodeAll(8, salt.bytes()));
                Pbkdf2Deriver pbkdf2deriver = new Pbkdf2Deriver();
                if (bytebuffer2.length() > 0)
                    pbkdf2deriver.salt = bytebuffer2.bytes();
                pbkdf2deriver.algorithm = bytebuffer1.text();
                pbkdf2deriver.password = password.text();
                pbkdf2deriver.deriveKey(iterations, keyBytes, ivBytes, false);
                iv.setBytesLimited(ivBytes, ivLength);
                key.setBytesLimited(keyBytes, keyLength);
            }
            // GCM must not reuse an IV with the same key
            if (gcm && flag)
            {
                if (currentIv.contentEquals(iv.bytes(), iv.length()))
                {
                    if (lastKey.contentEquals(key.bytes(), key.length()))
                        throw new CodedException(129, StringDecoder.StringDecoder.unmask("", 819));
                }
            }
            // A missing key, whether not set or not derived, stops here with code 102.
            if (key.length() <= 0)
                throw new CodedException(102, StringDecoder.StringDecoder.unmask("", 68));
            ByteArrays.setRaw(cipher, key.bytes());
            currentIv.copyFrom(iv);
            // Without an IV, except for mode 1 or algorithm 6, encryption fills currentIv with
            // random bytes of the IV length while decryption fails with code 103. iv itself stays
            // empty.
            if (algorithm != 6 && (getCipherMode() != 1 && currentIv.length() <= 0))
            {
                if (!flag)
                    throw new CodedException(103, StringDecoder.StringDecoder.unmask("", 53));
                StringDecoder.StringDecoder.randomBytes(currentIv, ivLength);
            }
            if (currentIv.length() > 0)
            {
                if (aead)
                {
                    // An AEAD cipher may refuse the IV, which is reported as code 123.
                    if (!((AbstractCipher)cipher).setIvIfValid(currentIv.bytes()))
                        throw new CodedException(123, StringDecoder.StringDecoder.unmask("", 2205));
                } else
                {
                    ByteArrays.writeBytes(cipher, currentIv.bytes());
                }
            }
            if (aead)
            {
                if (associatedDataText.length() > 0)
                {
                    // Associated data given as text must be in encoded form, otherwise code 127.
                    if (!StringDecoder.StringDecoder.isEncoded(associatedDataText.text()))
                        throw new CodedException(127, StringDecoder.StringDecoder.unmask("", 6));
                    associatedData.clear();
                    StringDecoder.StringDecoder.decodeText(associatedDataText.text(), associatedData);
                }
                ((AbstractCipher)cipher).setIv2(associatedData.bytes());
                // Encryption in the isGcmMode case records the key for the reuse check. Decryption
                // uses a supplied tag; without one, a non-strict run with a positive tagBits fails
                // with code 126, while a strict run reads the tag from the end of the input.
                if (flag)
                {
                    if (gcm)
                        lastKey.setText(key.text());
                }
                else
                if (tag.length() > 0)
                {
                    ((AbstractCipher)cipher).macKey = tag.bytes();
                }
                else
                if (!strictPadding && tagBits > 0)
                {
                    throw new CodedException(126, StringDecoder.StringDecoder.unmask("", 23));
                }
                // A negative tagBits leaves the cipher's default tag size in place.
                if (tagBits >= 0)
                {
                    try
                    {
                        ((AbstractCipher)cipher).setKeySize2(tagBits);
                    }
                    catch (CryptoException certexception2)
                    {
                        throw new CodedException(125, CodedException.describe(certexception2));
                    }
                }
                if (aeadMode)
                    ((GcmCipher)cipher).counter = counter;
                if (flag)
                    processor = ((AbstractCipher)cipher).createEncryptor();
                else
                    processor = ((AbstractCipher)cipher).createDecryptor();
            } else
            {
                if (algorithm == 11)
                    ((Cipher512Spec)cipher).seed = counter;
                if (flag)
                    processor = cipher.createEncryptor();
                else
                    processor = cipher.createDecryptor();
            }
        }
        catch (CryptoException certexception3)
        {
            throw new CodedException(certexception3);
        }
    }

    /**
     * Holds data only after a run whose output went to the internal in-memory stream.
     */
    public byte[] getOutput()
    {
        return outputData.bytes();
    }

    public int getCipherMode()
    {
        return cipherMode;
    }

    /**
     * Also pushes the value into the variant 2 or variant 1 cipher; the casts rely on cipher being
     * the spec that setVariant created for that variant.
     */
    public void setBlockBits(int length)
    {
        blockBits = length;
        if (variant == 2)
            ((SymmetricCipher)cipher).keyBits2 = blockBits;
        else
        if (variant == 1)
            ((AesCipherSpec128)cipher).blockBits = blockBits;
    }

    /**
     * Maps mode 0 to 1, 1 to 2, 2 and 5 to 3, 3 and 7 to 4, 4 to 5 and 8 to 6 on the engine. Mode
     * 6 returns without a change, and any other value throws code 101.
     */
    public final void applyMode(int i1)
    {
        resetState();
        int j1;
        switch (i1)
        {
            case 0:
                j1 = 1;
                break;

            case 1:
                j1 = 2;
                break;

            case 2:
            case 5:
                j1 = 3;
                break;

            case 3:
            case 7:
                j1 = 4;
                break;

            case 4:
                j1 = 5;
                break;

            case 6:
                return;

            case 8:
                j1 = 6;
                break;

            default:
                throw new CodedException(101, StringDecoder.StringDecoder.unmask("", 2891));
        }
        ByteArrays.setSize(cipher, j1);
    }

    /**
     * 0 for the isGcmMode case, 1 for algorithm 11 with aeadMode, 2 for everything else;
     * initCipher passes non-2 values to AbstractCipher.create.
     */
    public final int engineType()
    {
        if (isGcmMode())
            return 0;
        if (algorithm == 11 && aeadMode)
            return 1;
        return 2;
    }

    public void setKdfAlgorithm(String s1)
    {
        kdfAlgorithm.setText(s1);
    }

    /**
     * An override equal to the default counts as none, so setKeySize is skipped.
     */
    public final boolean hasKeySizeOverride()
    {
        return keySizeOverride > 0 && keySizeOverride != defaultKeySizeBits();
    }

    public final boolean hasBlockSizeOverride()
    {
        return blockSizeOverride > 0 && blockSizeOverride != defaultBlockSizeBits();
    }

    /**
     * Processes one chunk; flag is true for encryption, and flag1 marks the final call, which
     * flushes the buffers. It returns only the output produced by this call.
     */
    public final byte[] transform(boolean flag, byte abyte0[], int i1, boolean flag1)
    {
        int tagLength = tagBits / 8;
        boolean gcm = isGcmMode();
        boolean stream = isStreamAlgorithm();
        boolean aead = engineType() != 2;
        outputBuffer.clear();
        // a state left by the opposite direction starts over
        if (state == 2 || state == 3)
        {
            int expected = flag ? 2 : 3;
            if (state != expected)
                state = 0;
        }
        if (!flag && state == 1)
            state = 0;
        int bits = blockSizeBits();
        int blockLength = bits / 8;
        int ivLength = cipherBits(blockSizeBits());
        if (state == 0 || state == 1)
        {
            // The IV is taken from the first ivLength bytes of the input; if the chunk ends before
            // the IV is complete, nothing is returned yet.
            if (padding && !flag)
            {
                // the IV precedes the encrypted data
                if (state == 0)
                {
                    iv.clear();
                    state = 1;
                }
                int used = 0;
                while (iv.length() < ivLength && used < i1)
                    iv.appendByte(abyte0[used++]);
                if (iv.length() < ivLength)
                    return BaseCodec.EMPTY_BYTES;
                // Only the bytes after the IV prefix continue as data.
                byte abyte1[] = new byte[i1 - used];
                System.arraycopy(abyte0, used, abyte1, 0, abyte1.length);
                abyte0 = abyte1;
                i1 = abyte1.length;
            }
            initCipher(flag);
            inputBuffer.clear();
            // Encryption with padding on puts currentIv in front of the ciphertext, matching the
            // prefix read back on decryption.
            if (padding && flag)
                outputBuffer.appendLimited(currentIv.bytes(), currentIv.length());
            state = flag ? 2 : 3;
        }
        inputBuffer.appendLimited(abyte0, i1);
        int count;
        // the last block, and a trailing tag, stay buffered until the final call
        if (gcm && !flag && strictPadding)
        {
            count = ((inputBuffer.size() - tagLength) / blockLength - 1) * blockLength;
        } else
        if (!aead || flag || !strictPadding)
        {
            // A stream algorithm processes everything. A block cipher with 40 bytes and 16-byte
            // blocks processes (2-1)*16 = 16 bytes and keeps 24; fewer than two blocks give a
            // count of zero or less, so nothing is processed.
            if (stream)
                count = inputBuffer.size();
            else
                count = (inputBuffer.size() / blockLength - 1) * blockLength;
        } else
        {
            count = ((inputBuffer.size() - tagBits / 8) / blockLength - 1) * blockLength;
        }
        if (count > 0)
        {
            try
            {
                byte abyte2[] = new byte[count];
                int written = processor.processBlock(inputBuffer.bytes(), 0, count, abyte2, 0);
                outputBuffer.appendLimited(abyte2, written);
            }
            catch (Exception exception)
            {
                throw new CodedException(0, CodedException.describe(exception));
            }
            // Drops the processed bytes so only the held-back part stays buffered.
            inputBuffer.skip(count);
        }
        if (flag1)
        {
            int remaining = inputBuffer.size();
            int finalLength;
            // In strict AEAD decryption the last tagLength bytes are the tag and go to the
            // processor through setKey; fewer bytes than that fail with code 128.
            if (aead && !flag && strictPadding)
            {
                if (remaining < tagLength)
                    throw new CodedException(128, StringDecoder.StringDecoder.unmask("", 30));
                finalLength = remaining - tagLength;
                ((KeyParams)processor).setKey(inputBuffer.subBytes(finalLength));
            } else
            {
                finalLength = remaining;
            }
            try
            {
                byte abyte3[] = processor.doFinal(inputBuffer.bytes(), 0, finalLength);
                outputBuffer.appendLimited(abyte3, abyte3.length);
            }
            catch (Exception exception1)
            {
                // Code 2001 from the processor is reported as code 128, the same code as a
                // too-short tag; other errors keep their own code.
                int code = CodedException.codeOf(exception1);
                if (code == 2001)
                    throw new CodedException(128, StringDecoder.StringDecoder.unmask("", 71));
                throw new CodedException(code, CodedException.describe(exception1));
            }
            // Resetting here makes the next run initialize the cipher again.
            resetState();
            // After AEAD encryption the tag is always kept in the tag field, and in strict mode it
            // is also appended to the output.
            if (aead && flag)
            {
                tag.clear();
                byte abyte4[] = ((KeyParams)processor).getKey();
                if (strictPadding)
                    outputBuffer.append(abyte4);
                tag.setBytesLimited(abyte4, abyte4.length);
            }
        }
        return outputBuffer.bytes();
    }

    /**
     * Adds the byte count and reports a percentage only when the total is known: 50 of 200 bytes
     * gives 25. The value is capped at 100 and is -1 when the total is zero or unknown.
     */
    public void updateProgress(long l1)
    {
        if (l1 > 0L)
        {
            processedBytes = processedBytes + l1;
            int percent = -1;
            if (totalBytes > 0L)
            {
                percent = (int)((processedBytes * 100L) / totalBytes);
                if (percent > 100)
                    percent = 100;
            }
            if (listener != null)
                listener.reportProgress(processedBytes, percent);
        }
    }

    /**
     * Resetting the state makes the new IV take effect at the next initCipher; a password-derived
     * IV still replaces it there.
     */
    public void setIv(byte abyte0[])
    {
        resetState();
        iv.setBytes(abyte0);
    }

    /**
     * The segment size is passed to the cipher through setKeyBits.
     */
    public void setSegmentSize(int i1)
    {
        cipher.setKeyBits(i1);
    }

    public void decrypt()
    {
        process(false);
    }

    /**
     * Accepts a block size only if it appears in one of the cipher's ranges, stepping from keyBits
     * to blockBits by extraBits; a range 128 to 256 with step 64, for example, allows 128, 192 and
     * 256. A miss throws code 107. It then resizes iv and currentIv to the new IV length and sets
     * the segment bits.
     */
    public final void applyBlockSize(int i1)
    {
        try
        {
            AbstractCipherSpec engine = cipher;
            boolean flag = false;
            for (int k1 = 0; k1 < engine.blockSizes.length && !flag; k1++)
            {
                KeySizeRange item = engine.blockSizes[k1];
                for (int i2 = item.keyBits; i2 <= item.blockBits; i2 += item.extraBits)
                {
                    if (i2 == i1)
                    {
                        flag = true;
                        break;
                    }
                }
            }

            if (!flag)
                throw new CryptoException(StringDecoder.StringDecoder.decode(125, ""));
            engine.blockSize = i1;
        }
        catch (CryptoException certexception)
        {
            throw new CodedException(107, StringDecoder.StringDecoder.unmask("", -1));
        }
        int ivLength = cipherBits(i1);
        iv.setLength(ivLength);
        currentIv.setLength(ivLength);
        cipher.setKeyBits(i1);
    }

    /**
     * Variants 0, 1 and 2 each pick their own cipher spec; any other value is stored but keeps the
     * current cipher, and createCipher rejects such values before calling here.
     */
    public void setVariant(int i1)
    {
        variant = i1;
        try
        {
            if (variant == 0)
                cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.unmask("", 1325));
            else
            if (variant == 1)
                cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.unmask("", 153));
            else
            if (variant == 2)
                cipher = ByteArrays.parseKey(StringDecoder.StringDecoder.unmask("", 1815));
        }
        catch (CryptoException certexception)
        {
            throw new CodedException(101, certexception.getMessage());
        }
    }

    /**
     * Resetting the state makes the new key take effect at the next initCipher; a password-derived
     * key still replaces it there.
     */
    public void setKey(byte abyte0[])
    {
        resetState();
        key.setBytes(abyte0);
    }

    public int getKeyingOption()
    {
        return keyingOption;
    }
}
