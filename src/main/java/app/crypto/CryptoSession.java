/*
 * Encrypts input into a five-part, dot-separated message and decrypts such messages back to plain
 * bytes, choosing how the content key is obtained from the record kind: key transport, direct key,
 * key wrap (CBC or GCM), password-based, or key agreement. Callers set the fields (input buffer,
 * file names or streams, key buffer, certificate, password buffer, type and subtype), then call
 * runOperation to encrypt or processInput to decrypt. Both open streams with openStreams, do their
 * work, and call closeStreams in a finally block, which copies in-memory output into outputBuffer.
 * handleCommand reads or sets the numeric and boolean settings by directive name.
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
import java.util.Vector;

public class CryptoSession
	extends ProtocolHandler
{
	/**
	 * Shared working state: the record, plus the header, body, footer and extra byte parts that
	 * writeHeader emits and parseMessage fills.
	 */
	public CipherParams state = new CipherParams();
	/**
	 * Input source used only when no input stream is set and inputFile is empty.
	 */
	public TextBuffer inputBuffer = new TextBuffer();
	/**
	 * Filled by closeStreams from the in-memory output stream; it stays stale when output goes to
	 * a file or to a caller's stream.
	 */
	public TextBuffer outputBuffer = new TextBuffer();
	/**
	 * A file name; when non-empty it takes priority over inputBuffer in openStreams.
	 */
	public TextBuffer inputFile = new TextBuffer();
	public TextBuffer outputFile = new TextBuffer();
	/**
	 * Raw key source for the direct and key-wrap modes, passed with counter to
	 * StringDecoder.deriveKey; runOperation refuses those modes while it is empty.
	 */
	public ByteStore keyBuffer = new ByteStore();
	/**
	 * Holds the password for the password-based mode; runOperation refuses that mode while it is
	 * empty.
	 */
	public TextBuffer argBuffer = new TextBuffer();
	public boolean allowOverwrite;
	/**
	 * Required by runOperation for key transport and key agreement; decryption reads it without
	 * that check.
	 */
	public KeyRecord certificate = null;
	/**
	 * Header entries: copied into record.headers in order by executeCommand, and rebuilt from the
	 * parsed header by parseMessage.
	 */
	public Vector arguments = new Vector();
	/**
	 * Compared with the parsed record type and format in verifyOperation, but only while
	 * verifyEnabled is true.
	 */
	public int expectedType;
	public int expectedSubtype;
	/**
	 * Recomputed by every openStreams call and read by closeStreams to decide which streams it may
	 * close.
	 */
	public boolean closeInput = false;
	public boolean closeOutput = false;
	/**
	 * A caller may set these before an operation; closeStreams nulls a stream after closing it, so
	 * a closed caller stream is not reused.
	 */
	public InputStream input = null;
	public OutputStream output = null;
	public MessageSink listener = null;
	/**
	 * Control whether caller-supplied streams are closed; streams that openStreams creates itself
	 * are closed regardless.
	 */
	public boolean defaultCloseInput;
	public boolean defaultCloseOutput;
	/**
	 * Passed to deriveKey with keyBuffer, so encryption and decryption must use the same value to
	 * get the same key.
	 */
	public int counter;
	/**
	 * writeHeader refuses to write while this is non-zero; parseMessage sets 0 for a five-part
	 * message and 1 otherwise.
	 */
	public int status;
	/**
	 * In the password-based mode this is the number of random salt bytes generated (16 by
	 * default).
	 */
	public int blockSize;
	/**
	 * Stored into record.level as the iteration count when encrypting, and refreshed from the
	 * parsed record after password-based decryption.
	 */
	public int iterationCount;
	public boolean verifyEnabled;
	
	/*
	  Constructs a CryptoSession using the given listener and context.  If
	  the listener is a MessageSink, it receives error and header reports.
	*/
	public CryptoSession(Object listener, Object context)
	{
		// The superclass receives the context before any field is reset.
		super(context);
		// Any other listener type is dropped, so onError and the parse reports are silently
		// skipped.
		if (listener instanceof MessageSink)
			this.listener = (MessageSink)listener;
		// Every part and buffer is emptied so that a new session starts from a known state.
		state.record.reset();
		state.header.clear();
		state.body.clear();
		state.footer.clear();
		state.extra.clear();
		inputBuffer.clear();
		outputBuffer.clear();
		inputFile.clear();
		outputFile.clear();
		keyBuffer.clear();
		argBuffer.clear();
		arguments.clear();
		allowOverwrite = false;
		closeInput = false;
		closeOutput = false;
		certificate = null;
		expectedSubtype = 0;
		expectedType = 0;
		defaultCloseInput = true;
		defaultCloseOutput = true;
		status = 0;
		counter = 0;
		// Defaults are 16 salt bytes and 1000 iterations for the password-based mode.
		blockSize = 16;
		iterationCount = 1000;
		verifyEnabled = false;
	}
	
	/*
	  Applies the given mode value (0, 1 or 2) to the given CryptoStreamTask
	*/
	public static void setMode(CryptoStreamTask task, int mode)
	{
		// Mode 0 only turns compression off and leaves blockSize and the status text as they were.
		if (mode == 0)
		{
			task.useCompression = false;
		}
		else
		if (mode == 1)
		{
			task.useCompression = true;
			task.blockSize = 0;
			task.setStatus(StringDecoder.decode(63, ""));
		}
		else
		if (mode == 2)
		{
			task.useCompression = true;
			task.blockSize = 2;
			task.setStatus(StringDecoder.decode(80, ""));
		}
		else
		{
			// Any mode other than 0, 1 or 2 throws code 104; executeCommand and verifyOperation
			// pass the record type here, so key transport accepts only those three types.
			throw new CodedException(104, StringDecoder.decode(4, ""));
		}
		// Reached only for an accepted mode; a thrown mode leaves hasHeader unchanged.
		task.hasHeader = false;
	}

	/*
	  Derives the shared key material for the given key states into the
	  output buffer, cut to the key length that the record type needs.
	*/
	public static void buildPacket(StreamState primary,
		StreamState secondary,
		CipherParams state,
		TextBuffer output)
	{
		// For record types other than 7 to 10 keySize stays 0, so zero key bits are requested and
		// the output is cut to zero bytes.
		int keySize = 0;
		TextBuffer buf = new TextBuffer();
		int type = state.record.type;
		// Type 7 takes its length and identifier from the record; types 8, 9 and 10 use fixed 16,
		// 24 and 32 bytes with the algorithm id.
		if (type == 7)
		{
			keySize = state.record.getKeyLength();
			buf.setString(state.record.getEncryptionId());
		}
		else
		{
			if (type == 8)
				keySize = 16;
			else
			if (type == 9)
				keySize = 24;
			else
			if (type == 10)
				keySize = 32;
			buf.setString(state.record.getAlgorithmId());
		}
		/* each part is prefixed with its length */
		ByteStore algorithmInfo = new ByteStore();
		// Each of the three info parts is a 4-byte big-endian length followed by the data; a
		// 7-byte id gives 00 00 00 07 and then the 7 bytes.
		byte[] lengthData = new byte[4];
		writeIntBigEndian(buf.length(), lengthData, 0);
		algorithmInfo.append(lengthData);
		algorithmInfo.appendLimited(buf.getBytes(), buf.length());

		// The record's primary and secondary values become the two party info parts, in that
		// order.
		byte[] pubData = state.record.primary.getBytes();
		byte[] privData = state.record.secondary.getBytes();
		ByteStore partyUInfo = new ByteStore();
		byte[] prefix = new byte[4];
		writeIntBigEndian(pubData.length, prefix, 0);
		partyUInfo.append(prefix);
		partyUInfo.append(pubData);

		ByteStore partyVInfo = new ByteStore();
		writeIntBigEndian(privData.length, prefix, 0);
		partyVInfo.append(prefix);
		partyVInfo.append(privData);

		byte[] keyBits = new byte[4];
		// The key length goes in as bits: keySize 24 gives 192, written as 00 00 00 C0.
		writeIntBigEndian(keySize * 8, keyBits, 0);

		TransferJob job = new TransferJob(null, new Object());
		job.paramA.setBytes(algorithmInfo.toBytes());
		job.paramB.setBytes(partyUInfo.toBytes());
		job.paramC.setBytes(partyVInfo.toBytes());
		job.paramD.setBytes(keyBits);
		job.paramE.setBytes((byte[])null);
		job.algorithm = 13;
		// The first key state goes into the primary queue and the second into the tertiary queue;
		// callers pass them in different orders when encrypting and decrypting.
		job.primaryQueue = primary;
		job.tertiaryQueue = secondary;

		job.executeOperation();
		// Only the first keySize bytes of the job's output are kept as the derived key.
		output.setBytesLimited(job.outputBuffer.getBytes(), keySize);
	}

	/*
	  Creates a StreamState with which to perform key agreement, from the
	  given certificate record.  Unless forcePair is set, a state without
	  its private part is refused.
	*/
	public static StreamState parseCertificate(KeyRecord cert, boolean forcePair)
	{
		StreamState state;
		try
		{
			state = new StreamState();
			// Any CodedException from loading is replaced by code 110 and its cause is not kept.
			state.loadState(TransferJob.toMessage(cert), true);
		}
		catch (CodedException e)
		{
			throw new CodedException(110, StringDecoder.decode(1209, ""));
		}
		// Encryption passes forcePair as true and so skips this check; decryption passes false, so
		// an open state is refused with code 110.
		if (!forcePair && state.isOpen())
			throw new CodedException(110, StringDecoder.decode(2303, ""));
		return state;
	}

	/*
	  If the given binary key length does not match the algorithm defined by
	  the given state, an appropriate exception is thrown.
	*/
	public static void checkKeyLength(byte[] keybits, CipherParams state)
	{
		int keysize;
		int type = state.record.type;
		// Types 3 and 11 need 16 bytes, 4 and 12 need 24, and every other type needs 32; a 32-byte
		// key under type 4 fails because 192 / 8 is 24.
		if (type == 3 || type == 11)
		{
			keysize = 128;
		}
		else
		if (type == 4 || type == 12)
		{
			keysize = 192;
		}
		else
		{
			keysize = 256;
		}
		// A null key is refused with the same code 106 as a key of the wrong length.
		if (keybits == null || keybits.length != keysize / 8)
			throw new CodedException(106, StringDecoder.decodeText("", 86));
	}

	/*
	  Derives key material from the given password, salt and iteration
	  count, with a key size chosen from the record type of the given state,
	  and writes it into the given output buffer.  Any existing data in the
	  output buffer will be overwritten.
	*/
	public static void encryptData(String data, byte[] key, int iterations, CipherParams state,
		TextBuffer output)
	{
		// The salt input is the algorithm id bytes, one zero byte, then the given key bytes; the
		// same id and salt on both sides give the same derived key.
		TextBuffer nonceBuf = new TextBuffer();
		nonceBuf.append(ByteUtils.toBytes(state.record.getAlgorithmId()));
		nonceBuf.appendByte((byte)0);
		nonceBuf.appendLimited(key, key.length);

		String prfName;
		int keySize;
		int type = state.record.type;
		// Types 14 and 15 select the 128 and 192 values; every other type falls back to 256.
		if (type == 14)
		{
			prfName = StringDecoder.decode(423, "");
			keySize = 128;
		}
		else
		if (type == 15)
		{
			prfName = StringDecoder.decode(-4, "");
			keySize = 192;
		}
		else
		{
			prfName = StringDecoder.decode(175, "");
			keySize = 256;
		}
		byte[] rawKey = ByteUtils.toBytes(data);
		try
		{
			BlockCounterMode cipherw = new BlockCounterMode();
			KeyedCipherBase prf = RsaCodec.parseSink(prfName);
			// The crypt result replaces the output buffer's previous contents.
			output.setBytes(cipherw.crypt(prf, rawKey, nonceBuf.getBytes(), iterations, keySize));
		}
		catch (CryptoException e)
		{
			// Only CryptoException is wrapped here, as code 114 with its cause kept.
			throw new CodedException(e, 114, StringDecoder.decode(78, ""));
		}
	}

	/*
	  Writes a 32-bit integer in big-endian format into the given output array
	  at the given position.
	*/    
	public static void writeIntBigEndian(int num, byte[] array, int offset)
	{
		// The unsigned shift writes the high byte first: 0x01020304 becomes 01 02 03 04, and a
		// negative value gives its two's-complement bytes; offset + 3 must lie inside the array.
		array[offset] = (byte)(((num >>> 24) & 0xFF));
		array[offset + 1] = (byte)(((num >>> 16) & 0xFF));
		array[offset + 2] = (byte)(((num >>> 8) & 0xFF));
		array[offset + 3] = (byte)((num & 0xFF));
	}

	/*
	  Sets the given binary data as the input buffer of this CryptoSession.
	*/
	public void appendInput(byte[] data)
	{
		// Replaces the buffer's contents rather than adding to them.
		inputBuffer.setBytes(data);
	}

	/*
	  Returns the output collected in memory as a string.
	*/
	public String getOutput()
	{
		// Holds data only after closeStreams has copied it from an in-memory output stream.
		return outputBuffer.getString();
	}

	/*
	  Sets the name attribute of the record to the given value.
	*/
	public void setName(String name)
	{
		// The name is added as a cc entry of the record.
		state.record.addCc(name);
	}

	/*
	  Sets the label attribute of the record from the given format value
	  (0 clears the label, 1 sets it).
	*/
	public void setFormat(int format)
	{
		String label;

		if (format == 0)
		{
			label = "";
		}
		else
		if (format == 1)
		{
			label = StringDecoder.decode(19, "");
		}
		else
		{
			// Any format other than 0 or 1 throws code 102 and leaves the label unchanged.
			throw new CodedException(102, StringDecoder.decode(34, ""));
		}
		state.record.label.setString(label);
	}

	/*
	  Sets the format of the record and the expected subtype, which is
	  checked on decryption when verification is enabled.
	*/
	public void setSubtype(int subtype)
	{
		// One chained assignment keeps the record format and the expected subtype equal.
		state.record.format = expectedSubtype = subtype;
	}

	/*
	  Sets the type of the record and the expected type, which is checked on
	  decryption when verification is enabled.
	*/
	public void setType(int mimeType)
	{
		// The record type chosen here also selects the key mode in executeCommand and
		// verifyOperation.
		state.record.type = expectedType = mimeType;
	}

	/*
	  Adds the given binary data to the key buffer of this CryptoSession;
	  the key for those operations that use it is derived from this buffer.
	*/
	public void appendKey(byte[] keyData)
	{
		// Adds to the key buffer, unlike appendInput, which replaces; only the constructor clears
		// this buffer.
		keyBuffer.append(keyData);
	}

	/*
	  Checks that the key material needed by the record type is present,
	  then encrypts the input and writes the result to the output.
	*/
	public void runOperation()
	{
		// The checks run before openStreams, so missing key material fails before any file is
		// opened or created.
		if ((state.record.isKeyTransport() || state.record.isKeyAgreement()) && certificate == null)
			throw new CodedException(110, StringDecoder.decode(6, ""));
		if ((state.record.isDirect() || state.record.isGcmKeyWrap() || state.record.isKeyWrap()) &&
		    keyBuffer.size() <= 0)
			throw new CodedException(109, StringDecoder.decode(-38, ""));
		if (state.record.isPasswordBased() && argBuffer.length() <= 0)
			throw new CodedException(108, StringDecoder.decode(323, ""));
		// openStreams runs outside the try, so closeStreams does not run if opening fails.
		openStreams();
		try
		{
			// Encryption fills the header and the other parts, and writeHeader then writes them as
			// the message.
			executeCommand(state);
			writeHeader(state);
			// The body part is cleared once it has been written, so the next run does not reuse
			// it.
			state.body.clear();
		}
		finally
		{
			closeStreams();
		}
	}

	/*
	  Reads and parses the input, then decrypts it to the output.
	*/
	public void processInput()
	{
		openStreams();
		try
		{
			TextBuffer sigBuf = new TextBuffer();
			// The whole input is read as one string before parsing, since the message must be
			// split into its parts first.
			StringDecoder.readAll(input, sigBuf);
			String sig = sigBuf.getString();
			parseMessage(sig, state);
			// Decryption runs only after parseMessage has filled the record and parts without
			// throwing.
			verifyOperation(state);
		}
		finally
		{
			closeStreams();
		}
	}

	@Override
	public String handleCommand(Directive cmd)
		throws CodedException
	{
		// In each branch a directive without a value returns the current setting as text; with a
		// value it sets the field and returns an empty string.
		if (cmd.matches(StringDecoder.decode(203, "")))
		{
			if (cmd.valueless)
				return "" + status;
			status = cmd.getIntArgument();
		}
		else
		if (cmd.matches(StringDecoder.decode(80, "")))
		{
			if (cmd.valueless)
				return "" + iterationCount;
			iterationCount = cmd.getIntArgument();
		}
		else
		if (cmd.matches(StringDecoder.decode(1161, "")))
		{
			if (cmd.valueless)
				return "" + blockSize;
			blockSize = cmd.getIntArgument();
		}
		else
		if (cmd.matches(StringDecoder.decode(-48, "")))
		{
			if (cmd.valueless)
				return "" + defaultCloseInput;
			defaultCloseInput = cmd.isAffirmative();
		}
		else
		if (cmd.matches(StringDecoder.decode(3, "")))
		{
			if (cmd.valueless)
				return "" + defaultCloseOutput;
			defaultCloseOutput = cmd.isAffirmative();
		}
		else
		if (cmd.matches(StringDecoder.decode(423, "")))
		{
			if (cmd.valueless)
			{
				// Reverses setFormat: an empty label gives 0, one specific label gives 1, and any
				// other label throws code 102.
				String typeLabel = state.record.getLabel();
				int passwd;

				TextBuffer cs = new TextBuffer();
				cs.setString(typeLabel);
				if (cs.length() <= 0)
					passwd = 0;
				else
				if (cs.equalsText(StringDecoder.decode(-19, "")))
					passwd = 1;
				else
					throw new CodedException(102, StringDecoder.decode(5, ""));
				return "" + passwd;
			}
			// setFormat throws for values other than 0 and 1, so a bad value changes nothing.
			setFormat(cmd.getIntArgument());
		}
		else
		if (cmd.matches(StringDecoder.decode(1935, "")))
		{
			if (cmd.valueless)
				return state.record.primary.getString();
			state.record.primary.setText(cmd.argument);
		}
		else
		if (cmd.matches(StringDecoder.decode(32, "")))
		{
			if (cmd.valueless)
				return state.record.secondary.getString();
			state.record.secondary.setText(cmd.argument);
		}
		else
		if (cmd.matches(StringDecoder.decode(525, "")))
		{
			if (cmd.valueless)
				return "" + verifyEnabled;
			verifyEnabled = cmd.isAffirmative();
		}
		else if (cmd.matches(StringDecoder.decode(-64, "")))
		{
			if (cmd.valueless)
				return "" + counter;
			counter = cmd.getIntArgument();
		}
		else
		if (cmd.matches(StringDecoder.decode(1127, ""))
		   && cmd.valueless)
			return "" + state.record.toString();
		else
			return super.handleCommand(cmd);
		return "";
	}

