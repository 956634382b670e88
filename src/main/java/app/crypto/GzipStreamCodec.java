/*
 * Turns gzip-framed, zlib-framed or unframed input into output one chunk at a time, and separately
 * compresses bytes and a stream into an in-memory gzip stream. setInflating picks the engine, then
 * setMode allocates the buffers and either an InflaterWrapper or a CrcEngine, so both must run
 * before processInput; reset clears that setup again. processInput first gathers bytes in
 * inputBuffer until a whole gzip header has been parsed, or in pendingBuffer until two bytes
 * decide whether a zlib header is dropped. It then feeds the rest to the engine and leaves that
 * call's output in outputBuffer.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import common.util.math.bits.IntOps;
import strings.StringDecoder;

public class GzipStreamCodec {
    /**
     * Read by setMode when it creates the engine: true yields an InflaterWrapper, false a
     * CrcEngine; reset keeps this value.
     */
    public boolean inflating = true;
    public CrcEngine crcEngine = null;
    public InflaterWrapper inflater = null;
    /**
     * Non-null only while a gzip header is still being gathered; it keeps every input byte until
     * the header parses, and is then set to null.
     */
    public ByteStringBuilder inputBuffer = null;
    public ByteStringBuilder outputBuffer = null;
    /**
     * 64 KiB scratch array that the engine fills on each pass before the bytes are copied into
     * outputBuffer.
     */
    public byte[] buffer = null;
    /**
     * Holds the last mode setMode accepted; a rejected mode leaves it as it was.
     */
    public String mode = null;
    /**
     * Set by gzipToStream to the compressed result, and cleared by reset.
     */
    public InputStream resultStream = null;
    public boolean streamEnded = false;
    /**
     * Non-null until two bytes have arrived and the zlib-header decision has been made.
     */
    public ByteStringBuilder pendingBuffer = null;

    /**
     * Returns the codec to its unset state by nulling engines, buffers, mode, resultStream and
     * pendingBuffer; inflating and streamEnded keep their values, so setMode must run again before
     * processInput.
     */
    public void reset() {
        CrcEngine noEngine = null;
        String flag = "0";
        int step;
        if (Integer.parseInt("0") != 0) {
            step = 7;
        } else {
            this.crcEngine = noEngine;
            step = 12;
            flag = "0";
        }
        InflaterWrapper noInflater = null;
        if (step != 0) {
            this.inflater = noInflater;
            step = 0;
            flag = "0";
        } else {
            step += 14;
        }
        ByteStringBuilder noInput = null;
        if (Integer.parseInt(flag) != 0) {
            step += 7;
        } else {
            this.inputBuffer = noInput;
            step += 15;
            flag = "0";
        }
        ByteStringBuilder noOutput = null;
        if (step != 0) {
            this.outputBuffer = noOutput;
            step = 0;
            flag = "0";
        } else {
            step += 10;
        }
        byte[] noBuffer = null;
        int lastStep;
        if (Integer.parseInt(flag) != 0) {
            lastStep = step + 10;
        } else {
            this.buffer = noBuffer;
            lastStep = step + 2;
        }
        String noMode = null;
        if (lastStep != 0) {
            this.mode = noMode;
        }
        this.resultStream = null;
        this.pendingBuffer = null;
    }

    public boolean isInflating() {
        return this.inflating;
    }

    public void setInflating(boolean flag) {
        this.inflating = flag;
    }

    /**
     * Acts only when mode equals one of two accepted strings, and otherwise changes nothing; a
     * null mode throws NullPointerException from equals. Separate comparisons decide whether gzip
     * header stripping, zlib header detection or neither is set up, and the engine type comes from
     * inflating at this moment.
     */
    public void setMode(String mode) {
        if (mode.equals(StringDecoder.decode(1325, "")) || mode.equals(StringDecoder.decode(115, ""))) {
            ByteStringBuilder header;
            if (mode.equals(StringDecoder.decode(3, ""))) {
                header = new ByteStringBuilder();
            } else {
                header = null;
            }
            this.inputBuffer = header;
            ByteStringBuilder pending;
            if (mode.equals(StringDecoder.decode(513, ""))) {
                pending = new ByteStringBuilder();
            } else {
                pending = null;
            }
            this.pendingBuffer = pending;
            int step;
            byte[] bs;
            if (Integer.parseInt("0") != 0) {
                step = 6;
                bs = null;
            } else {
                // No engine pass writes more than 65536 bytes, so larger output takes several
                // passes of the loops in processInput.
                bs = new byte[65536];
                step = 2;
            }
            ByteStringBuilder output;
            if (step != 0) {
                this.buffer = bs;
                output = new ByteStringBuilder();
            } else {
                output = null;
            }
            this.outputBuffer = output;
            if (this.inflating) {
                this.inflater = new InflaterWrapper();
            } else {
                this.crcEngine = new CrcEngine();
            }
            this.mode = mode;
        }
    }

    /**
     * Feeds length bytes from offset to the engine and returns true once the output for them is in
     * outputBuffer. A false result means the bytes were only buffered because a header is not yet
     * complete and more input is needed. A malformed gzip header throws CodedException 102.
     */
    public boolean processInput(byte[] data, int offset, int length) {
        int dataLength;
        int dataOffset;
        // strip the gzip member header before inflating
        gzipHeader:
        {
            ByteStringBuilder header;
            if ((header = this.inputBuffer) != null) {
                String flag = "0";
                int step;
                if (Integer.parseInt("0") != 0) {
                    step = 4;
                } else {
                    // New bytes are appended to everything gathered so far, and parsing restarts
                    // at index 0 of that whole buffer on each call.
                    header.append(data, offset, offset + length);
                    step = 5;
                    flag = "0";
                }
                int pos;
                int nextStep;
                if (step != 0) {
                    pos = 0;
                    nextStep = 0;
                    flag = "0";
                } else {
                    nextStep = step + 4;
                    pos = 1;
                }
                byte[] collected;
                if (Integer.parseInt(flag) != 0) {
                    nextStep += 7;
                    collected = null;
                } else {
                    collected = this.inputBuffer.toByteArray();
                    nextStep += 7;
                }
                byte[] inputData;
                int magicLength;
                int start;
                if (nextStep != 0) {
                    inputData = collected;
                    magicLength = 3;
                    start = pos;
                } else {
                    start = 1;
                    magicLength = 1;
                    inputData = null;
                }
                // At least three bytes (ID1, ID2 and method) are needed; with fewer, false is
                // returned and the bytes stay buffered.
                if (start + magicLength > inputData.length) {
                    return false;
                }
                int pos2 = pos + 1;
                // The gzip magic 0x1f 0x8b must be followed by method 8 (deflate); any mismatch
                // falls through to the throw after these checks.
                if (inputData[pos] == 31) {
                    int pos3 = pos2 + 1;
                    if (inputData[pos2] == -117) {
                        int pos4 = pos3 + 1;
                        if (inputData[pos3] == 8) {
                            // The fixed header is 10 bytes: pos4 is 3, so 3 + 7 > length returns
                            // false whenever fewer than 10 bytes are present.
                            if (pos4 + 7 > inputData.length) {
                                return false;
                            }
                            int pos5 = pos4 + 1;
                            byte flags;
                            // The reserved flag bits 0xe0 must be clear, otherwise the throw just
                            // below is reached.
                            if (((flags = inputData[pos4]) & 0xe0) == 0) {
                                // Moves the cursor past the 4-byte mtime, the extra-flags byte and
                                // the OS byte, so for a header at index 0 the cursor becomes 10.
                                int cursor = IntOps.sum(pos5, 4, 1, 1);
                                // FEXTRA: a two-byte little-endian length is followed by that many
                                // bytes, and all of them must be present before parsing goes on.
                                if ((flags & 4) != 0) {
                                    if (cursor + 2 > inputData.length) {
                                        return false;
                                    }
                                    int lowIndex = cursor;
                                    cursor = lowIndex + 1;
                                    int lowRaw;
                                    if ((lowRaw = inputData[lowIndex] & 0xff) == -1) {
                                        throw new CodedException(102, StringDecoder.decodeMessage("", 29));
                                    }
                                    int lowMask = 255;
                                    int lowStep;
                                    int xlen_lo;
                                    if (Integer.parseInt("0") != 0) {
                                        lowStep = 5;
                                        xlen_lo = 1;
                                    } else {
                                        xlen_lo = lowRaw & lowMask;
                                        lowStep = 14;
                                    }
                                    int highRaw;
                                    if (lowStep != 0) {
                                        int highIndex = cursor;
                                        cursor = highIndex + 1;
                                        highRaw = inputData[highIndex] & 0xff;
                                    } else {
                                        highRaw = 0;
                                    }
                                    if (highRaw == -1) {
                                        throw new CodedException(102, StringDecoder.decodeMessage("", 6));
                                    }
                                    int highMask = 255;
                                    String lengthFlag = "0";
                                    int highStep;
                                    int xlen_hi;
                                    if (Integer.parseInt("0") != 0) {
                                        highStep = 14;
                                        xlen_hi = 1;
                                    } else {
                                        xlen_hi = highRaw & highMask;
                                        highStep = 5;
                                        lengthFlag = "0";
                                    }
                                    int shift;
                                    if (highStep != 0) {
                                        shift = 8;
                                        lengthFlag = "0";
                                    } else {
                                        xlen_lo = 1;
                                        xlen_hi = 1;
                                        shift = 0;
                                    }
                                    int extra_len;
                                    if (Integer.parseInt(lengthFlag) != 0) {
                                        extra_len = 1;
                                    } else {
                                        // Example: length bytes 0x06 0x00 give 6 + (0 << 8) = 6,
                                        // and 0x00 0x01 give 0 + (1 << 8) = 256.
                                        extra_len = xlen_lo + (xlen_hi << shift);
                                    }
                                    if (cursor + extra_len > inputData.length) {
                                        return false;
                                    }
                                    // Moves the cursor by extra_len so it lands just past the
                                    // extra field.
                                    for (int i = 0; i < extra_len; i++) {
                                        cursor++;
                                    }
                                }
                                // FNAME: skips up to and including the zero terminator. If no zero
                                // is found, or the terminator is the last byte gathered, cursor
                                // reaches length and false is returned, so at least one byte after
                                // the field must have arrived.
                                if ((flags & 8) != 0) {
                                    while (cursor < inputData.length) {
                                        int current = cursor;
                                        cursor = current + 1;
                                        if (inputData[current] == 0) {
                                            break;
                                        }
                                    }
                                    if (cursor >= inputData.length) {
                                        return false;
                                    }
                                }
                                // FCOMMENT is skipped with the same zero-terminator rule as the
                                // name.
                                if ((flags & 0x10) != 0) {
                                    while (cursor < inputData.length) {
                                        int current = cursor;
                                        cursor = current + 1;
                                        if (inputData[current] == 0) {
                                            break;
                                        }
                                    }
                                    if (cursor >= inputData.length) {
                                        return false;
                                    }
                                }
                                // FHCRC: the two-byte header CRC is skipped without being checked.
                                if ((flags & 2) != 0) {
                                    if (cursor + 2 > inputData.length) {
                                        return false;
                                    }
                                    cursor = cursor + 1 + 1;
                                }
                                // What follows the header becomes this call's input, with offset
                                // rebased to 0.
                                data = ByteUtils.slice(inputData, cursor, inputData.length - cursor);
                                int sliceStep;
                                if (Integer.parseInt("0") != 0) {
                                    dataLength = 1;
                                    data = null;
                                    sliceStep = 12;
                                } else {
                                    dataLength = data.length;
                                    sliceStep = 14;
                                }
                                if (sliceStep != 0) {
                                    dataOffset = 0;
                                } else {
                                    dataLength = 1;
                                    dataOffset = 1;
                                }
                                // Clearing both buffers makes later calls skip header parsing and
                                // zlib detection and pass input straight to the engine.
                                this.inputBuffer = null;
                                this.pendingBuffer = null;
                                break gzipHeader;
                            }
                            throw new CodedException(102, StringDecoder.decodeMessage("", 89));
                        }
                    }
                }
                // Reached when the magic bytes or the compression method do not match.
                throw new CodedException(102, StringDecoder.decodeMessage("", -107));
            }
            // When no gzip header is pending, the caller's slice is used unchanged.
            dataLength = length;
            dataOffset = offset;
        }
        ByteStringBuilder pending;
        if ((pending = this.pendingBuffer) != null) {
            if (Integer.parseInt("0") == 0) {
                pending.append(data, dataOffset, dataOffset + dataLength);
            }
            ByteStringBuilder collectedPending;
            // With fewer than two bytes gathered, the decision cannot be made yet, so the bytes
            // stay buffered and false is returned.
            if ((collectedPending = this.pendingBuffer).length < 2) {
                return false;
            }
            String flag = "0";
            int step;
            byte first;
            int mask;
            if (Integer.parseInt("0") != 0) {
                step = 6;
                first = 0;
                mask = 256;
            } else {
                first = collectedPending.byteAt(0);
                mask = 255;
                step = 14;
                flag = "0";
            }
            int cmf;
            GzipStreamCodec self;
            if (step != 0) {
                cmf = first & mask;
                flag = "0";
                self = this;
            } else {
                self = null;
                cmf = 1;
            }
            // Example: a buffer starting 0x78 0x9c has cmf 120 and flg 156, so both header bytes
            // are dropped; a buffer starting 0x1f 0x8b does not match and is passed through whole.
            int flg = (Integer.parseInt(flag) != 0 ? (byte) 0 : self.pendingBuffer.byteAt(1)) & 0xff;
            // drop a zlib header when one is present
            if (cmf == 120 && (flg == 1 || flg == 94 || flg == 156 || flg == 218)) {
                data = this.pendingBuffer.subArrayFrom(2);
            } else {
                data = this.pendingBuffer.toByteArray();
            }
            dataLength = data.length;
            dataOffset = 0;
            // Once the decision has been made, the buffer is dropped so later calls use their
            // input directly.
            this.pendingBuffer = null;
        }
        // Cleared on every call, so outputBuffer holds only this call's output, and the caller
        // must consume it before calling again.
        this.outputBuffer.clear();
        if (this.inflating) {
            this.inflater.inflater.setInput(data, dataOffset, dataLength);
            InflaterWrapper current;
            // Passes repeat while the inflater has not finished and the wrapper's lastResult is
            // positive, each appending count bytes from buffer to outputBuffer.
            do {
                InflaterWrapper wrapper = this.inflater;
                byte[] target;
                if (Integer.parseInt("0") != 0) {
                    target = null;
                } else {
                    target = this.buffer;
                }
                int capacity = this.buffer.length;
                String flag = "0";
                int start = 0;
                int step;
                GzipStreamCodec self;
                int count;
                if (Integer.parseInt("0") != 0) {
                    step = 12;
                    self = null;
                    count = 1;
                } else {
                    count = wrapper.inflate(target, start, capacity);
                    step = 15;
                    flag = "0";
                    self = this;
                }
                ByteStringBuilder out;
                byte[] chunk;
                if (step != 0) {
                    out = self.outputBuffer;
                    chunk = this.buffer;
                    flag = "0";
                } else {
                    out = null;
                    chunk = null;
                }
                if (Integer.parseInt(flag) == 0) {
                    out.append(chunk, 0, count);
                }
            } while ((!(current = this.inflater).inflater.finished() && current.lastResult != 0 ? current.lastResult : 0) > 0);
        } else {
            // When not inflating, the CrcEngine takes the same slice and its output is gathered in
            // the same way.
            this.crcEngine.setInput(data, dataOffset, dataLength);
            // Passes repeat until the engine reports it is finished or its bitReader has no input
            // left.
            do {
                CrcEngine engine = this.crcEngine;
                String flag = "0";
                int step;
                byte[] target;
                if (Integer.parseInt("0") != 0) {
                    step = 13;
                    target = null;
                } else {
                    target = this.buffer;
                    step = 14;
                    flag = "0";
                }
                int start = 0;
                int capacity;
                String readFlag;
                if (step != 0) {
                    capacity = this.buffer.length;
                    step = 0;
                    readFlag = "0";
                } else {
                    step += 8;
                    start = 1;
                    capacity = 1;
                    readFlag = flag;
                }
                int count;
                GzipStreamCodec self;
                int readStep;
                if (Integer.parseInt(readFlag) != 0) {
                    readStep = step + 12;
                    count = 1;
                    self = null;
                } else {
                    count = engine.readOutput(target, start, capacity);
                    readStep = step + 3;
                    readFlag = "0";
                    self = this;
                }
                ByteStringBuilder out;
                byte[] chunk;
                if (readStep != 0) {
                    out = self.outputBuffer;
                    chunk = this.buffer;
                    readFlag = "0";
                } else {
                    out = null;
                    chunk = null;
                }
                if (Integer.parseInt(readFlag) == 0) {
                    out.append(chunk, 0, count);
                }
            } while (!this.crcEngine.isFinished() && !this.crcEngine.bitReader.isExhausted());
        }
        // True is returned even when no output was produced, for example while the input has not
        // yet filled a block.
        return true;
    }

    /**
     * streamEnded is only stored and read through these accessors in this class.
     */
    public boolean isStreamEnded() {
        return this.streamEnded;
    }

    public void setStreamEnded(boolean ended) {
        this.streamEnded = ended;
    }

    /**
     * Compresses data, when it is non-empty, followed by the contents of stream, when it is
     * non-null, into one gzip member held in memory. The result is returned as a
     * ByteArrayInputStream and also kept in resultStream. resultStream is cleared first, so an
     * IOException leaves it null, and stream is not closed here.
     */
    public InputStream gzipToStream(byte[] data, InputStream stream) throws IOException {
        InputStream tempIs = null;
        ByteArrayOutputStream bytes;
        if (Integer.parseInt("0") != 0) {
            bytes = null;
        } else {
            this.resultStream = tempIs;
            bytes = new ByteArrayOutputStream();
        }
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        if (data != null && data.length > 0) {
            out.write(data, 0, data.length);
        }
        if (stream != null) {
            byte[] bs = new byte[4096];
            int bytesRead;
            // Copies 4096-byte chunks until read returns a count that is not positive.
            while ((bytesRead = stream.read(bs, 0, bs.length)) > 0) {
                out.write(bs, 0, bytesRead);
            }
        }
        // finish writes the gzip trailer, so it must run before the bytes are taken from the
        // ByteArrayOutputStream.
        out.finish();
        int step;
        GzipStreamCodec gzipStreamCodec;
        if (Integer.parseInt("0") != 0) {
            step = 6;
            gzipStreamCodec = null;
        } else {
            out.close();
            step = 12;
            gzipStreamCodec = this;
        }
        ByteArrayInputStream result;
        if (step != 0) {
            result = new ByteArrayInputStream(bytes.toByteArray());
        } else {
            result = null;
        }
        gzipStreamCodec.resultStream = result;
        return this.resultStream;
    }
}
