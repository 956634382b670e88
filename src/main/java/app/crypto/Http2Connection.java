/*
 * Parses a byte stream into frames for one stream and keeps that stream's state and flow-control
 * windows in step with them. receiveBytes buffers incoming bytes in inputBuffer. It cuts out each
 * complete frame, which is a 9-byte header plus a payload, and dispatches on the type byte. Some
 * frame types are handled inline and the rest go to the receive* helpers. Those helpers pass
 * header entries and flags to the shared writer, or send replies through it. The integer state (0
 * to 6) and goAwayReceived are shared by the receive and send paths and decide which frames are
 * accepted. The *Name methods turn numeric codes into text for messages.
 */
package app.crypto;

import java.util.Vector;

import lib.text.format.join.MessageJoiner;
import text.TextDecoder;

public class Http2Connection {
  /**
   * Shared session that gets decoded entries, settings values and every outgoing serialized frame;
   * the constructor dereferences it, so it must be non-null.
   */
  public EncoderSession writer = null;
  /**
   * Set instead of changing state when a frame that would close the stream arrives while state is
   * already 6; most checks then reject further frames.
   */
  public boolean goAwayReceived = false;
  /**
   * Stream state code, 0 to 6, with display text from stateName; each frame handler and send
   * method checks it before acting.
   */
  public int state = 0;
  /**
   * Stream id stamped on outgoing HEADERS and stop frames and compared against GOAWAY and
   * window-update frames.
   */
  public int streamId = 1;
  public int streamWindow = 0;
  public int connectionWindow = 0;
  /**
   * StringPair entries added by sendHeaders; entries from earlier calls stay in the list.
   */
  public Vector headers = new Vector();
  /**
   * Holds bytes of a frame that is not yet complete between calls to receiveBytes.
   */
  public ByteStringBuilder inputBuffer = new ByteStringBuilder();

  /**
   * Seeds connectionWindow from writer.maxSize and streamWindow from writer.dictSize, so flow
   * control starts from the writer's current values.
   */
  public Http2Connection(EncoderSession aWriter)
  {
    writer = aWriter;
    connectionWindow = writer.maxSize;
    streamWindow = writer.dictSize;
  }