@Override
public void onError(int code, String label)
{
	// Without a MessageSink listener the error is dropped.
	if (listener != null)
		listener.writeLine(code, label);
}

public final void openStreams()
{
		// The overwrite check applies only when writing to a named file; an existing file without
		// allowOverwrite throws code 107 before any stream opens.
		if (output == null && outputFile.length() > 0
		    && !allowOverwrite
		    && StringDecoder.fileExists(outputFile.getString()))
			throw new CodedException(107, StringDecoder.decode(47, ""));

		closeOutput = closeInput = false;

		// A caller's stream is closed later only if defaultCloseInput is set.
		if (input != null)
		{
			closeInput = defaultCloseInput;
		}
		else
		{
			// Streams created here are always marked for closing; a named file takes priority over
			// inputBuffer.
			closeInput = true;
			if (inputFile.length() > 0)
			{
				try {
					input = new FileInputStream(inputFile.getString());
				}
				catch (FileNotFoundException e)
				{
					// Input file errors use code 305 and output file errors use code 306, each
					// with the exception description appended.
					throw new CodedException(305, StringDecoder.decode(6, "") + CodedException.describe(e));
				}
			}
			else
				input = new ByteArrayInputStream(inputBuffer.getBytes());
		}

		if(output != null)
		{
			/*-- output to OutputStream --*/
			closeOutput = defaultCloseOutput;
		}
		else
		{
			closeOutput = true;
			if(outputFile.length() > 0)
			{
				/*-- output to file --*/
				try {
					// FileOutputStream truncates an existing file, which is why the overwrite
					// check runs first.
					output = new FileOutputStream(outputFile.getString());
				}
				catch(FileNotFoundException e)
				{
					throw new CodedException(306, StringDecoder.decode(6, "") + CodedException.describe(e));
				}
			}
			else
			{
				/*-- output to memory --*/
				output = new ByteArrayOutputStream();
			}
		}
}

