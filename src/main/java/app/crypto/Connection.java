/*
 * Reads text into a Cursor from an in-memory source string, a file path or a caller-supplied
 * InputStream, and writes structured output token by token to a file, a stream or an in-memory
 * StringBuilder. Each output token goes through dispatch, which checks the token type against the
 * state held by a HandshakeStack, adds separators and optional indentation, writes through
 * writeBytes and then moves the state on. Reaching state 4 flushes the output and closes a stream
 * this class opened. reset clears both sides between uses, and finish checks that every opened
 * level was closed. handleCommand exposes cursor and connection flags as named settings that can
 * be read or written.
 */
package app.crypto;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import support.strings.helper.concat.StringConcat;
import text.StringDecoder;

public class Connection extends BaseComponent implements Configurable {
    /**
     * Created in the constructor after super(obj2) returns, so it is null during the base
     * constructor.
     */
    public Cursor cursor;
    /**
     * Parsed by loadInput only when there is no input stream and inputPath is empty.
     */
    public String source = "";
    /**
     * Receives all output while outputStream is null, and dispatch empties it when the first token
     * is written.
     */
    public StringBuilder buffer = new StringBuilder();
    /**
     * A non-empty path makes loadInput open that file, and it takes priority over an already set
     * inputStream.
     */
    public String inputPath = "";
    public String outputPath = "";
    /**
     * Tells loadInput's finally block whether it owns inputStream and must close it.
     */
    public boolean inputOpened = false;
    /**
     * Tells dispatch whether to close outputStream once output reaches state 4.
     */
    public boolean outputOpened = false;
    /**
     * Set to null after loadInput closes it, so a later loadInput with an empty inputPath falls
     * back to source.
     */
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    /**
     * For a caller-supplied stream, this value is copied into inputOpened and so decides whether
     * loadInput closes that stream.
     */
    public boolean inputEnabled = true;
    /**
     * For a caller-supplied output stream, this value is copied into outputOpened and so decides
     * whether dispatch closes that stream.
     */
    public boolean outputEnabled = true;
    public boolean indented = false;
    /**
     * When non-empty and cursor.defineKey accepts it after loading, loadInput ends by throwing the
     * resulting cursor text.
     */
    public String errorKey = "";
    /**
     * Passed with escapeOptionB to Cursor.escape for key and escaped-value tokens.
     */
    public boolean escapeOption = true;
    public boolean escapeOptionB = true;
    public CommandHandler listener;
    /**
     * Holds the nesting levels and the token state that dispatch checks and updates.
     */
    public HandshakeStack stateStack = new HandshakeStack();

	/**
	 * obj becomes the listener only when it is a CommandHandler, and any other object is ignored.
	 * A CodedException from the initial reset is swallowed, so construction does not fail on it.
	 */
	public Connection(Object obj, Object obj2) {
		super(obj2);
		if (obj instanceof CommandHandler) {
			this.listener = (CommandHandler) obj;
		}
		this.cursor = new Cursor(this, this.options);
		this.charset.setCharset(StringDecoder.decode(57, ""));
		try {
			reset();
		} catch (CodedException e) {
		}
	}
	
    public void setSilent(boolean silent) {
        this.cursor.silent = silent;
    }

    public String getOutput() {
        return this.buffer.toString();
    }

    public int getLineCount() {
        Cursor cursor = this.cursor;
        // Reports the child count of the cursor's current node, or 0 when there is no current
        // node.
        return cursor.current == null ? 0 : cursor.current.childCount;
    }

    public String getLastError() {
        Cursor cursor = this.cursor;
        // The stored error takes priority when useStoredError is set. Otherwise the current node's
        // name is returned, or an empty string when there is no node.
        return cursor.useStoredError ? cursor.storedError : cursor.current == null ? "" : cursor.current.name;
    }

    public int getCursorStatus() {
        return this.cursor.getStatus();
    }

    public String getFilePath() {
        return this.cursor.filePath;
    }

    public void appendText(String str) throws CodedException {
        this.cursor.setText(str);
    }

    public String getText() {
        return this.cursor.readText();
    }

    public void setMode(int i) {
        this.cursor.setMode(i);
    }