  /**
   * Handles any number of whole frames per call and leaves a trailing partial frame buffered; a
   * size of zero or less does nothing.
   */
  public void receiveBytes(byte aData[], int aSize)
  {
    if (aSize > 0) {
      // An empty buffer is overwritten rather than appended to, which drops any stale backing
      // content.
      if (inputBuffer.length == 0) {
        inputBuffer.assign(aData, 0, aSize);
      } else {
        inputBuffer.append(aData, 0, aSize);
      }
      for (;;) {
        // every frame starts with a 9-byte header; its first 3 bytes hold the payload length
        if (inputBuffer.length < 9) {
          break;
        }
        byte header[] = inputBuffer.subArray(0, 9);
        // Example: a payload length of 10 needs at least 19 buffered bytes before the frame is
        // taken; with fewer, the loop stops and waits for more input.
        int length = ByteUtils.readUnsigned(header, 0, 3);
        if (length > (inputBuffer.length - 9)) {
          break;
        }
        // The byte is signed, so a type of 128 or above turns negative and matches no case; such a
        // frame is consumed and dropped.
        int frameType = header[3];
        byte frame[] = inputBuffer.subArray(0, 9 + length);
        // The frame is removed before it is handled, so if a handler throws, the bad frame is
        // already gone and the bytes after it remain buffered for the next call.
        inputBuffer.removeRange(0, 9 + length);
        writer.setMeta(new StringBuilder().append(TextDecoder.decode(567, "")).append(frameTypeName(frameType)).append("").append(frameType).append(TextDecoder.decode(1035, "")).toString(), TextDecoder.decode(4, ""));
        switch (frameType) {
        case 0:
          SecureRecord dataFrame = new SecureRecord();
          dataFrame.deserialize(frame);
          if (dataFrame.streamId == 0) {
            throw new CodedException(1, TextDecoder.decode(6, ""));
          }
          if (state != 1 && state != 5 || state == 6 && goAwayReceived == true) {
            throw new CodedException(1, TextDecoder.decode(-82, ""));
          }
          // Payload goes to the writer under option 2; the end flag is reported separately as
          // option 3.
          writer.setOption(2, dataFrame.data);
          if (dataFrame.isFlagged()) {
            writer.setOption(3, "");
          }
          // Both the connection window and writer.sequence shrink by the payload length. Once
          // either falls to half of writer.maxSize or less, a window update tops it back up to
          // maxSize. Example: maxSize 100, window 100, a 60-byte frame leaves 40, which is at most
          // 50, so an increment of 60 is sent and the window returns to 100.
          if (dataFrame.length > 0) {
            connectionWindow -= dataFrame.length;
            writer.sequence -= dataFrame.length;
            if (connectionWindow <= writer.maxSize / 2) {
              BitStringValue windowUpdateFrame = new BitStringValue();
              windowUpdateFrame.windowIncrement = writer.maxSize - connectionWindow;
              windowUpdateFrame.streamId = dataFrame.streamId;
              // writeFrame throws in state 2 or 6, so a refill needed in those states aborts this
              // call before the state update below.
              writeFrame(windowUpdateFrame);
              connectionWindow = writer.maxSize;
            }
            if (writer.sequence <= writer.maxSize / 2) {
              BitStringValue windowUpdateFrame = new BitStringValue();
              windowUpdateFrame.windowIncrement = writer.maxSize - writer.sequence;
              writeFrame(windowUpdateFrame);
              writer.sequence = writer.maxSize;
            }
          }
          // End flag: state 1 moves to 4; in state 6 goAwayReceived is set instead.
          if (dataFrame.isFlagged()) {
            if (state == 1) {
              state = 4;
            } else if (state == 6) {
              goAwayReceived = true;
            }
          }
          break;
        case 1:
          EntryTable headersFrame = new EntryTable(this);
          headersFrame.deserialize(frame);
          if (headersFrame.streamId == 0) {
            throw new CodedException(1, TextDecoder.unmask("", 126));
          }
          // Accepted header entries are forwarded one at a time as two-element vectors (name,
          // value) under option 0. Flag bit 4 is reported as option 1 and the end flag as option
          // 3.
          if (state != 2 && state != 4 && (state != 6 || goAwayReceived != true)) {
            Vector list = headersFrame.entries;
            for (int i = 0; i < list.size(); i++) {
              Vector optionValue = new Vector();
              optionValue.add(((StringPair) list.get(i)).first);
              optionValue.add(((StringPair) list.get(i)).second);
              writer.setOption(0, optionValue);
            }
            if ((headersFrame.flags & 4) == 4) {
              writer.setOption(1, "");
            }
            if (headersFrame.isFlagSet()) {
              writer.setOption(3, "");
            }
            // Opening transitions come first (0 to 1, 3 to 5), so a frame that opens and ends at
            // once goes 0 to 1 to 4.
            if (state == 0) {
              state = 1;
            } else if (state == 3) {
              state = 5;
            }
            if (headersFrame.isFlagSet()) {
              if (state == 1) {
                state = 4;
              } else if (state == 6) {
                goAwayReceived = true;
              }
            }
          } else {
            throw new CodedException(1, MessageJoiner.seal("", 140, new StringBuilder().append(TextDecoder.unmask("", 39)).append(stateName(state))));
          }
          break;
        case 2:
          // Beyond rejecting stream 0, a priority frame is parsed and then ignored.
          PriorityFrame priorityFrame = new PriorityFrame();
          priorityFrame.deserialize(frame);
          if (priorityFrame.streamId == 0) {
            throw new CodedException(1, TextDecoder.decode(47, ""));
          }
          break;
        case 3:
          SequencedPacket rstStreamFrame = new SequencedPacket();
          rstStreamFrame.deserialize(frame);
          if (rstStreamFrame.streamId == 0) {
            throw new CodedException(1, TextDecoder.decode(109, ""));
          }
          if (state == 0 || state == 6 && goAwayReceived == true) {
            throw new CodedException(1, MessageJoiner.finish(108, "", new StringBuilder().append(TextDecoder.decode(-46, "")).append(stateName(state))));
          }
          // States 1 to 5 move to 6 before the error code is checked, so a reset with a nonzero
          // code changes the state and then still throws, with code 162.
          if (state == 2 || state == 3 || state == 5 || state == 4 || state == 1) {
            state = 6;
          } else if (state == 6) {
            goAwayReceived = true;
          }
          if (rstStreamFrame.errorCode != 0) {
            throw new CodedException(162, TextDecoder.decode(179, "") + settingName(rstStreamFrame.errorCode) + TextDecoder.decode(1071, "") + errorCodeName(rstStreamFrame.errorCode) + "");
          }
          break;
        case 4:
          VersionedMessage settingsFrame = new VersionedMessage();
          settingsFrame.deserialize(frame);
          if (state != 0 && state != 2 && state != 3 && state != 4 && (state != 6 || goAwayReceived != true)) {
            // Flag bit 1 marks an acknowledgement, which must have an empty payload (otherwise
            // code 6) and gets no reply.
            if ((settingsFrame.flags & 1) == 1) {
              if (settingsFrame.length != 0) {
                throw new CodedException(6, MessageJoiner.finish(-30, "", new StringBuilder().append(TextDecoder.decode(70, "")).append(settingsFrame.length)));
              }
            } else {
              // A value of -1 means the setting was absent from the frame; each present one is
              // copied into a writer field and reported through setMeta.
              if (settingsFrame.headerTableSize != -1) {
                writer.windowSize = settingsFrame.headerTableSize;
                writer.setMeta(new StringBuilder().append(TextDecoder.decode(1209, "")).append(settingsFrame.headerTableSize).append("").toString(), TextDecoder.decode(-9, ""));
              }
              if (settingsFrame.enablePush != -1) {
                writer.pushEnabled = settingsFrame.enablePush;
                writer.setMeta(new StringBuilder().append(TextDecoder.decode(-84, "")).append(settingsFrame.enablePush).append("").toString(), TextDecoder.decode(4, ""));
              }
              if (settingsFrame.maxConcurrentStreams != -1) {
                writer.position = settingsFrame.maxConcurrentStreams;
                writer.setMeta(new StringBuilder().append(TextDecoder.decode(61, "")).append(settingsFrame.maxConcurrentStreams).append("").toString(), TextDecoder.decode(357, ""));
              }
              if (settingsFrame.initialWindowSize != -1) {
                writer.dictSize = settingsFrame.initialWindowSize;
                writer.setMeta(new StringBuilder().append(TextDecoder.decode(3, "")).append(settingsFrame.initialWindowSize).append("").toString(), TextDecoder.decode(146, ""));
              }
              if (settingsFrame.maxFrameSize != -1) {
                writer.bufferSize = settingsFrame.maxFrameSize;
                writer.setMeta(new StringBuilder().append(TextDecoder.decode(3, "")).append(settingsFrame.maxFrameSize).append("").toString(), TextDecoder.decode(164, ""));
              }
              if (settingsFrame.maxHeaderListSize != -1) {
                writer.setLevel(settingsFrame.maxHeaderListSize);
                writer.setMeta(new StringBuilder().append(TextDecoder.decode(135, "")).append(settingsFrame.maxHeaderListSize).append("").toString(), TextDecoder.decode(-35, ""));
              }
              // Every non-acknowledgement settings frame that passes the state check is answered
              // with an empty frame carrying only flag bit 1.
              VersionedMessage settingsAckFrame = new VersionedMessage();
              settingsAckFrame.flags |= 1;
              writer.write(settingsAckFrame.serialize());
            }
          } else {
            throw new CodedException(1, MessageJoiner.finish(1215, "", new StringBuilder().append(TextDecoder.decode(55, "")).append(stateName(state))));
          }
          break;
        case 5:
          ChunkReader2 pushPromiseFrame = new ChunkReader2(this);
          pushPromiseFrame.deserialize(frame);
          receivePushPromise(pushPromiseFrame);
          break;
        case 6:
          CompressedBlob pingFrame = new CompressedBlob();
          pingFrame.deserialize(frame);
          receivePing(pingFrame);
          break;
        case 7:
          ChunkReader goAwayFrame = new ChunkReader();
          goAwayFrame.deserialize(frame);
          receiveGoAway(goAwayFrame);
          break;
        case 8:
          BitStringValue winUpdFrame = new BitStringValue();
          winUpdFrame.deserialize(frame);
          receiveWindowUpdate(winUpdFrame);
          break;
        case 9:
          ContinuationFrame headersContFrame = new ContinuationFrame(this);
          headersContFrame.deserialize(frame);
          receiveContinuation(headersContFrame);
          break;
        }
      }
    }
  }

