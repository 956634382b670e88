/*
 * Runs encryption, decryption, verification and chunked stream processing over one configurable
 * input and output, using a key engine taken from the registry. Input comes from an assigned
 * stream, else a file path, else the byte store; output goes to an assigned stream, else a file,
 * else an in-memory array that is copied into outputBytes on close. Each operation first puts key
 * parameters into the engine, taken from a raw spec when it is non-empty and otherwise derived
 * from a KeyRecord. It then calls openStreams, does its work and calls closeStreams in a finally
 * block. Settings are read and changed through handleCommand directives, and progress and errors
 * go to an optional Notifier.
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

import util.StringDecoder;

/// Task: stream-oriented encryption/decryption with progress and status
/// Supports: encrypt, decrypt, verify, stream processing, progress tracking
public class CryptoStreamTask extends BaseCodec {
	/**
	 * Rebuilt whenever handleCommand changes the verbose flag; after key parameters are installed,
	 * its blockSize is copied into bufferSize.
	 */
	public CrtKeyEngine engine;

	/**
	 * Raw key parameters for decryptData; when empty, primaryKey is derived instead. All three
	 * specs get the same flags value through handleCommand.
	 */
	public SslBufferSet inSpec = new SslBufferSet();
	/**
	 * Used by loadKey for encryption, with outKey as the fallback when it is empty.
	 */
	public SslBufferSet outSpec = new SslBufferSet();
	/**
	 * Used by loadKey for the non-encrypt direction, which verify relies on, with inKey as the
	 * fallback.
	 */
	public SslBufferSet altSpec = new SslBufferSet();

	public ByteStore scratch = new ByteStore();
	public TextBuffer inputBuffer = new TextBuffer();
	public TextBuffer outputBuffer = new TextBuffer();

	/**
	 * Turned into a mode name by StringDecoder.nameOf at the start of each operation; the
	 * constructor starts it at 2.
	 */
	public int blockSize;

	public KeyRecord primaryKey = null;
	public KeyRecord inKey = null;
	public KeyRecord outKey = null;

	public Notifier listener = null;

	/**
	 * When null at openStreams, a stream is created there and marked owned; when set by the
	 * caller, ownership follows defaultInput.
	 */
	public InputStream inputStream = null;
	public OutputStream outputStream = null;

	public TextBuffer inputFile = new TextBuffer();
	public TextBuffer outputFile = new TextBuffer();
	public ByteStore inputBytes = new ByteStore();
	public TextBuffer outputBytes = new TextBuffer();

	/**
	 * Set from available() when streams open, -1 if that call fails; any value of 0 or less makes
	 * updateProgress report -1 percent.
	 */
	public long totalBytes;
	public long processedBytes;
	public boolean allowOverwrite;
	public boolean hasHeader;
	public boolean useCompression = false;

	public int bufferSize;

	// Operation params
	public int cipherId;
	public boolean strictMode;
	public boolean calcDigest;

	public TextBuffer comment = new TextBuffer();
	public TextBuffer status = new TextBuffer();

	/**
	 * Decides whether closeStreams closes and clears the stream; openStreams resets both ownership
	 * flags before each operation.
	 */
	public boolean ownsInput = false;

	public boolean ownsOutput = false;

	/**
	 * Ownership given to caller-supplied streams; both default to true, so such a stream is closed
	 * and dropped after one operation.
	 */
	public boolean defaultInput;
	public boolean defaultOutput;

	//region task lifecycle
	public CryptoStreamTask(Object listener, Object configPath) {
		super(configPath);
		if (listener instanceof Notifier) {
			this.listener = (Notifier) listener;
		}
		// The 1024 here is passed as the key size of the first engine; it is overwritten with the
		// engine's block size once keys load.
		bufferSize = 1024;
		engine = createEngine(StringDecoder.normalize(StringDecoder.text("", 148)), bufferSize);
		cipherId = -1;
		calcDigest = true;
		defaultInput = true;
		defaultOutput = true;

		engine.clear();
		scratch.clear();
		inSpec.reset();
		outSpec.reset();
		altSpec.reset();
		outputBuffer.clear();
		inputBuffer.clear();
		inputBytes.clear();
		outputBytes.clear();
		inputFile.clear();
		outputFile.clear();
		// Both ownership flags are still false here, so this call closes nothing.
		closeStreams();

		blockSize = 2;
		useCompression = false;
		allowOverwrite = false;
		hasHeader = false;
		strictMode = false;
		totalBytes = 0;
		processedBytes = 0;
		status.append(StringDecoder.text("", 2491));
	}

	// ── Input/Output feeding ──

	public void appendInput(byte[] data) {
		// Replaces what inputBytes holds rather than adding to it, and empties outputBuffer so no
		// earlier result stays there.
		outputBuffer.clear();
		inputBytes.setBytes(data);
	}

	public void setStatus(String text) {
		status.setText(text);
	}

	@Override
	public String handleCommand(Directive dir) throws CodedException {
		// Each recognised directive returns the current value when it carries no value, otherwise
		// stores the new value and returns an empty string; anything unmatched goes to the base
		// class.
		if (dir.matches(StringDecoder.textAt(495, ""))) {
			if (dir.valueless) return Boolean.toString(useCompression);
			useCompression = dir.isAffirmative();
			return "";
		}
		if (dir.matches(StringDecoder.textAt(6, ""))) {
			if (dir.valueless) return Boolean.toString(strictMode);
			strictMode = dir.isAffirmative();
			return "";
		}
		if (dir.matches(StringDecoder.textAt(-64, ""))) {
			if (dir.valueless) return Integer.toString(cipherId);
			cipherId = dir.getIntArgument();
			return "";
		}
		if (dir.matches(StringDecoder.textAt(52, ""))) {
			if (dir.valueless) return Integer.toString(bufferSize);
			bufferSize = dir.getIntArgument();
			return "";
		}
		if (dir.matches(StringDecoder.textAt(975, "")) && dir.valueless) return StringDecoder.textAt(55, "");
		if (dir.matches(StringDecoder.textAt(6, "")) && dir.valueless) return StringDecoder.textAt(-60, "");
		if (dir.matches(StringDecoder.textAt(1953, ""))) {
			if (dir.valueless) return Boolean.toString(defaultInput);
			defaultInput = dir.isAffirmative();
			return "";
		}
		if (dir.matches(StringDecoder.textAt(2107, ""))) {
			if (dir.valueless) return Boolean.toString(defaultOutput);
			defaultOutput = dir.isAffirmative();
			return "";
		}
		// One integer sets the flags of all three specs, but a query reports only the flags of
		// inSpec.
		if (dir.matches(StringDecoder.textAt(943, ""))) {
			if (dir.valueless) return Integer.toString(inSpec.flags);
			inSpec.flags = dir.getIntArgument();
			altSpec.flags = dir.getIntArgument();
			outSpec.flags = dir.getIntArgument();
			return "";
		}
		// The base class applies the setting first, and the engine is rebuilt only when the
		// requested verbose state differs from the current one, so repeating a setting keeps the
		// engine.
		if (dir.matches(StringDecoder.textAt(53, ""))) {
			if (dir.valueless) return super.handleCommand(dir);
			if (BaseCodec.verbose != dir.isAffirmative()) {
				super.handleCommand(dir);
				engine = createEngine(StringDecoder.normalize(StringDecoder.textAt(1925, "")), bufferSize);
			}
			return "";
		}
		if (dir.matches(StringDecoder.textAt(3, ""))) {
			if (dir.valueless) return status.asText();
			setStatus(dir.argument);
			return "";
		}
		// Text is appended, so repeated directives add up instead of replacing each other.
		if (dir.matches(StringDecoder.textAt(4, ""))) {
			if (dir.valueless) return comment.asText();
			comment.append(dir.argument);
			return "";
		}
		if (dir.matches(StringDecoder.textAt(88, ""))) {
			if (dir.valueless) return Boolean.toString(calcDigest);
			calcDigest = dir.isAffirmative();
			return "";
		}
		return super.handleCommand(dir);
	}

	// ── Decrypt / encrypt ──

	public void decryptData() {
		// Reads the whole input into memory, optionally decodes a header form, decrypts in one
		// engine call and writes the result to the output.
		TextBuffer payload = new TextBuffer();
		TextBuffer decrypted = new TextBuffer();
		String modeName = StringDecoder.nameOf(blockSize);
		TextBuffer comment = new TextBuffer();

		// Comment bytes are decoded and passed only when compression is on; otherwise the engine
		// gets an empty buffer.
		if (useCompression && this.comment.length() > 0) {
			StringDecoder.decodeInto(this.comment.asText(), comment);
		}

		// Unlike loadKey, this path uses inSpec and primaryKey, and derives with forEncrypt set to
		// false.
		boolean hasKey = (primaryKey != null);
		if (inSpec.isEmpty() && !hasKey) {
			throw new CodedException(102, StringDecoder.text("", 45));
		}

		CurveParams spec = new CurveParams();
		if (hasKey && inSpec.isEmpty()) {
			spec = deriveKey(primaryKey, false);
		} else {
			inSpec.transferTo(spec, true);
		}

		try {
			engine.setKeyParameters(spec);
		} catch (CryptoException e) {
			throw new CodedException(e);
		}
		// Reached only if the engine accepts the parameters; on failure bufferSize keeps its value
		// and no stream is opened.
		bufferSize = engine.blockSize;

		openStreams();

		try {
			readInto(payload);
			// With a header, the text read is decoded first and the decoded bytes replace the
			// payload before decryption.
			if (hasHeader) {
				String header = payload.asText();
				StringDecoder.decodeInto(header, decrypted);
				payload.setBytesLimited(decrypted.toBytes(), decrypted.length());
				decrypted.clear();
			}
			decrypted.append(engine.decrypt(payload.toBytes(), useCompression, comment.toBytes(), modeName, status.asText()));
			outputStream.write(decrypted.toBytes());
		} catch (IOException e) {
			throw new CodedException(104, StringDecoder.text("", -16) + CodedException.describe(e));
		} catch (CryptoException e) {
			throw new CodedException(e);
		} finally {
			// Runs on failure too, so streams opened here are not left open; an owned in-memory
			// output is copied to outputBytes at this point.
			closeStreams();
		}
	}

	/**
	 * Follows decryptData in reverse: encryption comes first, and header encoding is applied to
	 * the ciphertext afterwards.
	 */
	public void encryptData() {
		TextBuffer payload = new TextBuffer();
		TextBuffer encrypted = new TextBuffer();
		String modeName = StringDecoder.nameOf(blockSize);
		TextBuffer comment = new TextBuffer();

		if (useCompression && this.comment.length() > 0) {
			StringDecoder.decodeInto(this.comment.asText(), comment);
		}

		loadKey(true);

		openStreams();

		try {
			readInto(payload);
			encrypted.append(engine.encrypt(payload.toBytes(), useCompression, comment.toBytes(), modeName, status.asText()));
			if (hasHeader) {
				payload.setBytesLimited(encrypted.toBytes(), encrypted.length());
				encrypted.clear();
				StringDecoder.encodeInto(payload.toBytes(), payload.length(), encrypted);
			}
			outputStream.write(encrypted.toBytes());
		} catch (IOException ioException) {
			throw new CodedException(104, StringDecoder.textAt(1395, "") + CodedException.describe(ioException));
		} catch (CryptoException cryptoException) {
			throw new CodedException(cryptoException);
		} finally {
			closeStreams();
		}
	}
	//endregion

	//region progress and errors
	public void updateProgress(long deltaBytes) {
		// Zero and negative deltas are ignored, including the -1 a read returns at end of stream.
		// Example: 300 processed of 1200 total gives 300*100/1200 = 25; counts past totalBytes are
		// capped at 100.
		if (deltaBytes <= 0) {
			return;
		}
		processedBytes += deltaBytes;
		int pct = -1;
		if (totalBytes > 0) {
			pct = (int) (processedBytes * 100 / totalBytes);
			if (pct > 100) {
				pct = 100;
			}
		}
		if (listener != null) {
			listener.onValue(processedBytes, pct);
		}
	}

	@Override
	public void onError(int code, String message) {
		// Errors are passed on only when a listener exists; otherwise they are dropped.
		if (listener != null) {
			listener.onEvent(code, message);
		}
	}
	//endregion

	//region keys
	/**
	 * Loads the key parameters for the requested direction into the cipher engine.
	 */
	public final void loadKey(boolean isEncrypt) {
		// A non-empty spec always wins over a key record, and an error is raised only when both
		// are absent; both directions derive with forEncrypt set to true.
		boolean hasInKey = (inKey != null);
		boolean hasOutKey = (outKey != null);

		if (isEncrypt) {
			if (outSpec.isEmpty() && !hasOutKey) {
				throw new CodedException(102, StringDecoder.textAt(79, ""));
			}
		} else {
			if (altSpec.isEmpty() && !hasInKey) {
				throw new CodedException(102, StringDecoder.textAt(154, ""));
			}
		}

		CurveParams spec = new CurveParams();
		if (isEncrypt) {
			if (hasOutKey && outSpec.isEmpty()) {
				spec = deriveKey(outKey, true);
			} else {
				outSpec.transferTo(spec, true);
			}
		} else {
			if (hasInKey && altSpec.isEmpty()) {
				spec = deriveKey(inKey, true);
			} else {
				altSpec.transferTo(spec, true);
			}
		}

		try {
			engine.setKeyParameters(spec);
		} catch (CryptoException e) {
			throw new CodedException(e);
		}
		// Later chunk sizing reads bufferSize, so it must follow the engine that now holds the
		// key.
		bufferSize = engine.blockSize;
	}
	//endregion

	//region stream operations
	public final void copyInputStream() {
		/* no input source: the output buffer must already hold data */
		if (inputFile.length() <= 0 && inputBytes.length() <= 0 && inputStream == null) {
			// With nothing to read, the call succeeds only if outputBuffer already holds data,
			// which is then left as it is.
			if (outputBuffer.length() <= 0) {
				throw new CodedException(113, StringDecoder.textAt(133, ""));
			}
		} else {
			// streamData is outputBuffer itself, so processed output goes straight into it.
			TextBuffer streamData = outputBuffer;
			String modeName = StringDecoder.nameOf(blockSize);
			// Reads in chunks of 262144 bytes instead of loading the whole input at once.
			byte[] buffer = new byte[262144];
			openStreams();
			try {
				CipherBase cipher = RsaCodec.parseBlock(modeName);
				int bytesRead;
				do {
					bytesRead = inputStream.read(buffer);
					if (bytesRead > 0) {
						StringDecoder.process(cipher, buffer, bytesRead, false, streamData);
					}
					// Called with every read result; the final 0 or -1 is ignored by
					// updateProgress.
					updateProgress(bytesRead);
				} while (bytesRead > 0);
				// After the loop, one more call with an empty array and the final flag set to true
				// ends the processing sequence.
				StringDecoder.process(cipher, BaseCodec.EMPTY_BYTES, 0, true, streamData);
			} catch (IOException ioException) {
				throw new CodedException(104, StringDecoder.text("", 2) + CodedException.describe(ioException));
			} catch (CryptoException cryptoException) {
				throw new CodedException(106, CodedException.describe(cryptoException));
			} finally {
				closeStreams();
			}
			// Header encoding turns the finished outputBuffer contents into their encoded form and
			// writes it back over them.
			if (hasHeader) {
				TextBuffer metadata = new TextBuffer();
				StringDecoder.encodeInto(outputBuffer.toBytes(), outputBuffer.length(), metadata);
				outputBuffer.setBytesLimited(metadata.toBytes(), metadata.length());
			}
		}
	}
	//endregion

	//region deriving
	public final CurveParams deriveKey(KeyRecord key, boolean forEncrypt) {
		// Any failure, including a failed cast, becomes the same coded error without the original
		// exception.
		try {
			CurveParams spec = (CurveParams) CryptoUtils.toRsaKeyInfo(key, forEncrypt);
			RsaCodec.fillKeyFieldsCrt(spec);
			return spec;
		} catch (Exception ex) {
			throw new CodedException(121, StringDecoder.textAt(4, ""));
		}
	}
	//endregion

	//region aux
	public final void openStreams() {
		// Counters are reset so progress for each operation starts from zero.
		processedBytes = 0;
		totalBytes = 0;
		// The overwrite check runs before any stream is opened and applies only when output would
		// go to a file path.
		if (outputStream == null && outputFile.length() > 0
			&& !allowOverwrite && StringDecoder.exists(outputFile.asText())) {
			throw new CodedException(111, StringDecoder.text("", 78));
		}
		ownsOutput = false;
		ownsInput = false;
		if (inputStream == null) {
			ownsInput = true;
			if (inputFile.length() > 0) {
				try {
					inputStream = new FileInputStream(inputFile.asText());
				} catch (FileNotFoundException fileNotFoundException) {
					throw new CodedException(305, StringDecoder.text("", 106) + CodedException.describe(fileNotFoundException));
				}
			} else {
				inputStream = new ByteArrayInputStream(inputBytes.toBytes());
			}
		} else {
			// A caller-supplied stream is closed afterwards only if defaultInput is true.
			ownsInput = defaultInput;
		}
		try {
			// For a byte array this is the full size; for other streams it is only what can be
			// read without blocking.
			totalBytes = inputStream.available();
		} catch (IOException ioException) {
			totalBytes = -1;
		}
		if (outputStream == null) {
			// streams opened here are closed again by closeStreams
			ownsOutput = true;
			if (outputFile.length() > 0) {
				try {
					outputStream = new FileOutputStream(outputFile.asText());
				} catch (FileNotFoundException fileNotFoundException) {
					throw new CodedException(306, StringDecoder.text("", 1763) + CodedException.describe(fileNotFoundException));
				}
			} else {
				outputStream = new ByteArrayOutputStream();
			}
		} else {
			ownsOutput = defaultOutput;
		}
	}

	/**
	 * Only owned streams are closed and set to null; caller streams whose ownership flag is false
	 * stay open and assigned.
	 */
	public final void closeStreams() {
		try {
			if (ownsInput && inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (ownsOutput && outputStream != null) {
				// The in-memory bytes must be copied before the reference is dropped, or the
				// result would be lost.
				if (outputStream instanceof ByteArrayOutputStream) {
					outputBytes.setBytes(((ByteArrayOutputStream) outputStream).toByteArray());
				}
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException ioException) {
			throw new CodedException(304, StringDecoder.textAt(2365, ""));
		}
	}

	/**
	 * Loads the key before checking input, so key errors come first. outputBuffer is the first
	 * byte argument and inputBuffer the third; with a header, both are decoded first.
	 */
	public final boolean verify() {
		String modeName = StringDecoder.nameOf(blockSize);
		TextBuffer headerBuf = new TextBuffer();
		TextBuffer verifyBuf = new TextBuffer();
		loadKey(false);
		if (inputBuffer.length() <= 0) {
			throw new CodedException(124, StringDecoder.textAt(-13, ""));
		}
		if (hasHeader) {
			StringDecoder.decodeInto(inputBuffer.asText(), verifyBuf);
			StringDecoder.decodeInto(outputBuffer.asText(), headerBuf);
		} else {
			headerBuf.setBytesLimited(outputBuffer.toBytes(), outputBuffer.length());
			verifyBuf.setBytesLimited(inputBuffer.toBytes(), inputBuffer.length());
		}
		try {
			return engine.verify(headerBuf.toBytes(), modeName, verifyBuf.toBytes(), strictMode, modeName, cipherId,
				calcDigest);
		} catch (CryptoException cryptoException) {
			throw new CodedException(cryptoException);
		}
	}

	/**
	 * Loops until read returns 0 or -1 and appends each chunk, so the whole input ends up in
	 * memory.
	 */
	public final void readInto(TextBuffer buffer) throws IOException {
		byte [] temp = new byte [262144];
		int bytesRead;
		do {
			bytesRead = inputStream.read(temp);
			if (bytesRead > 0) {
				buffer.appendLimited(temp, bytesRead);
			}
		} while (bytesRead > 0);
	}
	//endregion

	/* The RSA engine the registry holds under the given name, set to generate keys of the given size. */
	public static CrtKeyEngine createEngine(String name, int keyBits) {
		try {
			// Registry errors are rethrown as unchecked coded exceptions, so callers such as the
			// constructor need no checked handling.
			CrtKeyEngine engine = (CrtKeyEngine) RsaCodec.parseSpec(name);
			RsaCodec.setIndex(engine, keyBits);
			return engine;
		} catch (CryptoException e) {
			throw new CodedException(e);
		}
	}
}