public final void closeStreams()
{
	try
	{
		// Streams that are not marked for closing stay in the fields and are used again by the
		// next operation.
		if(closeInput && input != null)
		{
			input.close();
			input = null;
		}
		if(closeOutput && output != null)
		{
			// The bytes are copied before closing so that getOutput can return them.
			if(output instanceof ByteArrayOutputStream)
			{
				outputBuffer.setBytes(((ByteArrayOutputStream)output).toByteArray());
			}
			output.close();
			output = null;
		}
	}
	catch(IOException e)
	{
		// The IOException becomes code 304 without its cause; if closing the input fails, the
		// output is not handled.
		throw new CodedException(304, StringDecoder.decode(238, ""));
	}
}

/*
  Encrypts the input for the given cipher state
 */
public final void executeCommand(CipherParams state)
{
	TextBuffer msgText = new TextBuffer();
	// All the remaining input is read into memory as the plaintext.
	StringDecoder.readAll(input, msgText);
	// The header entries go into the session's own record rather than the parameter's;
	// runOperation passes the same state, so they match there.
	MailMessage record = this.state.record;
	Vector args = arguments;

	// The header list is replaced, not merged, with the arguments in their stored order.
	record.headers.clear();
	final int len = args.size();
	for (int i = 0; i < len; i++)
		record.headers.add(args.get(i));

	if (state.record.isKeyTransport())
	{
		KeyRecord cert = certificate;
		byte[] trailerData  = msgText.getBytes();
		TextBuffer passData = new TextBuffer();
		// A random content key of the record's key length is encrypted for the certificate, and
		// the result becomes the header part.
		StringDecoder.randomBytes(passData, state.record.getKeyLength());
		CryptoStreamTask task = new CryptoStreamTask(null, new Object());
		task.outKey = cert;
		setMode(task, state.record.type);
		task.appendInput(passData.getBytes());
		task.encryptData();
		state.header.setBytes(task.outputBytes.getBytes());

		CcmCipher cxt = new CcmCipher();
		// The plaintext is sealed into the state under the content key, the same step every mode
		// ends with.
		cxt.sealTo(passData.getBytes(), trailerData, state);
	}
	else
	if (state.record.isDirect())
	{
		ByteStore keyBuf = new ByteStore();
		byte[] keyData = null;
		// In the direct mode the key derived from keyBuffer and counter is itself the content key,
		// and the header part is left as it is.
		StringDecoder.deriveKey(keyBuffer, counter, keyBuf);
		keyData = keyBuf.toBytes();
		byte[] trailerData  = msgText.getBytes();
		CcmCipher cxt = new CcmCipher();
		cxt.sealTo(keyData, trailerData, state);
	}
	else
	if (state.record.isKeyWrap() || state.record.isGcmKeyWrap())
	{
		ByteStore keyBuf = new ByteStore();
		byte[] keyData = null;
		StringDecoder.deriveKey(keyBuffer, counter, keyBuf);
		keyData = keyBuf.toBytes();
		byte[] trailerData  = msgText.getBytes();
		TextBuffer passData = new TextBuffer();
		// The derived key must fit the record type before a random content key is generated and
		// wrapped under it.
		checkKeyLength(keyData, state);
		StringDecoder.randomBytes(passData, state.record.getKeyLength());
		if (state.record.isGcmKeyWrap())
		{
			TextBuffer tbuf = new TextBuffer();
			// GCM wrapping uses a random 12-byte IV, a 128-bit tag and no associated data; the IV
			// and tag are stored in the record so decryption can check them.
			StringDecoder.randomBytes(tbuf, 12);
			TransformStream sess = new TransformStream(null, new Object());
			sess.cipherMode = 6;
			sess.resetState();
			sess.key.setBytes(keyData);
			sess.setIv(tbuf.getBytes());
			sess.setAssociatedData((byte[])null);
			sess.tagBits = 128;
			sess.setInput(passData.getBytes());
			sess.encrypt();
			state.record.attachmentData.setBytes(tbuf.getBytes());
			state.record.bodyData.setBytes(sess.tag.getBytes());
			state.header.setBytes(sess.getOutput());
		}
		else
		{
			CbcCipher cxt = new CbcCipher();
			try
			{
				// The CBC path stores the CbcCipher result over the derived key and the content
				// key as the header part.
				state.header.setBytes(cxt.decrypt(keyData, null,
					passData.getBytes(), 0,
					passData.length()));
			}
			catch (Exception e)
			{
				throw new CodedException(e, 114, StringDecoder.decode(4, ""));
			}
		}
		CcmCipher cxt = new CcmCipher();
		cxt.sealTo(passData.getBytes(), trailerData, state);
	}
	else
	if(state.record.isPasswordBased())
	{
		// The iteration count is stored in the record so that decryption reads it back from the
		// message.
		state.record.level = iterationCount;
		String password = argBuffer.getString();
		int iterCount = blockSize;
		byte[]trailerData = msgText.getBytes();

		TextBuffer keyData = new TextBuffer();
		TextBuffer msgData = new TextBuffer();
		TextBuffer contentKey = new TextBuffer();
		// blockSize random bytes form the salt; it is appended to record.trailer so decryption can
		// derive the same key-encryption key.
		StringDecoder.randomBytes(keyData, iterCount);
		encryptData(password, keyData.getBytes(), state.record.level, state, msgData);
		state.record.trailer.append(keyData.getBytes());
		StringDecoder.randomBytes(contentKey, state.record.getKeyLength());

		CbcCipher cxt = new CbcCipher();
		try
		{
			// The random content key is processed under the password-derived key, and the result
			// becomes the header part.
			state.header.setBytes(cxt.decrypt(msgData.getBytes(), contentKey.getBytes(), 0,
				contentKey.length()));
		}
		catch (Exception e)
		{
			throw new CodedException(e, 114, StringDecoder.decodeText("", 4));
		}
		CcmCipher cxt2 = new CcmCipher();
		cxt2.sealTo(contentKey.getBytes(), trailerData, state);
	}
	else
	if (state.record.isKeyAgreement())
	{
		KeyRecord cert = certificate;
		byte[] trailerData  = msgText.getBytes();
		StreamState primary, secondary;
		// forcePair is true here, so the open-state check in parseCertificate is skipped.
		primary = parseCertificate(cert, true);

		TransferJob job = new TransferJob(null, new Object());
		// A fresh key pair is generated for the same key type number as the certificate, so both
		// sides can agree on a key.
		int curveId = primary.getPosition();
		job.engine.reset();
		Signer engine = job.engine;
		engine.setKeyType(curveId);
		try
		{
			KeyPair keyPair = engine.deriveState(true);
			job.primaryQueue.loadState(keyPair, true);
		}
		catch (CryptoException e)
		{
			throw new CodedException(e);
		}
		StreamState local = job.primaryQueue;
		secondary = new StreamState();
		// A copy of the fresh key state is kept so that it can be placed in the record header
		// below.
		secondary.copyFrom(local);

		TextBuffer queueData = new TextBuffer();
		// Shared material comes from the fresh state and the certificate state, with the length
		// set by buildPacket from the record type.
		buildPacket(local, primary, state, queueData);
		TextBuffer ecdhKeyData = new TextBuffer();
		// Type 7 uses the shared material directly as the content key and leaves the header part
		// empty; other types wrap a random content key under it.
		if (state.record.type == 7)
		{
			ecdhKeyData.append(queueData.toBytes());
			state.header.clear();
		}
		else
		{
			TextBuffer decryptBuf = new TextBuffer();
			StringDecoder.randomBytes(ecdhKeyData, state.record.getKeyLength());
			decryptBuf.append(queueData.toBytes());
			CbcCipher cxt = new CbcCipher();
			byte[] icvData;
			try
			{
				icvData = cxt.decrypt(decryptBuf.getBytes(), ecdhKeyData.getBytes(), 0,
					ecdhKeyData.length());
			}
			catch (Exception e)
			{
				throw new CodedException(e, 114, StringDecoder.decodeText("", 363));
			}
			state.header.setBytes(icvData);
		}
		// The fresh state is placed in the record header, where parseMessage later reads it back
		// for decryption.
		state.record.header.copyFrom(secondary);
		CcmCipher cxt2 = new CcmCipher();
		cxt2.sealTo(ecdhKeyData.getBytes(), trailerData, state);
	}
	else
		throw new CodedException(104, StringDecoder.decode(52, ""));
}

