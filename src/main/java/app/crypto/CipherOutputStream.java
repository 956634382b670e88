/*
 * Encodes written bytes through an LzmaOutputStream into a BufferedOutput that wraps the target
 * stream. The writeHeader hook runs once, before the first data; close drains the coder, writes
 * the trailer hook, flushes, and may close the target.
 */
package app.crypto;

import java.io.IOException;
import java.io.OutputStream;

import text.Strings;

public class CipherOutputStream extends OutputStream {
  public LzmaOutputStream cipherStream=null;
  public BufferedOutput outputBuffer = null;
  public boolean headerWritten=false;
  public boolean closed=true;

  public CipherOutputStream(OutputStream os) {
    outputBuffer = new BufferedOutput(os);
    cipherStream=new LzmaOutputStream(outputBuffer);
    headerWritten=false;
    closed=false;
  }
  /**
   * Leaves both streams null, so they must be assigned before any write, flush or close.
   */
  public CipherOutputStream() {
    outputBuffer = null;
    cipherStream=null;
    closed=false;
  }

  public void writeHeader() throws IOException {}
  public void writeTrailer() throws IOException {}

  @Override
  public void write(int b) throws IOException {
    byte[] buf = new byte[1];
    buf[0] = (byte) b;
    write(buf, 0, 1);
  }

  @Override
  public void write(byte b[]) throws IOException {
    write(b, 0, b.length);
  }

  @Override
  public void write(byte b[],int off,int len) throws IOException {
    if (closed) throw new IOException(
        Strings.get(33, ""));
    if ( (off < 0) || (off + len > b.length))
        throw new ArrayIndexOutOfBoundsException(Strings.get(2091, ""));
    // The header goes out exactly once, ahead of the first data.
    if (!headerWritten) {
      writeHeader();
      headerWritten = true;
    }
    cipherStream.writeRange(b, off, len);
  }

  @Override
  public void close() throws IOException {
    if (closed) return;
    // Closing a stream that never received data still writes the header.
    if (!headerWritten) {
      writeHeader();
    }
    // Finish encoding the remaining input
    cipherStream.coder.state = 1;
    while (!(cipherStream.coder.state == 2 && cipherStream.coder.source.isEmpty())) {
      cipherStream.fillBuffer();
    }
    cipherStream.out.flush();
    writeTrailer();
    outputBuffer.flush();

    outputBuffer.write(null, 0, 0);
    if (outputBuffer.out != null && outputBuffer.closed)
      outputBuffer.out.close();
    closed = true;
  }

  @Override
  public void flush() throws IOException {
    if (closed) throw new IOException(
        Strings.get("", 295));
    cipherStream.finish();
    outputBuffer.flush();
  }

  /**
   * Skips the coder and writes the byte straight to the output buffer.
   */
  public void writeByte(int di) throws IOException {
    outputBuffer.writeByte(di);
  }

  public void writeInt(int v) throws IOException {
    cipherStream.writeInt(v);
  }
}