  /**
   * aHeaders is a flat list of alternating name and value strings, so its size must be even; an
   * odd size throws code 1 and no frame is sent.
   */
  public void sendHeaders(Vector aHeaders, boolean aFinished)
  {
    boolean hasPseudoheader = false;
    if ((aHeaders.size() % 2) == 0) {
      if (state == 3 || state == 5 || state == 6) {
        throw new CodedException(1, MessageJoiner.finish(88, "", new StringBuilder().append(TextDecoder.decode(957, "")).append(stateName(state))));
      }
      // A pair is dropped when its name matches any EntryTable.labels entry, ignoring case, or
      // when the extra name/value test inside the inner loop holds. That test runs only while
      // labels is non-empty. Kept pairs are added to the headers field.
      for (int i = 0; i < aHeaders.size(); i += 2) {
        hasPseudoheader = false;
        String key = (String) aHeaders.get(i);
        String val = (String) aHeaders.get(i + 1);
        for (int j = 0; j < EntryTable.labels.length; j++) {
          if (key.equalsIgnoreCase(EntryTable.labels[j])) {
            hasPseudoheader = true;
            break;
          }
          if (key.equalsIgnoreCase(TextDecoder.decode(123, "")) == true && val.equalsIgnoreCase(TextDecoder.decode(47, "")) == false) {
            hasPseudoheader = true;
            break;
          }
        }
        if (hasPseudoheader == false) {
          headers.add(new StringPair((String) aHeaders.get(i), (String) aHeaders.get(i + 1)));
        }
      }
      // The frame is built with a reference to this connection and is given no entries here. It
      // always carries flag bit 4, and bit 1 only when aFinished is set.
      EntryTable frame = new EntryTable(this);
      frame.useHuffman = true;
      frame.flags |= 4;
      if (aFinished) {
        frame.flags |= 1;
      }
      frame.streamId = streamId;
      writer.write(frame.serialize());
      writer.setMeta(TextDecoder.decode(2009, ""), TextDecoder.decode(102, ""));
      // With a writer log level of 1 or more, every entry in headers is passed to setProperty,
      // including entries from earlier calls, with its first part lower-cased.
      if (writer.stream.logLevel >= 1) {
        for (int i = 0; i < headers.size(); i++) {
          String key = ((StringPair) headers.get(i)).first.toLowerCase();
          String origKey = ((StringPair) headers.get(i)).second;
          writer.setProperty(new StringBuilder().append(key).append("").append(origKey).toString(), TextDecoder.decode(114, ""));
        }
      }
      // The open transition runs before the finished check, so a finished send from state 0 goes 0
      // to 1 to 5, and from state 2 goes 2 to 4 to 6.
      if (state == 0) {
        state = 1;
      } else if (state == 2) {
        state = 4;
      }
      if (frame.isFlagSet()) {
        if (state == 1) {
          state = 5;
        } else if (state == 4) {
          state = 6;
        }
      }
    } else {
      throw new CodedException(1, MessageJoiner.finish(4, "", new StringBuilder().append(TextDecoder.decode(5, "")).append(aHeaders.size())));
    }
  }