/*
  Decrypts the parsed input for the given cipher state and writes the
  result to the output stream.
*/
public final void verifyOperation(CipherParams state)
{
	byte[] securityParam = null;
	// The type and format checks run only while verifyEnabled is true; a mismatch throws code 115.
	if (verifyEnabled)
	{
		MessageRecord record = state.record;
		if (record.type != expectedType)
			throw new CodedException(115, StringDecoder.decode(5, ""));
		if (record.format != expectedSubtype)
			throw new CodedException(115, StringDecoder.decode(1539, ""));
	}
	if (state.record.isKeyTransport())
	{
		KeyRecord cert = certificate;
		TextBuffer outputBuf = new TextBuffer();
		int op;
		op = state.record.type;
		CryptoStreamTask task = new CryptoStreamTask(null, new Object());
		task.primaryKey = cert;
		setMode(task, op);
		task.appendInput(state.header.getBytes());

		try
		{
			task.decryptData();
			outputBuf.setBytes(task.outputBytes.getBytes());
		}
		catch (CodedException e)
		{
			// With type 0 a failed decryption is swallowed; any other type rethrows.
			if (op != 0)
				throw e;
		}
		// With type 0, when decryption gave nothing a random key of the record's key length is
		// used instead, so open still receives a key of the expected length.
		if (op == 0 && outputBuf.length() == 0)
			StringDecoder.randomBytes(outputBuf, state.record.getKeyLength());
		CcmCipher cxt = new CcmCipher();
		securityParam = cxt.open(outputBuf.getBytes(), state);
	}
	else
	if (state.record.isDirect())
	{
		ByteStore keyBuf = new ByteStore();
		byte[] keyData = null;
		// The key must come from the same keyBuffer contents and counter used when encrypting.
		StringDecoder.deriveKey(keyBuffer, counter, keyBuf);
		keyData = keyBuf.toBytes();

		CcmCipher cxt = new CcmCipher();
		securityParam = cxt.open(keyData, state);
	}
	else
	if (state.record.isKeyWrap() || state.record.isGcmKeyWrap())
	{
		ByteStore keyBuf = new ByteStore();
		byte[] keyData = null;
		StringDecoder.deriveKey(keyBuffer, counter, keyBuf);
		keyData = keyBuf.toBytes();
		checkKeyLength(keyData, state);

		TextBuffer stageBuf = new TextBuffer();
		if (state.record.isGcmKeyWrap())
		{
			TransformStream sess;
			byte[] ivData = state.record.attachmentData.getBytes();
			// A missing IV or tag is refused with code 105 before any decryption is tried.
			if (ivData == null || ivData.length <= 0)
				throw new CodedException(105, StringDecoder.decodeText("", 38));
			byte[] tagData = state.record.bodyData.getBytes();
			if (tagData == null || tagData.length <= 0)
				throw new CodedException(105, StringDecoder.decodeText("", -17));

			sess = new TransformStream(null, new Object());
			sess.cipherMode = 6;
			sess.resetState();
			sess.key.setBytes(keyData);
			sess.resetState();
			sess.iv.setBytes(ivData);
			sess.tag.setBytes(tagData);
			sess.setAssociatedData((byte[])null);
			sess.tagBits = 128;
			sess.setInput(state.header.getBytes());
			try
			{
				sess.decrypt();
				stageBuf.setBytes(sess.getOutput());
			}
			catch (CodedException e)
			{
				// A GCM failure becomes code 115, with the original exception description appended
				// to the message.
				TextBuffer eb = new TextBuffer();
				eb.append(StringDecoder.decodeText("", 4));
				eb.append(CodedException.describe(e));
				throw new CodedException(115, eb.getString());
			}
		}
		else
		{
			CbcCipher cxt = new CbcCipher();
			try
			{
				// The CBC path applies CbcCipher to the header part under the derived key to
				// recover the content key.
				stageBuf.setBytes(cxt.encrypt(keyData, null,
					state.header.getBytes(), 0,
					state.header.length()));
			}
			catch (Exception e)
			{
				throw new CodedException(e, 115, StringDecoder.decodeText("", 299));
			}
		}
		CcmCipher cxt2 = new CcmCipher();
		securityParam = cxt2.open(stageBuf.getBytes(), state);
	}
	else
	if (state.record.isPasswordBased())
	{
		String pwData = argBuffer.getString();
		MessageRecord record = state.record;
		int iterations = record.level;
		// An iteration count of zero or less, or an empty salt, is refused with code 105.
		if (iterations <= 0)
			throw new CodedException(105, StringDecoder.decode(9, ""));
		byte[] keyData = null;

		keyData = record.trailer.toBytes();
		if (keyData == null || keyData.length <= 0)
			throw new CodedException(105, StringDecoder.decode(6, ""));
		TextBuffer stageBuf = new TextBuffer();
		// The same password, salt, count and record type as at encryption give the same
		// key-encryption key.
		encryptData(pwData, keyData, iterations, state, stageBuf);

		CbcCipher cxt = new CbcCipher();
		byte[] inputData;
		try
		{
			inputData = cxt.encrypt(stageBuf.getBytes(), state.header.getBytes(),
				0, state.header.length());
		}
		catch (Exception e)
		{
			throw new CodedException(e, 115, StringDecoder.decode(-48, ""));
		}
		CcmCipher cxt2 = new CcmCipher();
		securityParam = cxt2.open(inputData, state);
		// The session setting takes the count from the message, so a later encryption reuses it.
		iterationCount = state.record.level;
	}
	else
	if (state.record.isKeyAgreement())
	{
		KeyRecord cert = certificate;
		StreamState primary, initialState;
		initialState = state.record.header;
		// A record header state that reports ready is refused with code 115.
		if (initialState.isReady())
			throw new CodedException(115, StringDecoder.decode(39, ""));
		TextBuffer queueData = new TextBuffer();
		// forcePair is false here, so parseCertificate refuses an open certificate state.
		primary = parseCertificate(cert, false);
		// Both key states must have the same key type number, or code 110 is thrown.
		if (primary.getPosition() != initialState.getPosition())
			throw new CodedException(110, StringDecoder.decode(6, ""));
		// The certificate state comes first and the state from the message second, the reverse of
		// the order used when encrypting.
		buildPacket(primary, initialState, state, queueData);
		TextBuffer ecdhKeyData = new TextBuffer();
		// Type 7 uses the derived material directly; other types use it to unwrap the content key
		// from the header part.
		if (state.record.type == 7)
		{
			ecdhKeyData.append(queueData.toBytes());
		}
		else
		{
			CbcCipher cxt = new CbcCipher();
			try
			{
				ecdhKeyData.setBytes(cxt.encrypt(queueData.getBytes(),
					state.header.getBytes(), 0,
					state.header.length()));
			}
			catch (Exception e)
			{
				throw new CodedException(e, 115, StringDecoder.decode(125, ""));
			}
		}
		CcmCipher cxt2 = new CcmCipher();
		securityParam = cxt2.open(ecdhKeyData.getBytes(), state);
	}
	else
		throw new CodedException(104, StringDecoder.decode(6, ""));

	// Only a non-null result from open is written; output write errors become code 112.
	if (securityParam != null)
	{
		/*-- write to message body --*/
		try
		{
			output.write(securityParam, 0,
				securityParam.length);
		}
		catch(IOException e)
		{
			throw new CodedException(
				e, 112,
				StringDecoder.decode(1127, ""));
		}
	}
}