    public void setQuiet(boolean z2) {
        this.cursor.quiet = z2;
    }

    /**
     * Restores both input and output to their starting state. The stack's current level and
     * fallbackState are cleared directly because finish treats a null current, an empty stack and
     * fallbackState 0 together as "nothing written".
     */
    public void reset() throws CodedException {
        this.errorKey = "";
        this.source = "";
        this.buffer = new StringBuilder();
        this.outputPath = this.inputPath = "";
        this.inputOpened = this.outputOpened = false;
        this.cursor.resetAll();
        HandshakeStack handshakeStack = this.stateStack;
        handshakeStack.stack.clear();
        handshakeStack.current = null;
        handshakeStack.fallbackState = 0;
    }

    public void loadInput() throws CodedException {
        // Refuses to load with code 202 while errors are recorded and the cursor is silent.
        if (this.cursor.errorCount != 0 && this.cursor.silent) {
            throw new CodedException(202, StringDecoder.decode(3, ""));
        }
        if (this.inputStream == null && this.inputPath.length() <= 0) {
            this.cursor.loadSource(this.source);
        } else {
            try {
                // The cursor is reset before streaming, because appendChars adds to whatever text
                // it already holds.
                this.cursor.resetAll();
                if (this.inputPath.length() > 0) {
                    this.inputStream = new FileInputStream(this.inputPath);
                    this.inputOpened = true;
                } else {
                    // A caller-supplied stream is closed afterwards only when inputEnabled is
                    // true.
                    this.inputOpened = this.inputEnabled;
                }
                InputStream inputStream = this.inputStream;
                String charsetName = this.charset.getPrimaryCharset();
                InputStreamReader streamReader;
                // If the primary charset name is not supported, the reader falls back to the
                // platform default charset instead of failing.
                try {
                    streamReader = new InputStreamReader(inputStream, charsetName);
                } catch (UnsupportedEncodingException e) {
                    streamReader = new InputStreamReader(inputStream);
                }
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                // Input is read in chunks of up to 131072 chars, and each chunk is appended to the
                // cursor in order.
                char[] cArr = new char[131072];
                while (true) {
                    int read = bufferedReader.read(cArr, 0, cArr.length);
                    // read returns -1 at end of stream, which ends the loop.
                    if (read <= 0) {
                        break;
                    }
                    // a chunk starting with a byte order mark skips it
                    if (cArr[0] == 65279) {
                        this.cursor.appendChars(cArr, 1, read - 1);
                    } else {
                        this.cursor.appendChars(cArr, 0, read);
                    }
                }
            } catch (IOException e) {
                // The I/O failure is rethrown with code 305, and the message includes the input
                // path.
                throw new CodedException(305, StringDecoder.decode(119, "") + this.inputPath + StringDecoder.decode(-72, "") + CodedException.describe(e));
            } finally {
                // Runs on success and on failure, so a stream this class owns is closed even when
                // reading throws.
                if (this.inputOpened && this.inputStream != null) {
                    try {
                        this.inputStream.close();
                    } catch (IOException unused) {
                    }
                    this.inputStream = null;
                }
            }
        }
        // Runs after either input branch, so it also applies to text loaded from source.
        if (this.errorKey.length() > 0 && this.cursor.defineKey(this.errorKey)) {
            Cursor cursor = this.cursor;
            if (Integer.parseInt("0") == 0) {
                cursor.setText(this.errorKey);
            }
            throw new CodedException(0, this.cursor.readText());
        }
    }