  /**
   * Used for window updates from receiveBytes; serializes straight to the writer except in states
   * 2 and 6, where it throws code 1.
   */
  public void writeFrame(BitStringValue aFrame)
  {
    if (state != 2 && state != 6) {
      writer.write(aFrame.serialize());
    } else {
      throw new CodedException(1, TextDecoder.decode(5, "") + stateName(state) + TextDecoder.decode(91, ""));
    }
  }

  /**
   * Text for a state code 0 to 6, with one shared fallback for any other value; used only in
   * exception messages.
   */
  public final String stateName(int aCode)
  {
    String result;
    switch (aCode)
    {
      case 0:
        result = TextDecoder.unmask("", 117);
        break;
      case 1:
        result = TextDecoder.unmask("", 137);
        break;
      case 2:
        result = TextDecoder.unmask("", 165);
        break;
      case 3:
        result = TextDecoder.unmask("", -99);
        break;
      case 4:
        result = TextDecoder.unmask("", -2);
        break;
      case 5:
        result = TextDecoder.unmask("", 33);
        break;
      case 6:
        result = TextDecoder.unmask("", 42);
        break;
      default:
        result = TextDecoder.unmask("", 108);
        break;
    }
    return result;
  }

  /**
   * Text for error codes 1 to 13; any other code is shown in hex via ByteUtils.toHex, followed by
   * the same text as code 1.
   */
  public final String errorCodeName(int aCode)
  {
    String result;
    switch (aCode)
    {
      case 1:
        result = TextDecoder.unmask("", 6);
        break;
      case 2:
        result = TextDecoder.unmask("", 5);
        break;
      case 3:
        result = TextDecoder.unmask("", 4);
        break;
      case 4:
        result = TextDecoder.unmask("", 159);
        break;
      case 5:
        result = TextDecoder.unmask("", 609);
        break;
      case 6:
        result = TextDecoder.unmask("", 1599);
        break;
      case 7:
        result = TextDecoder.unmask("", 145);
        break;
      case 8:
        result = TextDecoder.unmask("", 12);
        break;
      case 9:
        result = TextDecoder.unmask("", -76);
        break;
      case 10:
        result = TextDecoder.unmask("", 2835);
        break;
      case 11:
        result = TextDecoder.unmask("", 3);
        break;
      case 12:
        result = TextDecoder.unmask("", -71);
        break;
      case 13:
        result = TextDecoder.unmask("", 1353);
        break;
      default:
        result = new StringBuilder().append(ByteUtils.toHex(aCode)).append(TextDecoder.unmask("", 6)).toString();
        break;
    }
    return result;
  }

