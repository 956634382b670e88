/*
 * Checks a message whose text is split into a header section, a payload and a trailer, by testing
 * the trailer against the header and payload with one of several schemes chosen by the header's
 * type number. openStreams drives the whole path: it opens an input and an output, calls
 * runScriptText to fill the context triple, runCommands to check it, writes the payload out and
 * always closes the streams. Settings such as level, strictMode, verbose, mode and bufferSize are
 * shared by these steps and can be read or set through handleCommand directives. processLines also
 * sets pendingRequest, which the key-based types need, so parsing must come before checking. Every
 * failure is thrown as a CodedException carrying a numeric code.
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

import util.StringDecoder;

public class Interpreter extends ProtocolHandler
{
  /**
   * Builds the text that gets checked: the header, a '.' separator, then the payload bytes encoded
   * by StringDecoder. encodeBlock, runRequest and the key-based branch of runCommands all check
   * this same text, so changing its layout changes every comparison.
   */
  public static void writeSection(ParamTriple triple, TextBuffer text)
    {
      triple.header.writeTo(text);
      text.appendChar('.');
      StringDecoder.encode(triple.payload.getBytes(), 0, triple.payload.length(), text);
    }

  /**
   * The session version follows the header type: 0 gives 13, 1 gives 14 and any other value gives
   * 15, which in runCommands can only be type 2. The digest bytes bs go into the session's
   * inputBuffer before the signed text is transformed, and the result is compared byte for byte
   * with the trailer.
   */
  public static byte[] encodeBlock(ParamTriple triple, byte[] bs)
    {
      TextBuffer text = new TextBuffer();
      writeSection(triple, text);
      int type = triple.header.type;
      CipherSession session = new CipherSession(null, new Object());
      if (type == 0) {
        session.setVersion(13);
      } else {
        if (type == 1) {
          session.setVersion(14);
        } else {
          session.setVersion(15);
        }
      }
      session.inputBuffer.setBytes(bs);
      return session.transform(text.getBytes(), true);
    }

  /**
   * Maps a header type to a block size and a strict flag: 3, 4 and 5 give sizes 2, 3 and 4 without
   * strict mode, and 9, 10 and 11 give the same sizes with strict mode. For example, type 10 gives
   * strict mode with block size 3. hasHeader is cleared for every type, and any other type throws
   * code 206.
   */
  public static void configureMode(CryptoStreamTask task, int i)
    {
      task.hasHeader = false;
      if (i == 3) {
        task.strictMode = false;
        task.blockSize = 2;
        return;
      }
      if (i == 4) {
        task.strictMode = false;
        task.blockSize = 3;
        return;
      }
      if (i == 5) {
        task.strictMode = false;
        task.blockSize = 4;
        return;
      }
      if (i == 9) {
        task.strictMode = true;
        task.blockSize = 2;
        return;
      }
      if (i == 10) {
        task.strictMode = true;
        task.blockSize = 3;
        return;
      }
      if (i != 11) {
        throw new CodedException(206, StringDecoder.decode("", 58));
      }
      task.strictMode = true;
      task.blockSize = 4;
    }

  /**
   * Returns false without running any check when the header lacks its required names. Types 6, 7
   * and 8 set status 0, 1 or 2 and mode 2, 3 or 4, and any other type throws 206. The status is
   * read again after applyBuffer rather than reused from the type. Statuses 3 and 4 use the stream
   * check unless the job is prehashed, and all other cases load the input and use the buffered
   * check.
   */
  public static boolean runRequest(StreamState state, ParamTriple triple)
    {
      if (!triple.header.hasRequiredNames()) {
        return false;
      }
      TextBuffer text = new TextBuffer();
      writeSection(triple, text);
      TransferJob job = new TransferJob(null, new Object());
      int type = triple.header.type;
      job.encoded = false;
      if (type == 6) {
        job.setStatus(0);
        job.mode = 2;
      } else {
        if (type == 7) {
          job.setStatus(1);
          job.mode = 3;
        } else {
          if (type != 8) {
            throw new CodedException(206, StringDecoder.lookup(55, ""));
          }
          job.setStatus(2);
          job.mode = 4;
        }
      }
      job.secondaryQueue = state;
      job.inputBuffer.clear();
      job.inputData.setBytes(text.getBytes());
      job.verifyBuffer.setBytes(triple.trailer.getBytes());
      job.applyBuffer(false);
      int j = job.getStatus();
      boolean verified;
      if (((j == 3) || (j == 4)) && !job.isPrehashed()) {
        verified = job.checkStreamSignature();
      } else {
        job.loadInput();
        verified = job.checkBufferedSignature();
      }
      return verified;
    }

  /**
   * Holds the parsed header, payload and trailer; openStreams writes the payload to the output
   * once the check passes.
   */
  public ParamTriple context = new ParamTriple();
  /**
   * Used as the input bytes only when there is neither a caller stream nor an input file name.
   */
  public TextBuffer inputBuffer = new TextBuffer();
  /**
   * Filled by closeStreams with whatever was written, when the output was an in-memory stream.
   */
  public TextBuffer outputBuffer = new TextBuffer();
  /**
   * An empty file name means the file is not used; openStreams then falls back to the buffers.
   */
  public TextBuffer inputFile = new TextBuffer();
  public TextBuffer outputFile = new TextBuffer();
  /**
   * Digested for types 0 to 2; runCommands throws 203 if it is empty.
   */
  public ByteStore pendingData = new ByteStore();
  /**
   * When false, openStreams refuses to open its own output file if that file already exists.
   */
  public boolean overwriteAllowed;
  /**
   * Must equal the header type when strictMode is on; type 12 passes only when this is 12.
   */
  public int expectedType;
  /**
   * Set by processLines from the first body line. The key-based type groups throw 205 without it.
   */
  public KeyRecord pendingRequest = null;
  /**
   * Receives every header entry parsed by processLines and is cleared at the start of each call.
   */
  public Vector entries = new Vector();
  /**
   * closeInput and closeOutput decide what closeStreams closes; for streams passed in by the
   * caller they are copied from reuseInput and reuseOutput.
   */
  public boolean closeInput = false;
  public boolean closeOutput = false;
  public boolean reuseInput;
  public boolean reuseOutput;
  /**
   * Passed to StringDecoder.digest as the digest mode.
   */
  public int mode;
  /**
   * Set by runScriptText: 0 for the two- or three-part form, otherwise 2 or 1 depending on which
   * option was found.
   */
  public int level;
  /**
   * Passed to writeBody together with verbose; defaults to 16.
   */
  public int bufferSize;
  public boolean strictMode;
  public boolean verbose;
  /**
   * A stream set by the caller is used as is; otherwise openStreams opens one, and closeStreams
   * sets it back to null after closing it.
   */
  public InputStream inputStream = null;
  public OutputStream outputStream = null;
  /**
   * Gets error lines, each parsed header entry and a final summary field; when null, all of these
   * are dropped.
   */
  public MessageSink listener = null;

  /**
   * obj becomes the listener only if it is a MessageSink, and obj2 goes to the superclass. The
   * defaults are reuse on, strict off, verbose on and buffer size 16.
   */
  public Interpreter(Object obj, Object obj2)
    {
      super(obj2);
      if ((obj instanceof MessageSink)) {
        this.listener = ((MessageSink) obj);
      }
      this.level = 0;
      this.closeInput = false;
      this.closeOutput = false;
      this.overwriteAllowed = false;
      this.reuseInput = true;
      this.reuseOutput = true;
      this.inputBuffer.clear();
      this.outputBuffer.clear();
      this.inputFile.clear();
      this.outputFile.clear();
      this.context.header.reset();
      this.context.payload.clear();
      this.context.trailer.clear();
      this.pendingRequest = null;
      this.pendingData.clear();
      this.mode = 0;
      this.entries.clear();
      this.expectedType = 0;
      this.bufferSize = 16;
      this.strictMode = false;
      this.verbose = true;
    }

  public void openStreams()
    {
      // The existing-file check runs only when this object would open the output file itself.
      if (((this.outputStream == null) && (this.outputFile.length() > 0)) && !this.overwriteAllowed && StringDecoder.exists(this.outputFile.getText())) {
        throw new CodedException(207, StringDecoder.decode("", -79));
      }
      this.closeInput = false;
      this.closeOutput = false;
      // The input comes from the caller's stream first, then the named file, then inputBuffer.
      // Streams opened here are always closed afterwards.
      if (this.inputStream == null) {
        this.closeInput = true;
        if (this.inputFile.length() > 0) {
          try {
            this.inputStream = new FileInputStream(this.inputFile.getText());
          }
          catch (FileNotFoundException e) {
            throw new CodedException(305, StringDecoder.decode("", 3) + CodedException.describe(e));
          }
        } else {
          this.inputStream = new ByteArrayInputStream(this.inputBuffer.getBytes());
        }
      } else {
        this.closeInput = this.reuseInput;
      }
      if (this.outputStream == null) {
        this.closeOutput = true;
        if (this.outputFile.length() > 0) {
          try {
            this.outputStream = new FileOutputStream(this.outputFile.getText());
          }
          catch (FileNotFoundException e) {
            throw new CodedException(306, StringDecoder.decode("", 4) + CodedException.describe(e));
          }
        } else {
          this.outputStream = new ByteArrayOutputStream();
        }
      } else {
        this.closeOutput = this.reuseOutput;
      }
      // The finally block closes the streams even when parsing or checking throws. The payload is
      // written only after runCommands returns, so a message that fails the check never reaches
      // the output.
      try {
        TextBuffer text = new TextBuffer();
        StringDecoder.readAll(this.inputStream, text);
        runScriptText(text.getText(), this.context);
        runCommands(this.context);
        try {
          this.outputStream.write(this.context.payload.getBytes(), 0, this.context.payload.length());
        }
        catch (IOException e) {
          throw new CodedException(e, 208, StringDecoder.decode("", 4));
        }
      }
      finally {
        closeStreams();
      }
    }

  @Override
  public String handleCommand(Directive directive) throws CodedException
    {
      // Each setting works the same way: a valueless directive returns the current value as text,
      // and a directive with a value sets it and returns an empty string.
      if (directive.matches(StringDecoder.lookup(3, ""))) {
        if (directive.valueless) {
          return new StringBuilder().append("").append(this.level).toString();
        }
        this.level = directive.getIntArgument();
      } else if (directive.matches(StringDecoder.lookup(45, ""))) {
        if (directive.valueless) {
          return new StringBuilder().append("").append(this.strictMode).toString();
        }
        this.strictMode = directive.isAffirmative();
      } else if (directive.matches(StringDecoder.lookup(-50, ""))) {
        if (directive.valueless) {
          return new StringBuilder().append("").append(this.verbose).toString();
        }
        this.verbose = directive.isAffirmative();
      } else {
        // The header description is only read here; a matching directive that has a value falls
        // through to the tests below.
        if (directive.matches(StringDecoder.lookup(40, "")) && directive.valueless) {
          return new StringBuilder().append("").append(this.context.header.toString()).toString();
        }
        if (directive.matches(StringDecoder.lookup(34, ""))) {
          if (directive.valueless) {
            return new StringBuilder().append("").append(this.reuseInput).toString();
          }
          this.reuseInput = directive.isAffirmative();
        } else if (directive.matches(StringDecoder.lookup(176, ""))) {
          if (directive.valueless) {
            return new StringBuilder().append("").append(this.reuseOutput).toString();
          }
          this.reuseOutput = directive.isAffirmative();
        } else if (directive.matches(StringDecoder.lookup(4, ""))) {
          if (directive.valueless) {
            return new StringBuilder().append("").append(this.mode).toString();
          }
          this.mode = directive.getIntArgument();
        } else if (directive.matches(StringDecoder.lookup(21, ""))) {
          if (directive.valueless) {
            return new StringBuilder().append("").append(this.bufferSize).toString();
          }
          this.bufferSize = directive.getIntArgument();
        } else if (!directive.valueless && directive.matches(StringDecoder.lookup(45, ""))) {
          String str = directive.argument;
          this.context.header.addBodyText(str);
        } else if (directive.matches(StringDecoder.lookup(171, ""))) {
          if (directive.valueless) {
            return this.context.header.buffer.getText();
          }
          String str = directive.argument;
          this.context.header.buffer.setText(str);
        } else if (directive.matches(StringDecoder.lookup(62, ""))) {
          if (directive.valueless) {
            return new StringBuilder().append("").append(this.context.header.getFlags()).toString();
          }
          int countStored = directive.getIntArgument();
          this.context.header.flags = countStored;
        } else {
          // Directives not matched here are left to ProtocolHandler.
          return super.handleCommand(directive);
        }
      }
      return "";
    }

  @Override
  public void onError(int i, String str)
    {
      MessageSink onCurve;

      onCurve = this.listener;
      if (onCurve != null) {
        onCurve.writeLine(i, str);
      }
    }

  /**
   * In-memory output is copied into outputBuffer before the stream is closed, so the bytes stay
   * available after the stream is nulled. Any IOException becomes code 304.
   */
  public final void closeStreams()
    {
      try {
        if (this.closeInput && (this.inputStream != null)) {
          this.inputStream.close();
          this.inputStream = null;
        }
        if (this.closeOutput && (this.outputStream != null)) {
          if ((this.outputStream instanceof ByteArrayOutputStream)) {
            this.outputBuffer.setBytes(((ByteArrayOutputStream)this.outputStream).toByteArray());
          }
          this.outputStream.close();
          this.outputStream = null;
        }
      }
      catch (IOException e) {
        throw new CodedException(304, StringDecoder.lookup(18, ""));
      }
    }

  public final void runCommands(ParamTriple triple)
    {
      boolean verified;
      // With strictMode on, the type check runs before any work, so a wrong type fails with 202
      // even if its content would pass.
      if (this.strictMode && (triple.header.type != this.expectedType)) {
        throw new CodedException(202, StringDecoder.lookup(177, ""));
      }
      int type = triple.header.type;
      // Types 0 to 2 are tested before the group checks, so they never reach isGroupTwo or
      // isGroupOne.
      if (((type == 0) || (type == 1)) || (type == 2)) {
        ByteStore store;
        if (this.pendingData.length() <= 0) {
          throw new CodedException(203, StringDecoder.lookup(1575, ""));
        }
        store = new ByteStore();
        // The digest of pendingData, made with the current mode, is what encodeBlock feeds to the
        // session.
        StringDecoder.digest(this.pendingData, this.mode, store);
        byte[] bytes = store.toBytes();
        boolean encoded;
        if (triple.header.hasRequiredNames()) {
          byte[] block = encodeBlock(triple, bytes);
          encoded = triple.trailer.contentEquals(block, block.length);
        } else {
          encoded = false;
        }
        verified = encoded;
      } else if (triple.header.isGroupTwo()) {
        if (this.pendingRequest != null) {
          StreamState state;
          try {
            state = new StreamState();
            // A load failure of the stored request is rethrown as code 205, and the original
            // exception is not kept.
            state.loadState(TransferJob.toMessage(this.pendingRequest), true);
          }
          catch (CodedException e) {
            throw new CodedException(205, StringDecoder.lookup(2, ""));
          }
          verified = runRequest(state, triple);
        } else {
          throw new CodedException(205, StringDecoder.lookup(1, ""));
        }
      } else if (triple.header.isGroupOne()) {
        KeyRecord key;
        if (this.pendingRequest != null) {
          key = this.pendingRequest;
        } else {
          throw new CodedException(205, StringDecoder.lookup(5, ""));
        }
        if (triple.header.hasRequiredNames()) {
          TextBuffer text;
          CryptoStreamTask task;
          text = new TextBuffer();
          writeSection(triple, text);
          task = new CryptoStreamTask(null, new Object());
          task.inKey = key;
          // The header type picks the block size and strict flag; types outside 3 to 5 and 9 to 11
          // throw 206 here.
          Interpreter.configureMode(task, triple.header.type);
          task.appendInput(text.getBytes());
          task.inputBuffer.setBytes(triple.trailer.getBytes());
          task.copyInputStream();
          verified = task.verify();
        } else {
          verified = false;
        }
      } else {
        // Type 12 carries no trailer check; it is accepted only when the caller expected type 12.
        boolean plainType = triple.header.type == 12 ? true : false;
        if (!plainType) {
          throw new CodedException(206, StringDecoder.lookup(185, ""));
        }
        verified = this.expectedType == 12;
      }
      // Every branch that yields false ends here with code 202.
      if (!verified) {
        throw new CodedException(202, StringDecoder.lookup(187, ""));
      }
    }

  public final void runScriptText(String str, ParamTriple triple)
    {
      // Empty text throws 201.
      if (str.length() > 0) {
        StringList parts = new StringList();
        StringDecoder.split(str, parts);
        // With two parts the trailer is not cleared, so it keeps any earlier value; with three
        // parts the trailer is replaced.
        if ((parts.count() == 2) || (parts.count() == 3)) {
          this.level = 0;
          processLines(parts.getString(0), triple.header);
          triple.payload.clear();
          StringDecoder.decodeInto(parts.getString(1), triple.payload);
          if (parts.count() == 3) {
            triple.trailer.clear();
            StringDecoder.decodeInto(parts.getString(2), triple.trailer);
          }
        } else {
          // Text that does not split into two or three parts is read as options through a lenient
          // ScriptSession, and a load failure becomes code 201.
          ScriptSession session = new ScriptSession(this, this);
          session.setPattern(StringDecoder.decode("", 2491));
          session.setLenient(true);
          session.source = str;
          try {
            session.loadInput();
          }
          catch (CodedException e) {
            throw new CodedException(201, StringDecoder.decode("", 5));
          }
          boolean hasFirst = session.hasOption(StringDecoder.decode("", 42));
          boolean hasSecond = session.hasOption(StringDecoder.decode("", 77));
          // At least one of the two options must be present. The first is preferred when both are,
          // giving level 2, and the second alone gives level 1.
          if (!hasFirst && !hasSecond) {
            throw new CodedException(206, StringDecoder.decode("", 3));
          }
          int newLevel = hasFirst ? 2 : 1;
          boolean useFirst;
          if (hasFirst) {
            useFirst = true;
          } else {
            useFirst = false;
          }
          this.level = newLevel;
          session.appendText(StringDecoder.decode("", 1525));
          triple.payload.clear();
          StringDecoder.decodeInto(session.getText(), triple.payload);
          session.appendText(useFirst ? StringDecoder.decode("", 18) : StringDecoder.decode("", 6));
          triple.trailer.clear();
          StringDecoder.decodeInto(session.getText(), triple.trailer);
          String str2 = useFirst ? StringDecoder.decode("", 6) : StringDecoder.decode("", 759);
          // Header lines are processed only when the option chosen for the found form is present;
          // otherwise the header stays as it was.
          if (session.hasOption(str2)) {
            processLines(session.getText(), triple.header);
          }
        }
      } else {
        throw new CodedException(201, StringDecoder.decode("", 121));
      }
    }

  /**
   * Clears entries and resets the descriptor, then keeps the raw text as the body text. It reads
   * the decoded text through a ScriptSession with depth 3 and trimming. Each section is recorded
   * in entries, sent to the listener, then dispatched by key to the matching descriptor field.
   * Keys that match none of the tests go into the descriptor's own header list.
   */
  public final void processLines(String str, TypeDescriptor descriptor)
    {
      TextBuffer decoded = new TextBuffer();
      this.entries.clear();
      descriptor.reset();
      descriptor.bodyText.setText(str);
      StringDecoder.decodeInto(str, decoded);
      TextBuffer section = new TextBuffer();
      int index = 1;
      ScriptSession session = new ScriptSession(null, new Object());
      session.source = decoded.getText();
      session.setLenient(true);
      session.setDepth(3);
      session.setTrim(true);
      session.loadInput();
      // The first section name is set separately; later names are built from another prefix, the
      // index and ']'.
      section.setText(StringDecoder.decode("", 23));
      // read numbered sections until none is left
      while (session.hasOption(section.getText())) {
        TextBuffer key = new TextBuffer();
        key.setText(session.getLastError());
        String value = session.getText();
        int line = session.getValueType();
        Vector list = this.entries;
        MailMessage.addHeader(list, key.getText(), value, line);
        MessageSink sink = this.listener;
        if (sink != null) {
          sink.writeEntry(key.getText(), value, line);
        }
        if (key.matchesText(StringDecoder.decode("", 3))) {
          descriptor.setTypeName(value);
          // A type name the descriptor does not recognise leaves the type at -1; the exception
          // message ends with that value.
          if (descriptor.type == -1) {
            TextBuffer message = new TextBuffer();
            message.append(StringDecoder.decode("", 765));
            message.append(value);
            throw new CodedException(206, message.getText());
          }
        } else if (key.matchesText(StringDecoder.decode("", -20))) {
          descriptor.addTo(value);
        } else if (key.matchesText(StringDecoder.decode("", 6))) {
          descriptor.addFrom(value);
        } else if (key.matchesText(StringDecoder.decode("", 6))) {
          descriptor.addCc(value);
        } else if (key.matchesText(StringDecoder.decode("", 4))) {
          descriptor.addBcc(value);
        } else if (key.matchesText(StringDecoder.decode("", 1715))) {
          descriptor.addReplyTo(value);
        } else if (key.matchesText(StringDecoder.decode("", -14))) {
          descriptor.addSubject(value);
        } else if (key.matchesText(StringDecoder.decode("", 185))) {
          descriptor.writeBody(session, this.verbose, this.bufferSize);
          descriptor.addComment(value);
          // A non-empty first body line becomes the key name of the KeyRecord, which runCommands
          // needs for the key-based types.
          String keyName = descriptor.bodyLines.getString(0);
          if (keyName.length() > 0) {
            this.pendingRequest = new KeyRecord(7, keyName, "", "");
          }
        } else if (key.matchesText(StringDecoder.decode("", 2279))) {
          descriptor.addKeywords(value);
        } else if (key.matchesText(StringDecoder.decode("", 6))) {
          descriptor.addOrganization(value);
        } else if (key.matchesText(StringDecoder.decode("", 37))) {
          descriptor.addMessageId(value);
        } else {
          MailMessage.addHeader(descriptor.headers, key.getText(), value, line);
        }
        // The index starts at 1 and goes up by one per section, so the first numbered name built
        // is 2. A missing number ends the loop, and later sections are then not read.
        index++;
        section.setText(StringDecoder.decode("", 83));
        section.appendInt(index);
        section.appendChar(']');
      }
      // After the loop, the listener receives the Cc header text and the resolved type name.
      String label = descriptor.ccHeader.getText();
      String typeName = descriptor.typeName();
      MessageSink receiver;
      receiver = this.listener;
      if (receiver != null) {
        receiver.writeField(label, typeName);
      }
    }

}