/*
  Writes the record and the four encoded parts of the given cipher state,
  separated by dots, to the output stream; the streams of this
  CryptoSession must be open beforehand.
 */
public final void writeHeader(CipherParams state)
{
	TextBuffer outText = new TextBuffer();
	// A non-zero status, such as 1 left by a failed parse, stops the write with code 116.
	if (status != 0)
		throw new CodedException(116, StringDecoder.decodeText("", 23));

	// The record text is followed by four dots, giving five segments; an empty header, body or
	// extra part leaves its segment blank.
	state.record.writeTo(outText);
	outText.appendChar('.');
	if (state.header.length() > 0)
		StringDecoder.encodeBase64(state.header.getBytes(), 0,
			state.header.length(), outText);
	outText.appendChar('.');
	if (state.body.length() > 0)
		StringDecoder.encodeBase64(state.body.getBytes(), 0,
			state.body.length(), outText);
	outText.appendChar('.');
	// The footer is encoded even when empty, unlike the other parts.
	StringDecoder.encodeBase64(state.footer.getBytes(), 0,
		state.footer.length(), outText);
	outText.appendChar('.');
	if (state.extra.length() > 0)
		StringDecoder.encodeBase64(state.extra.getBytes(), 0,
			state.extra.length(), outText);
	try
	{
		output.write(outText.getBytes(), 0, outText.length());
	}
	catch (IOException e)
	{
		throw new CodedException(e, 112, StringDecoder.decodeText("", 122));
	}
}