  /**
   * Text for codes 1 to 13 with a fallback. receiveBytes and receiveGoAway also pass error codes
   * to it, so the same number is looked up in both tables.
   */
  public final String settingName(int aCode)
  {
    String result;
    switch (aCode) {
      case 1:
        result = TextDecoder.unmask("", 3477);
        break;
      case 2:
        result = TextDecoder.unmask("", 150);
        break;
      case 3:
        result = TextDecoder.unmask("", 3);
        break;
      case 4:
        result = TextDecoder.unmask("", -8);
        break;
      case 5:
        result = TextDecoder.unmask("", 5);
        break;
      case 6:
        result = TextDecoder.unmask("", 6);
        break;
      case 7:
        result = TextDecoder.unmask("", 825);
        break;
      case 8:
        result = TextDecoder.unmask("", 4);
        break;
      case 9:
        result = TextDecoder.unmask("", 6);
        break;
      case 10:
        result = TextDecoder.unmask("", 1881);
        break;
      case 11:
        result = TextDecoder.unmask("", 50);
        break;
      case 12:
        result = TextDecoder.unmask("", 58);
        break;
      case 13:
        result = TextDecoder.unmask("", 319);
        break;
      default:
        result = TextDecoder.unmask("", 183);
        break;
    }
    return result;
  }

