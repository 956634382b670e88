package app.crypto;

import java.util.Hashtable;

/**
 * Parses a text block made of a header line and an encoded body into metadata entries.
 */
public class TextBlock {
    
    /* ====== State Fields ====== */
    
    /** The message codec built from the inner message, if any */
    public MessageCodec2 session = null;
    
    /** The key exchange state taken from the codec or loaded from the inner message */
    public KeyExchangeState store = null;
    
    /** 
     * Dictionary of metadata entries parsed from the header line and the body.
     */
    public Hashtable entries = new Hashtable();

    /**
     * Parses a text block string into its constituent parts.
     * The expected format is a header line followed by an encoded body.
     * 
     * @param data The text block to parse
     * @throws CodedException If the text block is malformed or cannot be parsed
     */
    public void parse(String data) throws CodedException {
        String dataString;
        int firstLineEnd;
        String metadataLine;
        String content;
        BufferWriter tlv;

        try {
            dataString = data.replace(StringDecoder.StringDecoder.decode(3, ""), "\n"); 

            // Normalize line endings
            dataString = dataString.replace("\r", "\n"); 

            // Split into header and body
            firstLineEnd = dataString.indexOf("\n"); 

            if (firstLineEnd < 0) {
                throw new CodedException(202, StringDecoder.StringDecoder.decode(1271, "")); 
            }

            // Extract header (metadata section)
            metadataLine = dataString.substring(0, firstLineEnd);

            // Extract body
            content = ByteUtils.substringRange(dataString, firstLineEnd + 1, dataString.length());

            /* ====== BODY DECODING ====== */

            byte[] decodedData = ByteUtils.decodeWithName(ByteUtils.getBytesUtf8(content), StringDecoder.StringDecoder.decode(46, ""));

            /* ====== CHILD NODE PROCESSING ====== */

            tlv = new BufferWriter(decodedData); 
            tlv.parseAll(); 
            if (tlv.getChildCount() != 14) 
                throw new CodedException(202, StringDecoder.StringDecoder.decode(1113, "")); 

            /* ====== ENTRIES ENTRY PROCESSING ====== */

            entries.put(StringDecoder.StringDecoder.decode(-24, ""), metadataLine); 

            entries.put(StringDecoder.StringDecoder.decode(171, ""), tlv.getChild(0).readInt()); 

            entries.put(StringDecoder.StringDecoder.decode(214, ""), tlv.getChild(1).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(89, ""), tlv.getChild(2).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(205, ""), tlv.getChild(3).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(154, ""), tlv.getChild(4).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(151, ""), tlv.getChild(5).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(5, ""), tlv.getChild(6).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(-11, ""), tlv.getChild(7).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(1701, ""), tlv.getChild(8).readValue()); 
            /* ====== MESSAGE EXTRACTION ====== */

            String innerMsg = ByteUtils.decodeDefault(tlv.getChild(9).readValue()); 

            entries.put(StringDecoder.StringDecoder.decode(6, ""), innerMsg); 

            entries.put(StringDecoder.StringDecoder.decode(943, ""), tlv.getChild(10).readValue());

            entries.put(StringDecoder.StringDecoder.decode(5, ""), ByteUtils.decodeTrimmed(tlv.getChild(11).readValue()));

            entries.put(StringDecoder.StringDecoder.decode(6, ""), Long.parseLong(ByteUtils.decodeDefault(tlv.getChild(12).readValue()), 10));

            entries.put(StringDecoder.StringDecoder.decode(31, ""), Long.parseLong(ByteUtils.decodeDefault(tlv.getChild(13).readValue()), 10));

            /* ====== MESSAGE CODEC CONSTRUCTION ====== */

            if (innerMsg.startsWith(StringDecoder.StringDecoder.decode(1357, ""))) 
            {   
                MessageCodec2 p = new MessageCodec2(ByteUtils.decodeWithName(ByteUtils.getBytesUtf8(innerMsg), StringDecoder.StringDecoder.decode(84, ""))); 
                session = p;
                store = session.buffer;
            }
            else {
                store = new KeyExchangeState();
                CryptoUtils.loadConfig(store, innerMsg);
            }
            store.attributes = entries;
        }

        catch (Exception e) {
            throw new CodedException(202, StringDecoder.StringDecoder.decode(57, "") + CodedException.describe(e)); 
        }
    }
}
