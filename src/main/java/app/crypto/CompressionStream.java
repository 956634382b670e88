/*
 * Runs data through a codec chosen by mode in both directions. processInput pushes pendingInput
 * through an engine into a shared BufferInputStream and reads decoded chunks back out to setIv.
 * finishOutput writes pendingInput through createSink into memory and passes the bytes to setKey.
 * Callers fill pendingInput before either call, and each call clears it.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressionStream extends StreamSession {
  /**
   * This field is static and shared by every instance, and mode also starts at 0, so a new stream
   * takes the defaultMode branch in createSource and createSink.
   */
  public static int defaultMode = 0;
  public int mode = 0;
  public byte[] pendingInput = null;
  public KeySink listener = null;
  public ByteArrayOutputStream collectBuffer = null;
  public OutputStream sink = null;
  public BufferInputStream state = null;
  public DecodingInputStream source = null;
  public boolean collecting = false;
  public ByteStringBuilder collector = new ByteStringBuilder();
  public ByteChunker engine;
  public int level2 = 4;
  public boolean flagEnabled = false;

  public CompressionStream(Object listener, Object owner) {
    super(owner);
    if (listener instanceof KeySink) {
      this.listener = (KeySink)listener;
     }
    }

  public void processInput() throws CodedException {
    try {
    if (this.state == null) {
        this.state = new BufferInputStream();
  }
  // The engine is built only once per stream, so changing mode after the first call no longer
  // changes it.
  if (this.engine == null) {
         if (2 == this.mode) {
          this.engine = new FrameDecoder();
      } else if (1 == this.mode) {
            this.engine = new StateResetFilter();
         } else {
            this.engine = new ByteChunker();
            }
           }
          // When the engine still expects bytes, it takes them from the front of pendingInput. If
          // it still expects more, all of the input went to it and nothing is buffered; otherwise
          // the bytes from the returned offset are appended.
          if (!(this.engine.pending == 0)) {
          int offset = this.engine.drain(this.pendingInput, 0, this.pendingInput.length);
            if (!(this.engine.pending == 0)) {
       this.pendingInput = null;
      return;
     }
    this.state.buffer.append(this.pendingInput, offset, this.pendingInput.length);
   this.pendingInput = null;
}
     if (this.pendingInput != null && this.pendingInput.length > 0) {
      this.state.buffer.append(this.pendingInput);
  this.pendingInput = null;
       }
    // The source is created on first use and then reused, so every later call reads from the same
    // BufferInputStream that the appends above fill.
    if (this.source == null) {
            this.source = createSource(this.state);
            this.source.finished = true;
         this.source.stopOnEmpty = true;
         }
        // Each read lands in a 1 MiB scratch array and is then copied to an array of exactly len
        // bytes before it is passed on.
        byte[] tmp = new byte[1048576];
          while (this.source.available() > 0) {
            int len = this.source.read(tmp, 0, tmp.length);
            if (len <= 0) {
                   break;
   }
  if (tmp.length > 0 && len > 0) {
  byte[] data = new byte[len];
          System.arraycopy(tmp, 0, data, 0, len);
         if (this.collecting) {
        this.collector.append(data);
                }
           if (this.listener != null) {
        this.listener.setIv(data);
                   }
                 }
               }
   // Bytes before position are removed and position is reset to -1, so only unread data stays; for
   // a 100-byte buffer with position 60, 40 bytes remain.
   if (this.state.position >= 0 && this.state.buffer.length > 0) {
        this.state.buffer.removeRange(0, this.state.position);
   this.state.position = -1;
  }
   } catch (IOException err) {
     throw new CodedException(err);
       }
    }

    @Override
    public void onError(int code, String message) {
        if (null != listener) {
           listener.reportError(code, message);
         }
}

  /**
   * collecting stays true only while finishOutput(true) runs, so its output also lands in
   * collector; the finally block clears it even when that call throws.
   */
  public void processAll() {
       try {
      this.collecting = true;
         this.collector.resizeToCapacity();
 finishOutput(true);
       } finally {
      this.collecting = false;
    }
    }

  /**
   * With close false, the sink stays open and the buffer is reset, so each call emits only new
   * bytes. With close true, the sink is flushed and closed before the buffer is read, and both are
   * dropped so the next call starts a new stream.
   */
  public void finishOutput(boolean close) throws CodedException {
    try {
            if (this.sink == null) {
          if (this.collectBuffer == null) {
              this.collectBuffer = new ByteArrayOutputStream();
       }
       this.sink = createSink(this.collectBuffer);
            }
            if (this.pendingInput != null && this.pendingInput.length > 0) {
                  this.sink.write(this.pendingInput, 0, this.pendingInput.length);
                  this.pendingInput = null;
         }
          if (close) {
        this.sink.flush();
                    this.sink.close();
                    this.sink = null;
                }
              byte[] out = this.collectBuffer.toByteArray();
           emitOutput(out);
                if (close) {
                  this.collectBuffer = null;
           } else {
       this.collectBuffer.reset();
                }
              } catch (IOException err) {
             throw new CodedException(err);
                }
        }

   /**
    * Returns null when mode matches no branch; flagEnabled is copied to ownsSource, and an
    * IOException is rethrown wrapped in CodedException.
    */
   public final DecodingInputStream createSource(InputStream input) {
      DecodingInputStream out = null;
           try {
       if (this.mode == 2) {
             out = new VerifyingInputStream(input);
      } else if (this.mode == 1) {
              ZlibInputStream zlib = new ZlibInputStream(input, false);
                out = zlib;
                zlib.headerRead = true;
          } else if (this.mode == defaultMode) {
           out = new DecodingInputStream(input);
        }
        if (out != null) {
      boolean boo = this.flagEnabled;
                out.ownsSource = boo;
          }
            return out;
               } catch (IOException err) {
            throw new CodedException(err);
      }
    }

  /**
   * Returns null for an unknown mode; level2 applies only when the coder is an LzEncoder.
   */
  public final OutputStream createSink(OutputStream output) {
       CipherOutputStream out = null;
          if (this.mode == 2) {
            out = new GzipOutputStream(output);
        } else if (this.mode == 1) {
         out = new ZlibOutputStream(output);
     } else if (this.mode == defaultMode) {
             out = new CipherOutputStream(output);
            }
            if (out != null) {
            boolean vaf = this.flagEnabled;
            if (null != out.outputBuffer) {
              BufferedOutput ros = out.outputBuffer;
           ros.closed = vaf;
          }
           int level = this.level2;
      if (out.cipherStream.coder instanceof LzEncoder) {
               ReadBuffer clb = out.cipherStream.coder;
            ((LzEncoder) clb).setLevel(level);
            }
       }
          return out;
    }

      public final void emitOutput(byte[] data) {
        if (data != null && data.length > 0) {
   boolean collecting2 = this.collecting;
          if (collecting2) {
            this.collector.append(data);
         }
         collecting2 = this.listener != null;
          if (collecting2) {
              this.listener.setKey(data);
            }
        }
    }
}
