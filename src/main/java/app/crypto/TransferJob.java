/*
 * Configures and runs a key-based job around a Signer engine held in engine. handleCommand reads
 * and writes the settings: key material, parameter buffers, flags and sizes. processFile imports
 * key data and copies the derived KeyPair into three StreamState queues. executeOperation and
 * applyBuffer pick a key from those queues or from a KeyRecord and hand it to the engine with
 * adoptKey. processStream and checkStreamSignature pull bytes through streams that openStreams
 * creates and closeStreams releases. Progress and errors go to an optional Callback.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferJob extends BaseCodec {
    /**
     * Every key operation goes through this engine; handleCommand can replace it with a fresh one,
     * which drops any key it held.
     */
    public Signer engine = null;
    /**
     * primaryQueue feeds executeOperation's signing key, secondaryQueue feeds applyBuffer(false)
     * and tertiaryQueue feeds applyBuffer(true) and the outKey that executeOperation fills.
     */
    public StreamState primaryQueue = new StreamState();
    public StreamState secondaryQueue = new StreamState();
    public StreamState tertiaryQueue = new StreamState();
    public TextBuffer tempBuffer = new TextBuffer();
    public TextBuffer resultBuffer = new TextBuffer();
    public TextBuffer inputBuffer = new TextBuffer();
    /**
     * Receives executeOperation's result bytes, encoded in place when encoded is set.
     */
    public TextBuffer outputBuffer = new TextBuffer();
    /**
     * Holds the signature that checkBufferedSignature and checkStreamSignature compare against.
     */
    public TextBuffer verifyBuffer = new TextBuffer();
    /**
     * openStreams reads from these in order: a caller-supplied inputStream, then the file at
     * inputPath, then the bytes of inputData.
     */
    public TextBuffer inputData = new TextBuffer();
    public TextBuffer inputPath = new TextBuffer();
    public TextBuffer outputPath = new TextBuffer();
    /**
     * Keeps the bytes of an in-memory output stream after closeStreams has closed it.
     */
    public TextBuffer capturedOutput = new TextBuffer();
    /**
     * Copied into closeInput or closeOutput when the caller supplied that stream, so true means
     * closeStreams also closes the caller's stream.
     */
    public boolean keepInput;
    public boolean keepOutput;
    public Callback listener = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public boolean closeInput = false;
    public boolean closeOutput = false;
    /**
     * Without overwrite, openStreams refuses to write to an outputPath that already exists.
     */
    public boolean overwrite;
    /**
     * Set by openStreams; 0 or -1 means the size is unknown, and reportProgress then reports -1 as
     * the percentage.
     */
    public long totalSize;
    public long bytesProcessed;
    /**
     * When set and primaryQueue.isReady() is true, executeOperation signs with this record instead
     * of the queue's state.
     */
    public KeyRecord primarySource = null;
    public TextBuffer firstKey = new TextBuffer();
    public TextBuffer secondKey = new TextBuffer();
    public TextBuffer ivBuffer = new TextBuffer();
    public TextBuffer altFirstKey = new TextBuffer();
    public TextBuffer altSecondKey = new TextBuffer();
    public TextBuffer paramA = new TextBuffer();
    public TextBuffer paramB = new TextBuffer();
    public TextBuffer paramC = new TextBuffer();
    public TextBuffer paramD = new TextBuffer();
    public TextBuffer paramE = new TextBuffer();
    public TextBuffer paramF = new TextBuffer();
    public TextBuffer extraA = new TextBuffer();
    public TextBuffer extraB = new TextBuffer();
    public int priority;
    public int bufferSize;
    public int retryCount;
    /**
     * Plays the same role for applyBuffer(false) as primarySource does for executeOperation.
     */
    public KeyRecord secondarySource = null;
    /**
     * Selects the algorithm name in processStream; values 0 to 9 have names and any other value
     * gives an empty name.
     */
    public int mode;
    public int sideMode;
    public int fileMode;
    public int version;
    /**
     * Passed to engine.authenticate as the mode; 13 switches to hashWithParts, and 12 uses the
     * alternate key pair.
     */
    public int algorithm;
    public TextBuffer headerBuffer = new TextBuffer();
    /**
     * When true, results are encoded after they are produced, and signature inputs are decoded
     * from text before they are checked.
     */
    public boolean encoded;
    public boolean debug;

    public TransferJob(Object bus, Object logger) {
        super(logger);
        // A bus that does not implement Callback is ignored, so progress and error reports are
        // dropped.
        if (bus instanceof Callback)
            this.listener = (Callback) bus;
        this.secondKey.clear();
        this.firstKey.clear();
        this.ivBuffer.clear();
        this.altSecondKey.clear();
        this.altFirstKey.clear();
        this.paramA.clear();
        this.paramB.clear();
        this.paramC.clear();
        this.paramD.clear();
        this.paramE.clear();
        this.paramF.clear();
        this.priority = 0;
        // processStream reads with its own fixed 262144-byte array and never reads this value.
        this.bufferSize = 256;
        this.retryCount = 0;
        this.keepInput = true;
        this.keepOutput = true;
        this.debug = false;
        // The engine must exist before setEncrypting runs, because setEncrypting writes
        // engine.verifyOnly.
        this.engine = createEngine();
        // Turns the base flag on and clears engine.verifyOnly.
        setEncrypting(false);
        this.engine.reset();
        this.primaryQueue.reset();
        this.secondaryQueue.reset();
        this.tertiaryQueue.reset();
        this.inputBuffer.clear();
        this.verifyBuffer.clear();
        this.outputBuffer.clear();
        this.inputData.clear();
        this.inputPath.clear();
        this.outputPath.clear();
        this.tempBuffer.clear();
        this.engine.prehashed = false;
        // Both close flags are still false and both streams are null here, so this closes nothing.
        closeStreams();
        this.fileMode = 0;
        this.sideMode = 2;
        this.headerBuffer.setText(StringDecoder.StringDecoder.decodeByName("", 4));
        this.version = 2;
        this.algorithm = 1;
        this.mode = 2;
        this.totalSize = 0L;
        this.bytesProcessed = 0L;
        this.encoded = false;
        this.overwrite = false;
    }

    /**
     * Any failure in the conversion, a wrong result type included, becomes code 121 and the cause
     * is dropped.
     */
    public static KeyPair toMessage(KeyRecord k) {
        KeyPair sp;
        try {
            sp = (KeyPair) CryptoUtils.ecKeyData(k);
        } catch (Exception ignored) {
            throw new CodedException(121, StringDecoder.StringDecoder.decode(5, ""));
        }
        return sp;
    }

    /**
     * Builds the Signer from a spec name, turning a CryptoException into a CodedException.
     */
    public static Signer createEngine() {
        try {
            return (Signer) RsaCodec.parseSpec(StringDecoder.StringDecoder.decode(3, ""));
        } catch (CryptoException e) {
            throw new CodedException(e);
        }
    }

    /**
     * The status lives on the engine's key state, so replacing the engine does not carry it over.
     */
    public void setStatus(int s) {
        this.engine.keyState.keyType = s;
    }

    public int getStatus() {
        return this.engine.keyState.keyType;
    }

    /**
     * Imports key data only when the value carries the encoding marker; an unmarked value leaves
     * the current key in place and only derives state again. primaryQueue is updated only when the
     * derived pair has a non-empty curveKeyA, so a key without that part leaves primaryQueue's
     * earlier state. The other two queues are always overwritten, with false as the flag.
     */
    public void processFile(String p) {
        TextBuffer look = new TextBuffer();
        look.setText(p);
        // a two-byte marker at the start means the value is encoded and holds key material
        if (look.length() >= 2 && StringDecoder.StringDecoder.isEncodedChar((char) look.byteAt(0)) && StringDecoder.StringDecoder.isEncodedChar((char) look.byteAt(1))) {
            look.clear();
            StringDecoder.StringDecoder.decodeText(p, look);
            this.engine.reset();
            this.engine.importKey(look.getBytes());
        }
        try {
            KeyPair k = this.engine.deriveState(true);
            if (k.curveKeyA != null && k.curveKeyA.length > 0) {
                primaryQueue.state.copyFrom(k, true);
            }
            secondaryQueue.state.copyFrom(k, false);
            tertiaryQueue.state.copyFrom(k, false);
        } catch (CryptoException e) {
            throw new CodedException(e);
        }
    }

    /**
     * Exports the engine's key with the two given flags, encodes the bytes into resultBuffer and
     * returns them as text.
     */
    public String transform(boolean inc, boolean pri) {
        resultBuffer.setBytes(this.engine.exportPublicKey(inc, pri));
        byte[] decodeStr = resultBuffer.getBytes();
        int length = resultBuffer.length();
        StringDecoder.StringDecoder.encode(decodeStr, length, this.resultBuffer);
        return this.resultBuffer.getText();
    }

    public boolean isPrehashed() {
        return this.engine.prehashed;
    }

    /**
     * Accepts only false: it sets the base flag to true and clears verifyOnly, while true raises
     * code 702.
     */
    public void setEncrypting(boolean enable) {
        if (!enable) {
            setFlag(!enable);
            this.engine.verifyOnly = enable;
        } else throw new CodedException(702, StringDecoder.StringDecoder.decodeByName("", 138));
    }

    @Override
    public String handleCommand(Directive u) throws CodedException {
        if (u.matches(StringDecoder.StringDecoder.decodeByName("", 3))) {
            if (u.valueless)
                return "" + this.keepInput;
            else
                this.keepInput = u.isAffirmative();
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 2))) {
            if (u.valueless)
                return "" + this.keepOutput;
            else
                this.keepOutput = u.isAffirmative();
        } else if (u.valueless && u.matches(StringDecoder.StringDecoder.decodeByName("", 1147))) {
            // Maps the engine status to a name: 0 and 2 share one, 3 and 5 share one, 4 and 6
            // share one, 1 has its own, and any other status gives an empty string.
            int status = getStatus();
            String name;
            if (status == 0)
                name = StringDecoder.StringDecoder.decodeByName("", 4);
            else if (status == 1)
                name = StringDecoder.StringDecoder.decodeByName("", -30);
            else if (status == 2)
                name = StringDecoder.StringDecoder.decodeByName("", 4);
            else if (status == 3 || status == 5)
                name = StringDecoder.StringDecoder.decodeByName("", 14);
            else if (status == 4 || status == 6)
                name = StringDecoder.StringDecoder.decodeByName("", 3);
            else
                name = "";
            return "" + name;
        } else if (u.valueless && u.matches(StringDecoder.StringDecoder.decodeByName("", 11))) {
            int keySize = KeyPair.sizeOf(getStatus());
            // Reports the size in bits: a sizeOf of 32 bytes gives 256, while status 2 always
            // reports 521.
            return "" + (getStatus() == 2 ? 521 : keySize * 8);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 92))) {
            if (u.valueless)
                return "" + this.firstKey.getText();
            else
                this.firstKey.setText(u.argument);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 4))) {
            if (u.valueless)
                return "" + this.secondKey.getText();
            else
                this.secondKey.setText(u.argument);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 357))) {
            if (u.valueless)
                return "" + this.altFirstKey.getText();
            else
                this.altFirstKey.setText(u.argument);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", -44))) {
            // The getter returns the IV encoded as text, and the setter decodes a marked value
            // through parseValue.
            if (u.valueless) {
                TextBuffer ibuf = new TextBuffer();
                StringDecoder.StringDecoder.encode(this.ivBuffer.getBytes(), this.ivBuffer.length(), ibuf);
                return "" + ibuf.getText();
            }
            parseValue(u.argument, this.ivBuffer);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 126)) && !u.valueless)
            parseValue(u.argument, this.altSecondKey);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 1035)) && !u.valueless)
            parseValue(u.argument, this.ivBuffer);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 6))) {
            // The getter exports with both flags false; the setter imports through processFile.
            if (u.valueless)
                return "" + transform(false, false);
            processFile(u.argument);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", -25))) {
            if (u.valueless)
                return "" + transform(false, true);
            processFile(u.argument);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 6))) {
            if (u.valueless)
                return super.handleCommand(u);
            // Acts only when the argument changes the base verbose flag. The engine is then
            // rebuilt, so any key or status set earlier is lost.
            if (BaseCodec.verbose != u.isAffirmative()) {
                super.handleCommand(u);
                this.engine = createEngine();
                setEncrypting(BaseCodec.verbose || flags == 0);
            }
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 4)) && !u.valueless)
            parseValue(u.argument, this.paramA);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 184)) && !u.valueless)
            parseValue(u.argument, this.paramB);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", -26)) && !u.valueless)
            parseValue(u.argument, this.paramC);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", -86)) && !u.valueless)
            parseValue(u.argument, this.paramD);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 52)) && !u.valueless)
            parseValue(u.argument, this.paramE);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 6))) {
            if (u.valueless)
                return this.paramF.getText();
            this.paramF.setText(u.argument);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", -12))) {
            if (u.valueless)
                return flags + "";
            // A non-affirmative value calls setEncrypting(true), which throws code 702 before the
            // base class sees the directive.
            setEncrypting(!u.isAffirmative());
            super.handleCommand(u);
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", -36))) {
            if (u.valueless)
                return priority + "";
            this.priority = u.getIntArgument();
        } else if (!u.valueless && u.matches(StringDecoder.StringDecoder.decodeByName("", 529)))
            parseValue(u.argument, this.extraA);
        else if (!u.valueless && u.matches(StringDecoder.StringDecoder.decodeByName("", 4)))
            parseValue(u.argument, this.extraB);
        else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 21))) {
            if (u.valueless)
                return this.engine.strictMode + "";
            this.engine.strictMode = u.isAffirmative();
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 171))) {
            if (u.valueless)
                return this.bufferSize + "";
            this.bufferSize = u.getIntArgument();
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 2475))) {
            if (u.valueless)
                return this.retryCount + "";
            this.retryCount = u.getIntArgument();
        } else if (!u.valueless && u.matches(StringDecoder.StringDecoder.decodeByName("", 71))) {
            // The argument is decoded when it carries the marker and then stored as the engine's
            // context bytes.
            String look = u.argument;
            TextBuffer look2 = new TextBuffer();
            parseValue(look, look2);
            this.engine.context = look2.getBytes();
        } else if (u.matches(StringDecoder.StringDecoder.decodeByName("", 4))) {
            if (u.valueless)
                return this.debug + "";
            this.debug = u.isAffirmative();
        } else
            return super.handleCommand(u);
        return "";
    }

    /**
     * Produces output bytes with the signing key and leaves them in outputBuffer. It fails with
     * code 101 while verbose is set. Without a primarySource, it fails with 102 when primaryQueue
     * is open.
     */
    public void executeOperation() throws CodedException {
        boolean saveHdr = false;
        KeyPair saveState = null;
        if (BaseCodec.verbose)
            throw new CodedException(101, StringDecoder.StringDecoder.decode(145, ""));
        KeyPair outKey = new KeyPair();
        if (this.primarySource != null)
            saveHdr = true;
        if (!saveHdr && this.primaryQueue.isOpen())
            throw new CodedException(102, StringDecoder.StringDecoder.decodeByName("", 6));

        saveState = new KeyPair();
        KeyPair activeKey;
        // The KeyRecord is used only when primaryQueue is also ready. Otherwise the queue's state
        // is copied into a fresh KeyPair, and the status is taken from the queue's position.
        if (saveHdr && this.primaryQueue.isReady()) {
            activeKey = toMessage(this.primarySource);
            setStatus(activeKey.keyType);
        } else {
            saveState.copyFrom(this.primaryQueue.state, true);
            setStatus(this.primaryQueue.getPosition());
            activeKey = saveState;
        }

        try {
            this.engine.adoptKey(activeKey);
        } catch (CryptoException e) {
            throw new CodedException(e);
        }
        // Runs only while tertiaryQueue is not ready; its state fills outKey, which goes to the
        // engine with the inputs.
        if (!this.tertiaryQueue.isReady()) {
            this.tertiaryQueue.saveState(outKey, false);
            byte[] outBytes;
            int mode = this.algorithm;

            try {
             // Algorithm 13 hashes with paramF's text and the bytes of paramA to paramE. Any other
             // value goes to authenticate with ivBuffer: 12 takes altFirstKey and altSecondKey,
             // and the default 1 takes firstKey and secondKey.
             if(mode == 13)
                 outBytes = this.engine.hashWithParts(outKey, this.paramF.getText(), this.paramA.getBytes(), this.paramB.getBytes(), this.paramC.getBytes(), this.paramD.getBytes(), this.paramE.getBytes());
             else {
                 TextBuffer left = mode == 12 ? this.altFirstKey : this.firstKey;
                 TextBuffer right =
                         mode == 12 ? this.altSecondKey : this.secondKey;
                 outBytes = this.engine.authenticate(outKey, mode,
                         left.getBytes(),
                         right.getBytes(), this.ivBuffer.getBytes());
             }
            } catch (CryptoException e) {
                throw new CodedException(e);
            }
            this.outputBuffer.setBytes(outBytes);
            if (this.encoded) {
                StringDecoder.StringDecoder.encode(this.outputBuffer.getBytes(), this.outputBuffer.length(), this.outputBuffer);
            }
        } else
            throw new CodedException(102, StringDecoder.StringDecoder.decodeByName("", 32));
    }

    /**
     * Adds each positive chunk size to the running total and ignores zero or negative sizes. The
     * total is turned into a percentage capped at 100. For example, 250 of 1000 bytes gives 25.
     * When totalSize is unknown, -1 is passed on.
     */
    public void reportProgress(long progress) {
        if (progress <= 0) return;
        this.bytesProcessed += progress;
        int percentage = -1;
        if (this.totalSize > 0) {
            percentage = (int) ((this.bytesProcessed * 100) / this.totalSize);
            if (percentage > 100) percentage = 100;
        }
        Callback bus = this.listener;
        if (bus != null) {
            bus.advance(this.bytesProcessed, percentage);
        }
    }

    @Override
    public void onError(int code, String description) {
        Callback bus = this.listener;
        if (bus != null) {
            bus.report(code, description);
        }
    }

    /**
     * Gives the engine the key for the given direction. With enc true it copies tertiaryQueue's
     * state and throws 102 if that queue is ready. With enc false and no secondarySource, a ready
     * secondaryQueue throws 102 and otherwise its state is copied. With a secondarySource, a ready
     * queue makes the record the key, while a queue that is not ready is copied instead.
     */
    public final void applyBuffer(boolean enc) {
        boolean saveHdr = false;
        KeyPair saveMeta = null;
        if (this.secondarySource != null) saveHdr = true;
        if (enc && this.tertiaryQueue.isReady())
            throw new CodedException(102, StringDecoder.StringDecoder.decodeByName("", 2457));
        if (!enc && !saveHdr && this.secondaryQueue.isReady())
            throw new CodedException(102, StringDecoder.StringDecoder.decodeByName("", 142));

        saveMeta = new KeyPair();
        KeyPair activeKey;
        if (enc) {
            saveMeta.copyFrom(this.tertiaryQueue.state, false);
            setStatus(this.tertiaryQueue.getPosition());
            activeKey = saveMeta;
        } else if (saveHdr && this.secondaryQueue.isReady()) {
            activeKey = toMessage(this.secondarySource);
            setStatus(activeKey.keyType);
        } else {
            saveMeta.copyFrom(this.secondaryQueue.state, false);
            setStatus(this.secondaryQueue.getPosition());
            activeKey = saveMeta;
        }

        try {
            this.engine.adoptKey(activeKey);
        } catch (CryptoException e) {
            throw new CodedException(e);
        }
    }

    /**
     * When any input source is set, the input is streamed through processStream into inputBuffer
     * and encoded if needed. Otherwise inputBuffer must already hold data, or code 113 is thrown.
     */
    public final void loadInput() {
        if (this.inputPath.length() > 0 || this.inputData.length() > 0 || this.inputStream != null) {
            processStream(this.inputBuffer);
            if (this.encoded) {
                StringDecoder.StringDecoder.encode(this.inputBuffer.getBytes(), this.inputBuffer.length(), this.inputBuffer);
            }
        } else if (this.inputBuffer.length() <= 0)
            throw new CodedException(113, StringDecoder.StringDecoder.decodeByName("", 1769));
    }

    /**
     * Resets the progress counters and opens both streams. Streams this job creates are marked to
     * be closed. For caller-supplied streams, keepInput and keepOutput decide. The existing-file
     * check runs before any stream is opened.
     */
    public final void openStreams() {
        this.bytesProcessed = 0;
        this.totalSize = 0;
        if (this.outputStream == null && this.outputPath.length() > 0 && !this.overwrite
                && StringDecoder.StringDecoder.fileExists(this.outputPath.getText()))
            throw new CodedException(111, StringDecoder.StringDecoder.decodeByName("", 107));
        this.closeInput = this.closeOutput = false;
        boolean fileInput = false;
        if (this.inputStream == null) {
            this.closeInput = true;
            if (this.inputPath.length() > 0) {
                fileInput = true;
                try {
                    this.inputStream = new FileInputStream(this.inputPath.getText());
                } catch (FileNotFoundException ex) {
                    throw new CodedException(305, StringDecoder.StringDecoder.decodeByName("", -47) + CodedException.describe(ex));
                }
            } else
                this.inputStream = new ByteArrayInputStream(this.inputData.getBytes());
        } else
            this.closeInput = this.keepInput;

        try {
            // A file's size comes from its length; for other streams, available() is used, and -1
            // is recorded when it throws.
            this.totalSize = fileInput ? new File(this.inputPath.getText()).length() : this.inputStream.available();
        } catch (IOException ignored) {
            this.totalSize = -1;
        }
        if (this.outputStream == null) {
            this.closeOutput = true;
            if (this.outputPath.length() > 0) {
                try {
                    this.outputStream = new FileOutputStream(this.outputPath.getText());
                } catch (FileNotFoundException ex) {
                    throw new CodedException(306, StringDecoder.StringDecoder.decodeByName("", 242) + CodedException.describe(ex));
                }
            } else
                this.outputStream = new ByteArrayOutputStream();
        } else
            this.closeOutput = this.keepOutput;
    }

    /**
     * Closes and nulls only the streams whose close flag is set. A stream left open stays
     * non-null, so the next openStreams treats it as caller-supplied.
     */
    public final void closeStreams() {
        try {
            if (this.closeInput && this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.closeOutput && this.outputStream != null) {
                // in-memory output is kept so it can be read back after closing
                if (this.outputStream instanceof ByteArrayOutputStream)
                    this.capturedOutput.setBytes(((ByteArrayOutputStream) this.outputStream).toByteArray());
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (IOException ex) {
            throw new CodedException(304, StringDecoder.StringDecoder.decodeByName("", 38));
        }
    }

    /**
     * Reads the input in 262144-byte chunks and passes each to processChunk with the named
     * algorithm, reporting progress. The loop ends when read returns -1 or 0. A final call with no
     * bytes and true completes the result in target. The streams are closed in the finally block
     * even when an error occurs.
     */
    public final void processStream(TextBuffer target) {
        byte[] buffer = new byte[262144];
        String algorithmName;
        int level = this.mode;
        int status = getStatus();
            // For status 3 or 4 with a prehashed engine, a fixed name overrides the one chosen by
            // mode.
            if (status == 3 && isPrehashed())
                algorithmName = StringDecoder.StringDecoder.decode(91, "");
            else if (status == 4 && isPrehashed())
                algorithmName = StringDecoder.StringDecoder.decode(273, "");
            else
                switch (level) {
                    case 0:
                        algorithmName = StringDecoder.StringDecoder.decode(5, "");
                        break;
                    case 1:
                        algorithmName = StringDecoder.StringDecoder.decode(-56, "");
                        break;
                    case 2:
                        algorithmName = StringDecoder.StringDecoder.decode(245, "");
                        break;
                    case 3:
                        algorithmName = StringDecoder.StringDecoder.decode(82, "");
                        break;
                    case 4:
                        algorithmName = StringDecoder.StringDecoder.decode(6, "");
                        break;
                    case 5:
                        algorithmName = StringDecoder.StringDecoder.decode(5, "");
                        break;
                    case 6:
                        algorithmName = StringDecoder.StringDecoder.decode(435, "");
                        break;
                    case 7:
                        algorithmName = StringDecoder.StringDecoder.decode(819, "");
                        break;
                    case 8:
                        algorithmName = StringDecoder.StringDecoder.decode(-35, "");
                        break;
                    case 9:
                        algorithmName = StringDecoder.StringDecoder.decode(2173, "");
                        break;
                    default:
                        algorithmName = "";
                        break;
                }

            this.openStreams();
            try {
                CipherBase pr = RsaCodec.parseBlock(algorithmName);
                int size;
                    while ((size = this.inputStream.read(buffer)) > 0) {
                        StringDecoder.StringDecoder.processChunk(pr, buffer, size, false, target);
                        this.reportProgress((long) size);
                    }
                StringDecoder.StringDecoder.processChunk(pr, BaseCodec.EMPTY_BYTES, 0, true, target);
            } catch (IOException ex2) {
                // Read failures become code 104 and crypto failures become code 106.
                throw new CodedException(104, StringDecoder.StringDecoder.decode(126, "") + CodedException.describe(ex2));
            } catch (CryptoException k) {
                throw new CodedException(106, CodedException.describe(k));
            } finally {
                this.closeStreams();
            }
    }

    /**
     * Checks inputBuffer against verifyBuffer with whatever key the engine last adopted; unlike
     * checkStreamSignature, it does not call applyBuffer. Unless verifyBuffer holds data, it
     * throws code 124. Both values are decoded from text when encoded is set; otherwise they are
     * copied up to their lengths.
     */
    public final boolean checkBufferedSignature() {
        TextBuffer val1 = new TextBuffer();
        TextBuffer val2 = new TextBuffer();
        if (this.verifyBuffer.length() > 0) {
            if (this.encoded) {
                StringDecoder.StringDecoder.decodeText(this.inputBuffer.getText(), val1);
                StringDecoder.StringDecoder.decodeText(this.verifyBuffer.getText(), val2);
            } else {
                val1.setBytesLimited(this.inputBuffer.getBytes(), this.inputBuffer.length());
                val2.setBytesLimited(this.verifyBuffer.getBytes(), this.verifyBuffer.length());
            }
            try {
                return this.engine.checkSignature(val1.getBytes(), val2.getBytes());
            } catch (CryptoException e) {
                throw new CodedException(e);
            }
        }
        throw new CodedException(124, StringDecoder.StringDecoder.decodeByName("", 34));
    }

    /**
     * Adopts the verifying key first, so applyBuffer's errors come before the empty-signature
     * error. The whole input stream is then read into memory and checked as a single message. The
     * streams are closed in the finally block whether or not verification succeeds.
     */
    public final boolean checkStreamSignature() {
        this.applyBuffer(false);
        TextBuffer signature = new TextBuffer();
        if (this.verifyBuffer.length() > 0) {
            if (this.encoded)
                StringDecoder.StringDecoder.decodeText(this.verifyBuffer.getText(), signature);
            else
                signature.setBytesLimited(this.verifyBuffer.getBytes(), this.verifyBuffer.length());

            boolean valid;
            try {
                try {
                    this.openStreams();
                    TextBuffer message = new TextBuffer();
                    StringDecoder.StringDecoder.readAll(this.inputStream, message);
                    valid = this.engine.verifyMessage(message.getBytes(), signature.getBytes());
                } catch (CryptoException e) {
                    throw new CodedException(e);
                }
            } finally {
                this.closeStreams();
            }

            return valid;
        } else
            throw new CodedException(124, StringDecoder.StringDecoder.decode(93, ""));
    }

    /**
     * Stores val as text in top, then replaces it with the decoded bytes when it carries the
     * marker.
     */
    public final void parseValue(String val, TextBuffer top) {
        top.setText(val);
        // a two-byte marker at the start means the value is encoded and has to be decoded
        if (top.length() >= 2 && StringDecoder.StringDecoder.isEncodedChar((char) top.byteAt(0))
                && StringDecoder.StringDecoder.isEncodedChar((char) top.byteAt(1))) {
            top.clear();
            StringDecoder.StringDecoder.decodeText(val, top);
        }
    }
}