/*
  Splits the given message into its five parts, reads the record header
  from the first part and decodes the other parts into the given cipher
  state.
 */
public final void parseMessage(String message, CipherParams state)
{
	// An empty message throws code 116 at the end of the method.
	if (message.length() > 0)
	{
		StringList parts = new StringList();
		StringDecoder.splitParts(message, parts);
		// Only a five-part message is decrypted; anything else is loaded as a script below and
		// then refused.
		if (parts.count() == 5)
		{
			status = 0;
			String headerStr = parts.getString(0);
			MessageRecord record = state.record;
			TextBuffer headerText = new TextBuffer();
			arguments.clear();
			// The record and argument list are reset so that entries from an earlier message do
			// not carry over.
			record.reset();
			record.addBodyText(headerStr);
			// The first part is both kept as record text and base64-decoded to get the header
			// entries.
			StringDecoder.decodeBase64(headerStr, headerText);
			TextBuffer typeText = new TextBuffer();
			TextBuffer chunkBuf = new TextBuffer();
			int offset = 1;
			ScriptSession info = new ScriptSession(null, new Object());
			info.source = headerText.getString();
			info.setLenient(true);
			info.setDepth(1);
			info.setQuiet(true);
			info.loadInput();
			typeText.setString(StringDecoder.decode(1, ""));
			// The first entry is looked up by one name; later ones by a prefix, an index and ']',
			// with index 2 for the second lookup, 3 for the third, and so on, until a lookup
			// fails.
			for (boolean found = info.hasOption(typeText.getString()); found; found = info.hasOption(typeText.getString()))
			{
				TextBuffer keyText = new TextBuffer();
				keyText.setString(info.getLastError());
				String msgLabel = info.getText();
				int passOnly = info.getValueType();
				// Each entry goes into arguments and to the listener before it is dispatched,
				// whether or not its name is recognised.
				MailMessage.addHeader(arguments, keyText.getString(), msgLabel, passOnly);
				String keyName = keyText.getString();
				if (listener != null)
					listener.writeEntry(keyName, msgLabel, passOnly);
				if (keyText.equalsText(StringDecoder.decode(4, "")))
				{
					record.setType(msgLabel);
					// A type or format the record does not recognise gives -1 and throws code 104
					// or 103, with the label appended.
					if (record.type == -1)
					{
						TextBuffer msgBuf = new TextBuffer();
						msgBuf.append(StringDecoder.decode(-20, ""));
						msgBuf.append(msgLabel);
						throw new CodedException(104, msgBuf.getString());
					}
				}
				else
				if (keyText.equalsText(StringDecoder.decode(531, "")))
				{
					record.setFormat(msgLabel);
					if (record.format == -1)
					{
						TextBuffer fmtError = new TextBuffer();
						fmtError.append(StringDecoder.decode(833, ""));
						fmtError.append(msgLabel);
						throw new CodedException(103, fmtError.getString());
					}
				}
				else if (keyText.equalsText(StringDecoder.decode(189, "")))
				{
					record.label.setString(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(133, "")))
				{
					record.addTo(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(63, "")))
				{
					record.addFrom(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(3721, "")))
				{
					record.addCc(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(-44, "")))
				{
					record.addBcc(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(495, "")))
				{
					record.addReplyTo(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(168, "")))
				{
					record.addSubject(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(3, "")))
				{
					record.addComment(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(28, "")))
				{
					record.addKeywords(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(693, "")))
				{
					record.addOrganization(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(1029, "")))
				{
					record.addMessageId(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(5, "")))
				{
					chunkBuf.clear();
					StringDecoder.decodeBase64(msgLabel, chunkBuf);
					record.trailer.setBytes(chunkBuf.getBytes());
				}
				else if (keyText.equalsText(StringDecoder.decode(6, "")))
				{
					// A non-numeric value here throws NumberFormatException from parseInt.
					record.level = Integer.parseInt(msgLabel);
				}
				else if (keyText.equalsText(StringDecoder.decode(2145, "")))
				{
					chunkBuf.clear();
					StringDecoder.decodeBase64(msgLabel, chunkBuf);
					record.addAttachment(chunkBuf.getBytes());
				}
				else if (keyText.equalsText(StringDecoder.decode(174, "")))
				{
					chunkBuf.clear();
					StringDecoder.decodeBase64(msgLabel, chunkBuf);
					record.addBodyBytes(chunkBuf.getBytes());
				}
				else if (keyText.equalsText(StringDecoder.decode(177, "")))
				{
					chunkBuf.clear();
					StringDecoder.decodeBase64(msgLabel, chunkBuf);
					record.primary.setBytes(chunkBuf.getBytes());
				}
				else if (keyText.equalsText(StringDecoder.decode(3, "")))
				{
					chunkBuf.clear();
					StringDecoder.decodeBase64(msgLabel, chunkBuf);
					record.secondary.setBytes(chunkBuf.getBytes());
				}
				else if (keyText.equalsText(StringDecoder.decode(101, "")))
				{
					// The key state is read straight from the parser into the record header, where
					// key agreement expects it.
					MessageRecord.readKey(info, record.header);
				}
				else
				{
					// Entries with unrecognised names are kept as plain header lines.
					record.addHeaderLine(keyText.getString(),
						msgLabel, passOnly);
				}
				// The next lookup name is built with the increased index.
				offset++;
				typeText.setString(StringDecoder.decode(92, ""));
				typeText.appendInt(offset);
				typeText.appendChar(']');
			}
			String description = record.ccHeader.getString();
			String algorithm = record.getAlgorithmId();
			if (listener != null)
				listener.writeField(description, algorithm);
			// Parts 1 to 4 are decoded into header, body, footer and extra, matching the order
			// writeHeader uses.
			state.header.clear();
			StringDecoder.decodeBase64(parts.getString(1), state.header);
			state.body.clear();
			StringDecoder.decodeBase64(parts.getString(2), state.body);
			state.footer.clear();
			StringDecoder.decodeBase64(parts.getString(3), state.footer);
			state.extra.clear();
			StringDecoder.decodeBase64(parts.getString(4), state.extra);
			// A record that is not valid after parsing throws code 111.
			if (state.record.isValid())
				return;
			throw new CodedException(111, StringDecoder.decodeText("", 3));
		}
		// This parser gets the session as its handler, so the directives in the message go to
		// handleCommand.
		ScriptSession decoder = new ScriptSession(this, this);
		decoder.source = message;
		decoder.setLenient(true);
		try
		{
			decoder.loadInput();
		}
		catch (CodedException e)
		{
			// A load failure becomes code 101, without its cause.
			throw new CodedException(101, StringDecoder.decodeText("", 6));
		}
		// Even a successful load ends in code 116, and status stays 1, so writeHeader refuses
		// until the status is reset.
		status = 1;
		throw new CodedException(116, StringDecoder.decodeText("", 21));
	}
	throw new CodedException(116, StringDecoder.decodeText("", 144));
}
}