  /**
   * Text for frame types 0 to 9, used in the setMeta call made for every frame read.
   */
  public final String frameTypeName(int aCode) {
    String result;
    switch (aCode) {
      case 0:
        result = TextDecoder.decode(2601, "");
        break;
      case 1:
        result = TextDecoder.decode(5, "");
        break;
      case 2:
        result = TextDecoder.decode(975, "");
        break;
      case 3:
        result = TextDecoder.decode(-9, "");
        break;
      case 4:
        result = TextDecoder.decode(12, "");
        break;
      case 5:
        result = TextDecoder.decode(81, "");
        break;
      case 6:
        result = TextDecoder.decode(1813, "");
        break;
      case 7:
        result = TextDecoder.decode(-94, "");
        break;
      case 8:
        result = TextDecoder.decode(18, "");
        break;
      case 9:
        result = TextDecoder.decode(3, "");
        break;
      default:
        result = TextDecoder.decode(-86, "");
        break;
    }
    return result;
  }

  /**
   * Sends a stop frame with error code 8 for this stream. States 1 to 5 move to 6 first; state 0
   * is left unchanged; calling it again in state 6 throws.
   */
  public final void cancelStream() {
    if (state != 6) {
      if (state == 1 ||
              state == 2 ||
              state == 3 ||
              state == 5 ||
              state == 4) {
        state = 6;
      }
      SequencedPacket stopFrame = new SequencedPacket();
      stopFrame.streamId = streamId;
      stopFrame.errorCode = 8;
      writer.write(stopFrame.serialize());
    } else {
      throw new CodedException(1, MessageJoiner.finish(2585, "", new StringBuilder().append(TextDecoder.decode(693, "")).append(stateName(state))));
    }
  }

  /**
   * Only allowed in states 0, 1 and 5 and while writer.pushEnabled is nonzero. State 0 moves to 3,
   * then the entries and flag bit 4 are forwarded the same way as for HEADERS.
   */
  public final void receivePushPromise(ChunkReader2 aPushPromiseFrame)
  {
    if (writer.pushEnabled == 0) {
      throw new CodedException(1, TextDecoder.unmask("", 23));
    }
    if (aPushPromiseFrame.streamId == 0) {
      throw new CodedException(1, TextDecoder.unmask("", -48));
    }
    if (state != 1 && state != 5 && state != 0) {
      throw new CodedException(1, MessageJoiner.seal("", 6, new StringBuilder().append(TextDecoder.unmask("", 127)).append(stateName(state))));
    }
    if (state == 0) {
      state = 3;
    }
    Vector list = aPushPromiseFrame.entries;
    for (int i = 0; i < list.size(); i++) {
      Vector optionValue = new Vector();
      optionValue.add(((StringPair) list.get(i)).first);
      optionValue.add(((StringPair) list.get(i)).second);
      writer.setOption(0, optionValue);
    }
    if ((aPushPromiseFrame.flags & 4) == 4) {
      writer.setOption(1, "");
    }
  }

  /**
   * Must be on stream 0 with an 8-byte payload, and a wrong length throws code 6. A frame without
   * flag bit 1 is echoed back with the same opaque data and bit 1 set; an acknowledged one is
   * ignored.
   */
  public final void receivePing(CompressedBlob aPingFrame) {
    if (aPingFrame.streamId != 0) {
      throw new CodedException(1, TextDecoder.decode(81, ""));
    }
    if (state == 2 || state == 3 || state == 4 || (state == 6 && goAwayReceived == true)) {
      throw new CodedException(1, MessageJoiner.finish(435, "", new StringBuilder().append(TextDecoder.decode(123, "")).append(stateName(state))));
    }
    if (aPingFrame.length != 8) {
      throw new CodedException(6, new StringBuilder().append(TextDecoder.decode(4, "")).append(aPingFrame.length).append(TextDecoder.decode(222, "")).append(8).append("").toString());
    }
    if ((aPingFrame.flags & 1) != 1) {
      CompressedBlob pingAckFrame = new CompressedBlob();
      pingAckFrame.flags |= 1;
      pingAckFrame.opaqueData = aPingFrame.opaqueData;
      writer.write(pingAckFrame.serialize());
    }
  }