    public void finish() throws CodedException {
        boolean z2;
        // Cursor output is flushed before the state check, so it is written even when the check
        // throws.
        this.cursor.flushAll();
        HandshakeStack handshakeStack = this.stateStack;
        Object obj = handshakeStack.current;
        // z2 is true only when no token was ever dispatched since reset.
        if ((obj == null) && handshakeStack.stack.size() == 0 && handshakeStack.fallbackState == 0) {
            z2 = true;
        } else {
            z2 = false;
        }
        // Once output has started, it must have reached state 4 (all levels closed). Otherwise
        // finish throws code 10232.
        if (!z2 && this.stateStack.getState() != 4) {
            throw new CodedException(10232, StringDecoder.lookup("", 6));
        }
        // The stream is flushed but not closed here. dispatch closes it when the state reaches 4.
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                throw new CodedException(304, CodedException.describe(e));
            }
        }
    }

    public void commit() throws CodedException {
        // Flushes cursor output without the nesting check that finish performs.
        this.cursor.flushAll();
    }

    public void clear() throws CodedException {
        // Opener type 0 pushes a level marked 0 and sets state 1, so the next token must be a key
        // (print) or the closer endGroup.
        dispatch("{", 0);
    }

    public void endGroup() throws CodedException {
        dispatch("}", 1);
    }

    public void beginGroup() throws CodedException {
        // Opener type 2 pushes a level marked 1. Closers endGroup and endSection both just pop a
        // level.
        dispatch("[", 2);
    }

    public void endSection() throws CodedException {
        dispatch("]", 3);
    }

    public void print(String str) throws CodedException {
        // Type 4 writes str escaped with a suffix appended and moves the state to 2, so a value or
        // opener must follow.
        dispatch(str, 4);
    }

    /**
     * Maps a value kind to a dispatch type from 5 to 9, all of which close the current item. Kinds
     * 0, 1, 6 and any unknown kind map to 9, and the string is written unchanged. Kind 2 is
     * escaped and kind 3 goes through Cursor.formatLiteral. Kind 4 is lowercased and trimmed (" X
     * " becomes "x") and must then match one of two accepted words, or dispatch throws. Kind 5
     * replaces the string with a fixed text.
     */
    public void emit(String str, int i) throws CodedException {
        int type = 9;
        switch (i) {
            case 0:
            case 1:
            case 6:
                type = 9;
                break;
            case 2:
                type = 5;
                break;
            case 3:
                type = 6;
                break;
            case 4:
                type = 7;
                str = str.toLowerCase().trim();
                break;
            case 5:
                type = 8;
                break;
            default:
                break;
        }
        dispatch(str, type);
    }

    public void emitWithPrefix(String str, String str2, int i) throws CodedException {
        // Writes str as a key and then str2 as its value, so the key's state-2 transition is in
        // place before the value is checked.
        dispatch(str, 4);
        emit(str2, i);
    }

    public boolean hasOption(String str) {
        return this.cursor.hasOption(str);
    }

    public String getArgument(int i) {
        // Reads the cursor's argument array directly, so i must be at least 0 and below
        // getArgumentCount.
        return this.cursor.stack.items[i];
    }

    public int getArgumentCount() {
        return this.cursor.stack.size;
    }

    @Override
    public String handleCommand(Directive command) throws CodedException {
        if (command.matches(StringDecoder.decode(-8, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.prefix).toString();
            }
            this.cursor.prefix = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(5, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                // This setting is read as "mode is not 3". Setting it false selects mode 3 and
                // true selects mode 0, so after a false setting a read returns "false".
                return sb.append(this.cursor.mode != 3).toString();
            }
            this.cursor.setMode(!command.isAffirmative() ? 3 : 0);
        } else if (command.matches(StringDecoder.decode(48, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.suffix).toString();
            }
            this.cursor.suffix = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(1073, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.separator).toString();
            }
            this.cursor.separator = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(80, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.terminator).toString();
            }
            this.cursor.terminator = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(3, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.header).toString();
            }
            this.cursor.header = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(3, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.footer).toString();
            }
            this.cursor.footer = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(139, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.mode).toString();
            }
            // Unlike the boolean settings, this one takes an integer argument and passes it to
            // setMode.
            setMode(command.getIntArgument());
        } else if (command.matches(StringDecoder.decode(6, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.escapeFlag).toString();
            }
            this.cursor.escapeFlag = command.getIntArgument();
        } else if (command.matches(StringDecoder.decode(285, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.inputEnabled).toString();
            }
            this.inputEnabled = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(5, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.outputEnabled).toString();
            }
            this.outputEnabled = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(58, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.quiet).toString();
            }
            this.cursor.quiet = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(87, ""))) {
            if (command.valueless) {
                // Text settings return the stored value itself rather than a string built from it.
                return this.cursor.attribute;
            }
            this.cursor.attribute = command.argument;
        } else if (command.matches(StringDecoder.decode(3, ""))) {
            if (command.valueless) {
                return this.cursor.attributeB;
            }
            this.cursor.attributeB = command.argument;
        } else if (command.matches(StringDecoder.decode(-85, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.errorCount).toString();
            }
            // Goes through setErrorCount rather than assigning the field, so any logic in the
            // cursor's setter runs.
            this.cursor.setErrorCount(command.getIntArgument());
        } else if (command.matches(StringDecoder.decode(15, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.indented).toString();
            }
            this.indented = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode(180, ""))) {
            if (command.valueless) {
                StringBuilder sb = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    sb = sb.append("");
                }
                return sb.append(this.cursor.useStoredError).toString();
            }
            Cursor cursor2 = this.cursor;
            if (Integer.parseInt("0") == 0) {
                cursor2.useStoredError = command.isAffirmative();
            }
            this.cursor.useStoredError = command.isAffirmative();
        } else {
            return super.handleCommand(command);
        }
        return "";
    }

    @Override
    public void onStateChanged(boolean z2) {
        // The null check covers calls made before the constructor assigns cursor after
        // super(obj2). The cursor is toggled before the base class handles the change.
        BaseCodec baseCodec = this.cursor;
        if (baseCodec != null) {
            baseCodec.toggleFinished();
        }
        super.onStateChanged(z2);
    }

    @Override
    public void onError(int i, String str) {
        CommandHandler commandHandler = this.listener;
        // Errors are forwarded only when the constructor received a CommandHandler. Otherwise they
        // are dropped.
        if (commandHandler != null) {
            commandHandler.onError(i, str);
        }
    }

    /**
     * Types 0 to 3 open and close levels, type 4 writes a key, and types 5 to 9 write values.
     * Allowed types per state: state 0 rejects closers and keys, state 1 allows only a key or type
     * 1, state 2 rejects closers and keys, state 3 rejects type 1 and keys, and state 4 rejects
     * everything. For example, calling print straight after reset fails with code 10232.
     */
    public final void dispatch(String str, int i) {
        // types 5 to 9 come from emit() and close the current item
        boolean closing = i >= 5 && i <= 9;
        // The state is captured once, so the separator and indentation decisions below use the
        // state before this token.
        int state = this.stateStack.getState();
        switch (state) {
            case 0:
                if (i == 1 || i == 3 || i == 4) {
                    throw new CodedException(10232, StringDecoder.lookup("", 779));
                }
                break;
            case 1:
                if (i != 4 && i != 1) {
                    throw new CodedException(10232, StringDecoder.lookup("", 6));
                }
                break;
            case 2:
                if (i == 1 || i == 3 || i == 4) {
                    throw new CodedException(10232, StringDecoder.lookup("", 48));
                }
                break;
            case 3:
                if (i == 1 || i == 4) {
                    throw new CodedException(10232, StringDecoder.lookup("", 48));
                }
                break;
            case 4:
                throw new CodedException(10232, StringDecoder.lookup("", 517));
            default:
                break;
        }
        // The first token prepares the output: the buffer is emptied, or a file is opened from
        // outputPath, which overrides any stream already set.
        if (state == 0) {
            if (this.outputStream == null && this.outputPath.length() <= 0) {
                this.buffer.setLength(0);
            } else {
                try {
                    if (this.outputPath.length() > 0) {
                        this.outputStream = new FileOutputStream(this.outputPath);
                        this.outputOpened = true;
                    } else {
                        this.outputOpened = this.outputEnabled;
                    }
                } catch (IOException e) {
                    throw new CodedException(305, StringDecoder.decode(-5, "") + this.outputPath + StringDecoder.decode(-94, "") + CodedException.describe(e));
                }
            }
        }
        // A comma goes before a key in state 1 or before a value or opener in state 3, but only
        // when the current level's mask is above 0.
        if ((state == 1 && i == 4 && this.stateStack.current.mask > 0)
                || (state == 3 && (closing || i == 0 || i == 2) && this.stateStack.current.mask > 0)) {
            writeBytes(",");
        }
        switch (i) {
            case 0:
                // An opener first closes any pending item so the new level starts clean. Types 0
                // and 2 differ in the marker pushed, and only type 0 sets state 1 here.
                if (this.stateStack.hasOpenItem()) {
                    this.stateStack.closeItem();
                }
                this.stateStack.push(0);
                this.stateStack.setState(1);
                break;
            case 1:
                this.stateStack.pop();
                break;
            case 2:
                if (this.stateStack.hasOpenItem()) {
                    this.stateStack.closeItem();
                }
                this.stateStack.push(1);
                break;
            case 3:
                this.stateStack.pop();
                break;
            case 4:
                str = Cursor.escape(str, this.escapeOption, this.escapeOptionB) + StringDecoder.decode(671, "");
                break;
            case 5:
                str = Cursor.escape(str, this.escapeOption, this.escapeOptionB);
                break;
            case 6:
                str = Cursor.formatLiteral(str);
                break;
            case 7:
                if (!str.equals(StringDecoder.decode(341, "")) && !str.equals(StringDecoder.decode(969, ""))) {
                    throw new CodedException(10232, StringDecoder.decode(1, ""));
                }
                break;
            case 8:
                str = StringDecoder.decode(63, "");
                break;
            default:
                break;
        }
        // After a key (state 2) the token gets one space. Otherwise it gets one indent unit per
        // stack level. Openers subtract one level because they were already pushed above. For
        // example, opening a nested level from a depth-1 stack gives size 2, minus 1, so one unit.
        if (this.indented) {
            if (state != 2) {
                String indent = "";
                int size = this.stateStack.stack.size();
                if (i == 0 || i == 2) {
                    size--;
                }
                for (int level = 0; level < size; level++) {
                    indent = indent + StringDecoder.decode(5, "");
                }
                str = indent + str;
            } else {
                str = " " + str;
            }
            // The line prefix is added unless this is the first token or the token follows a key.
            if (state != 0 && state != 2) {
                str = StringConcat.join(new StringBuilder(), StringDecoder.decode(169, ""), str);
            }
        }
        writeBytes(str);
        // When a value or closer leaves no open item, the output is complete and the state becomes
        // 4. If items remain and the state is 2, it returns to 1 for the next key.
        if (closing || i == 1 || i == 3) {
            if (!this.stateStack.hasOpenItem()) {
                this.stateStack.setState(4);
            } else if (this.stateStack.getState() == 2) {
                this.stateStack.setState(1);
            }
        }
        if (i == 4) {
            this.stateStack.setState(2);
        }
        // This comes after the state update above, so that update sees the item still open.
        if (this.stateStack.hasOpenItem() && closing) {
            this.stateStack.closeItem();
        }
        // On completion the stream is flushed, and it is closed only when this class owns it.
        // After that, any further token is rejected until reset.
        if (this.stateStack.getState() == 4) {
            OutputStream outputStream = this.outputStream;
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    throw new CodedException(304, CodedException.describe(e));
                }
            }
            if (this.outputOpened && this.outputStream != null) {
                try {
                    this.outputStream.close();
                } catch (IOException e) {
                    throw new CodedException(304, CodedException.describe(e));
                }
                this.outputStream = null;
            }
        }
    }

    /**
     * Every written piece is also passed to a CommandParser listener as a label.
     */
    public final void writeBytes(String str) {
        CommandHandler commandHandler = this.listener;
        if (commandHandler instanceof CommandParser) {
            ((CommandParser) commandHandler).setLabel(str);
        }
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                ConfigurableCharset configurableCharset = this.charset;
                // A null secondary charset is passed as an empty name to ByteUtils.getBytesWith.
                outputStream.write(ByteUtils.getBytesWith(str, configurableCharset.secondaryCharset == null ? "" : configurableCharset.secondaryCharset));
                // Returns early, so text written to a stream is never also added to the buffer.
                return;
            } catch (IOException e) {
                throw new CodedException(305, StringDecoder.decode(6, "") + this.outputPath + StringDecoder.decode(4, "") + CodedException.describe(e));
            }
        }
        this.buffer.append(str);
    }
}
