/*
 * Decodes a BER sequence (tag 48) holding an identifier element followed by an optional body whose
 * decoder is chosen by the identifier's OID. Encoding writes the identifier, then the body only
 * when its lengthEnabled flag is set. Both constructors set up the same state. Decoding can
 * resume: it returns the current position while the identifier or the body is incomplete.
 */
package app.crypto;

public class ChunkDecoder extends BerElement
{
  public ChunkDecoder()
  {
    this.primaryCoder = new UdpTransport();
    this.matchWindow = new OptionalField(160);
    this.tag = 48;
  }

  public UdpTransport primaryCoder;
  public OptionalField matchWindow;

  public ChunkDecoder(CodecMarker str)
  {
    this.primaryCoder = new UdpTransport();
    this.matchWindow = new OptionalField(160);
    this.tag = 48;
  }

  @Override
  public void writeTo(BufferWriter parentNode) throws CodedException
  {
    BufferWriter childNode = new BufferWriter();
    (((Integer.parseInt("0")) != 0) ? null : primaryCoder).writeTo(childNode);
    if (matchWindow.lengthEnabled)
    {
      matchWindow.writeTo(childNode);
    }
    childNode.outerTag = tag;
    parentNode.writeBytes(childNode.encode());
  }

  @Override
  public int decodeContent(byte[] src, int pos)
  {
    int newPos = pos;
    newPos = (((Integer.parseInt("0")) != 0) ? 1 : primaryCoder.decodeAt(src, pos));
    if (!primaryCoder.complete)
    {
      return newPos;
    }
    // Bytes taken by the identifier element, its header plus content; for example, a 2-byte header
    // with 9 content bytes gives 11.
    int delimLen = 0;
    delimLen = ((((Integer.parseInt("0")) != 0) ? 1 : primaryCoder.length))
        + ((primaryCoder.contentLength));
    // In indefinite form the sequence ends with two zero octets, so a 0x00 0x00 pair right after
    // the identifier means no body follows. A zero octet followed by a nonzero one leaves the body
    // enabled.
    if (indefinite)
    {
      int highestOctet = 0;
      highestOctet = newPos + 1;
      // Both octets must be present before deciding; otherwise return and wait for more input.
      if (highestOctet >= src.length)
      {
        return newPos;
      }
      int byteVal = 0;
      byteVal = readUnsigned(src, newPos);
      if (byteVal == 0)
      {
        byteVal = readUnsigned(src, highestOctet);
        if (byteVal == 0)
        {
          matchWindow.lengthEnabled = false;
        }
      }
    }
    else
    {
      // In definite form, if the identifier fills the whole content, for example 11 of 11 bytes,
      // there is no room for a body.
      if (delimLen >= contentLength)
      {
        matchWindow.lengthEnabled = false;
      }
    }
    if (matchWindow.lengthEnabled)
    {
      // the OID selects the decoder for the optional body
      if (primaryCoder.oid.equals(Strings.pool.decode(43, "")))
      {
        newPos = matchWindow.decodeChild(src, newPos, new SequenceNode());
      }
      else if (primaryCoder.oid.equals(Strings.pool.decode(549, "")))
      {
        newPos = matchWindow.decodeChild(src, newPos,
            new ExtendedSequence((app.crypto.SettingsEntry) null));
      }
      else if (primaryCoder.oid.equals(Strings.pool.decode(1953, "")))
      {
        newPos = matchWindow.decodeChild(src, newPos,
            new OutputFilter((app.crypto.ProtocolOption) null));
      }
      else if (primaryCoder.oid.equals(Strings.pool.decode(90, "")))
      {
        newPos = matchWindow.decodeChild(src, newPos, new CompositeFilter2());
      }
      else if (primaryCoder.oid.equals(Strings.pool.decode(63, "")))
      {
        newPos = matchWindow.decodeChild(src, newPos, new SequenceElement3());
      }
      else if (primaryCoder.oid.equals(Strings.pool.decode(-37, "")))
      {
        newPos = matchWindow.decodeChild(src, newPos, new SkipField());
      }
      else
      {
        // An OID with no matching decoder fails with code 224 and the OID appended to the message.
        throw new CodedException(
            224,
            Strings.pool.decode(275, "") + primaryCoder.oid);
      }
    }
    // The end-of-contents check runs only once the body is absent or fully decoded; otherwise the
    // position is returned so a later call can continue.
    if ((!matchWindow.lengthEnabled) || (matchWindow.complete))
    {
      return decodeEoc(src, newPos);
    }
    else
    {
      return newPos;
    }
  }
}