  /**
   * A frame on a nonzero stream throws. Otherwise it is acted on only when lastStreamId equals
   * this streamId and is silently ignored for any other id.
   */
  public final void receiveGoAway(ChunkReader aGoAwayFrame) {
    if (aGoAwayFrame.streamId == 0) {
      if (aGoAwayFrame.lastStreamId == streamId) {
        if (state == 0 || state == 2 || state == 3 || state == 4 || (state == 6 && goAwayReceived == true)) {
          throw new CodedException(1, TextDecoder.decode(147, "") + stateName(state) + TextDecoder.decode(3, ""));
        }
        if (aGoAwayFrame.errorCode != 0) {
          String str;
          // Debug data, when present, is decoded as UTF-8; otherwise the error code's text from
          // settingName is used.
          if (aGoAwayFrame.debugData == null) {
            str = settingName(aGoAwayFrame.errorCode);
          } else {
            str = ByteUtils.decodeUtf8(aGoAwayFrame.debugData);
          }
          writer.setProperty(new StringBuilder().append(TextDecoder.decode(17, "")).append(errorCodeName(aGoAwayFrame.errorCode)).append("").append(str).append("").toString(), TextDecoder.decode(-54, ""));
        }
      }
    } else {
      throw new CodedException(1, TextDecoder.decode(3, ""));
    }
  }

  /**
   * Requires a 4-byte payload (otherwise code 6) and a nonzero increment. The increment is added
   * to streamWindow for this stream or to writer.sequenceLimit for stream 0; any other stream id
   * is ignored.
   */
  public final void receiveWindowUpdate(BitStringValue aWinUpdFrame) {
    if (state == 0 || (state == 6 && goAwayReceived == true)) {
      throw new CodedException(1, MessageJoiner.seal("", 5, new StringBuilder().append(TextDecoder.unmask("", -33)).append(stateName(state))));
    }
    if (aWinUpdFrame.length != 4) {
      throw new CodedException(6, MessageJoiner.seal("", 4, new StringBuilder().append(TextDecoder.unmask("", 4)).append(aWinUpdFrame.length).append(TextDecoder.unmask("", 27)).append(4)));
    }
    if (aWinUpdFrame.windowIncrement == 0) {
      throw new CodedException(1, TextDecoder.unmask("", 2835));
    }
    if (aWinUpdFrame.streamId == streamId) {
      streamWindow += aWinUpdFrame.windowIncrement;
    } else if (aWinUpdFrame.streamId == 0) {
      writer.sequenceLimit += aWinUpdFrame.windowIncrement;
    }
  }

  /**
   * Rejected on stream 0 and in states 0, 2, 3 and 4, or in 6 after goAwayReceived; otherwise
   * entries and flag bit 4 are forwarded as for HEADERS.
   */
  public final void receiveContinuation(ContinuationFrame aContinuationFrame) {
    if (aContinuationFrame.streamId != 0) {
      if (state == 0 || state == 2 || state == 3 || state == 4 || (state == 6 && goAwayReceived == true)) {
        throw new CodedException(1, MessageJoiner.finish(16, "", new StringBuilder().append(TextDecoder.decode(16, "")).append(stateName(state))));
      }
      Vector list = aContinuationFrame.entries;
      for (int i = 0; i < list.size(); i++) {
        Vector optionValue = new Vector();
        optionValue.add(((StringPair) list.get(i)).first);
        optionValue.add(((StringPair) list.get(i)).second);
        writer.setOption(0, optionValue);
      }
      if ((aContinuationFrame.flags & 4) == 4) {
        writer.setOption(1, "");
      }
    } else {
      throw new CodedException(1, TextDecoder.decode(13, ""));
    }
  }

  /** HPACK decoder state (RFC 7541 2.3.2): the dynamic table, newest first, its size and its limit. */
  public Vector decoderTable = new Vector();
  public int tableSize = 0;
  public int tableLimit = 4096;
}
