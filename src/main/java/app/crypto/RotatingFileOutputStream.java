package app.crypto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import base.text.format.util.MessageFormatter;
import strings.StringDecoder;

/**
 * Output stream named after a file which automatically rotates when it
 * exceeds a configurable size.
 */
public class RotatingFileOutputStream extends OutputStream {
    /** Underlying output stream when open */
    public OutputStream out = null;
    /** true to overwrite leading file with same name */
    public boolean overwrite = false;
    /** name used to create actual output stream name(s) */
    public String baseName = "";
    /** max bytes write without rollover */
    public long maxBytes = 0;
    /** number of bytes written so far */
    public long bytesWritten = 0;
    /** rotation count (when name contains to replace field) */
    public int rotationCount = 0;


    /**
     * Class constructor.
     *
     * @param name output stream name (or different template for rollovers)
     * @param size max number of bytes
     * @param overwrite true to allow files to be overwritten.
     */
    public RotatingFileOutputStream(String name, long size, boolean overwrite) throws CodedException {
        maxBytes = size;
        baseName = name;
        this.overwrite = overwrite;
        rotate(name);
    }

    /**
     * Writes a buffer of bytes to output
     *
     * @param buf buffer to write
     * @exception IOException on error
     */
    @Override
    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    /**
     * Writes a buffer of bytes to output
     *
     * @param bytes buffer to write
     * @param offset starting offset
     * @param length number of bytes to write
     * @exception IOException on error
     */
    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        if (bytes == null)
            throw new NullPointerException();
        if ((offset < 0) || (offset > bytes.length) || (length < 0) ||
            ((offset + length) > bytes.length) || ((offset + length) < 0))
            throw new IndexOutOfBoundsException();
        if (length == 0)
            return;
        while (length > 0) {
            int bytesToWrite = 0;
            if (maxBytes > 0) {
                bytesToWrite = (int)Math.min(length, maxBytes - bytesWritten);
            } else
                bytesToWrite = length;
            out.write(bytes, offset, bytesToWrite);
            offset += bytesToWrite;
            length -= bytesToWrite;
            bytesWritten += bytesToWrite;
            if ((maxBytes > 0) && (bytesWritten >= maxBytes))
                rotate(baseName);
        }
    }

    /**
     * Flushes any data that may be buffered in the output stream.
     *
     * @exception IOException on error
     */
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Closes the output stream, flushing any buffered data out.
     *
     * @exception IOException on error
     */
    @Override
    public void close() throws IOException {
        out.close();
    }

    /**
     * Writes <b>one</b> byte to the stream.  Fails if byte can't
     * be written.
     *
     * @param b byte to write
     * @exception CodedException on error writing bytes
     */
    @Override
    public void write(int b) throws CodedException {
        if ((maxBytes > 0) && (bytesWritten >= maxBytes))
            rotate(baseName);
        try {
            out.write(b);
        } catch (IOException ioe) {
            throw new CodedException(3, MessageFormatter.finishMessage("", 35,
                    new StringBuilder().append(StringDecoder.decode("", -11)).append(baseName)));
        }
        bytesWritten++;
    }

    /**
     * Closes any current open stream and starts a new output stream and
     * sets the byte count back to zero.
     *
     * @param name template used to rotate
     * @exception CodedException on error
     */
    public final void rotate(String name) throws CodedException {
        String fileName = name;
        if (out != null)
            try {
                out.close();
            } catch (IOException ioe) {
                throw new CodedException(304, MessageFormatter.endMessage(225, "",
                        MessageFormatter.appendPart(-54, "", new StringBuilder(), name)));
            }
        bytesWritten = 0;
        File file = null;
        if ((maxBytes > 0) && (fileName.indexOf("?") > 0)) {
            // make name actually use field
            int pos = fileName.indexOf("?");
            int paddedVal = 0;
            for (int i = pos ; i < fileName.length() && fileName.charAt(i)=='?'; i++, paddedVal++);
            String prefix = "" + rotationCount;
            while (paddedVal > prefix.length()) {
                prefix = "0" + prefix;
            }
            fileName = fileName.substring(0, pos) + prefix + fileName.substring(pos+paddedVal);
            rotationCount++;
        }
        file = new File(fileName);
        if ((!overwrite) && (file.exists()))
            throw new CodedException(8, MessageFormatter.endMessage(2145, "",
                    MessageFormatter.appendPart(1927, "", new StringBuilder(), fileName)));
        try {
            out = new BufferedOutputStream(new FileOutputStream(fileName));
        } catch (IOException ioe) {
            throw new CodedException(3, MessageFormatter.endMessage(3, "",
                    MessageFormatter.appendPart(-17, "", new StringBuilder(), fileName)));
        }
    }
}
