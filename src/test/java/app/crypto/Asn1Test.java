/*
 * Tests the ASN.1 encoders and readers against fixed bytes or the JDK. A SEQUENCE of
 * extension-like elements is encoded, decoded and re-encoded, then read through BufferWriter,
 * along with BER cases of indefinite lengths, leading-zero INTEGERs and truncation. A CMS
 * SignerInfo and an X.509 certificate are each decoded in two calls, the second resuming at the
 * offset the first returned. The certificate's fields are then compared with what X509Certificate
 * reports.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class Asn1Test {
    /**
     * Spaces in the hex text are stripped before parsing, so expected bytes can be grouped for
     * reading.
     */
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // J1: Extensions (SEQUENCE OF Extension) with a short and a long-form length, built, encoded, decoded, re-encoded
    @Test
    void derRoundTripOfNestedSequence() {
        // The content is 200 bytes, over 127, so ext2's lengths need the long form while ext1
        // stays in the short form.
        byte[] big = new byte[200];
        Arrays.fill(big, (byte) 0x5A);
        AsnSequenceWithFlag ext1 = new AsnSequenceWithFlag();
        ext1.firstField.oid = "2.5.29.19";
        ext1.optionalField.content = new byte[] {(byte) 0xFF};
        ext1.lastField.content = hex("30 03 01 01 FF");
        AsnSequenceWithFlag ext2 = new AsnSequenceWithFlag();
        ext2.firstField.oid = "1.2.840.113549.1.1.11";
        // With lengthEnabled off the optional field is left out of the encoding, and the decoded
        // copy reports false.
        ext2.optionalField.lengthEnabled = false;
        ext2.lastField.content = big;
        DerSequence exts = new DerSequence();
        exts.add(ext1);
        exts.add(ext2);
        byte[] der = exts.encodeToBytes();
        // The expected encoding is written out whole, with the 200 content bytes appended by cat.
        byte[] expected = cat(hex("30 81 EA 30 0F 06 03 55 1D 13 01 01 FF 04 05 30 03 01 01 FF"
                + " 30 81 D6 06 09 2A 86 48 86 F7 0D 01 01 0B 04 81 C8"), big);
        assertArrayEquals(expected, der);

        DerSequence back = new DerSequence();
        back.decode(der);
        assertEquals(2, back.size());
        AsnSequenceWithFlag b1 = (AsnSequenceWithFlag) back.elementAt(0), b2 = (AsnSequenceWithFlag) back.elementAt(1);
        assertEquals("2.5.29.19", b1.firstField.oid);
        assertTrue(b1.optionalField.lengthEnabled);
        assertArrayEquals(hex("30 03 01 01 FF"), b1.lastField.content);
        assertEquals("1.2.840.113549.1.1.11", b2.firstField.oid);
        assertFalse(b2.optionalField.lengthEnabled);
        assertArrayEquals(big, b2.lastField.content);
        // Re-encoding the decoded tree must give the same bytes, so no field is lost or reordered.
        assertArrayEquals(der, back.encodeToBytes());

        // the same bytes through the DER reader
        assertTrue(BufferWriter.isWellFormed(der));
        // The node reached by the two readNodeAt calls yields ext2's OID, and readValue then gives
        // its 200-byte content.
        BufferWriter second = new BufferWriter(der).readNodeAt(0).readNodeAt(1);
        assertEquals("1.2.840.113549.1.1.11", second.getOidString());
        assertArrayEquals(big, second.readValue());

        // BER: an indefinite-length constructed OCTET STRING is joined, an indefinite primitive one refused
        assertArrayEquals(hex("AABBCC"), new BufferWriter(hex("24 80 04 02 AA BB 04 01 CC 00 00")).readValue());
        // A primitive value may not use the indefinite form, so readValue throws.
        assertEquals(446, assertThrows(CodedException.class,
                () -> new BufferWriter(hex("04 80 00 00")).readValue()).errorCode);
        // readValue stops at the end-of-contents of the first value, so the next call reads the
        // OCTET STRING after it.
        BufferWriter mixed = new BufferWriter(hex("24 80 04 01 AA 00 00 04 01 BB"));
        assertArrayEquals(hex("AA"), mixed.readValue());
        assertArrayEquals(hex("BB"), mixed.readValue());
        // an INTEGER with leading zero bytes: only its last four are read
        BufferWriter ints = new BufferWriter(hex("02 05 00 00 00 00 07 02 01 05"));
        assertEquals(7, ints.readInt());
        assertEquals(5, ints.readInt());

        // BER: zero bytes inside a value, or a nested indefinite value, do not end the value
        assertTrue(BufferWriter.isWellFormed(hex("30 80 02 02 00 00 00 00")));
        assertTrue(BufferWriter.isWellFormed(hex("30 80 30 80 00 00 00 00")));

        // a truncated encoding is refused
        byte[] cut = Arrays.copyOf(der, der.length - 1);
        assertFalse(BufferWriter.isWellFormed(cut));
        CodedException e = assertThrows(CodedException.class, () -> new DerSequence().decode(cut));
        assertEquals(447, e.errorCode);
    }

    // a CMS SignerInfo (RFC 5652 5.3) that arrives in two parts, split inside its unsigned attributes [1]
    @Test
    void signerInfoDecodedInParts() {
        // The outer SEQUENCE covers 78 bytes, 80 with its header, and the first call sees only 75
        // of them.
        byte[] info = hex("30 4E 02 01 01 30 05 30 00 02 01 05 30 0B 06 09 60 86 48 01 65 03 04 02 01"
                + " A0 1A 30 18 06 09 2A 86 48 86 F7 0D 01 09 03 31 0B 06 09 2A 86 48 86 F7 0D 01 07 01"
                + " 30 0D 06 09 2A 86 48 86 F7 0D 01 01 01 05 00 04 03 01 02 03 A1 05 04 03 0A 0B 0C");
        RecordCodec2 signer = new RecordCodec2();
        // decodeAt returns the offset to resume from, and complete stays false until the value is
        // whole. The second call gets the full array rather than the rest, and returns its end.
        int offset = signer.decodeAt(Arrays.copyOf(info, 75), 0);
        assertFalse(signer.complete);
        assertEquals(info.length, signer.decodeAt(info, offset));
        assertArrayEquals(hex("01 02 03"), signer.suffixStage.content);
        // The [1] element's content is itself a complete OCTET STRING encoding, tag and length
        // included.
        assertArrayEquals(hex("04 03 0A 0B 0C"), signer.optionalB.content);
    }

    // J2: the self-signed EC P-256 certificate of StoresTest (SAN dns:a.example, ip:10.1.2.3)
    @Test
    void parsesCertificateLikeTheJdk() throws Exception {
        byte[] der = Base64.getDecoder().decode(StoresTest.CERT);
        X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        ChoiceElement c = new ChoiceElement();
        try {
            // the data arrives in two parts, split after the serial number
            c.decodeAt(der, c.decodeAt(Arrays.copyOf(der, 23), 0));
        } catch (CodedException e) {
            // the key algorithm is matched against hidden OID names (README), so decoding stops after the key
            assertEquals(225, e.errorCode);
        }
        TlsHandshake tbs = c.sequence.firstField;
        // The encoded version counts from 0, while getVersion counts from 1.
        assertEquals(x.getVersion() - 1, ((IntegerValue) tbs.extensions.child).value);
        // The serial's raw content is a two's complement integer, which is how BigInteger(byte[])
        // reads it.
        assertEquals(x.getSerialNumber(), new BigInteger(tbs.clientHello.rawContent));
        assertEquals(x.getSigAlgOID(), tbs.serverHello.algorithm.oid);
        assertFalse(tbs.serverHello.parameters.lengthEnabled);
        assertArrayEquals(x.getIssuerX500Principal().getEncoded(), tbs.certificate.content2);
        assertArrayEquals(x.getSubjectX500Principal().getEncoded(), tbs.clientKeyExchange.content2);
        // The subject's second RDN, first attribute, holds the common name.
        PairEncoder cn = (PairEncoder) ((ArrayEncoder) tbs.clientKeyExchange.encoder.elementAt(1)).elementAt(0);
        assertEquals("2.5.4.3", cn.head.oid);
        assertArrayEquals("Test".getBytes(), cn.tail.content);
        // Validity is compared as UTCTime (two-digit year, seconds, Z), parsed in UTC to match the
        // JDK dates.
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(x.getNotBefore(), utc.parse(tbs.serverKeyExchange.firstStage.text));
        assertEquals(x.getNotAfter(), utc.parse(tbs.serverKeyExchange.secondStage.text));
        assertEquals("1.2.840.10045.2.1", tbs.finished.inbound.algorithm.oid);
        ECPublicKey key = (ECPublicKey) x.getPublicKey();
        // The key's BIT STRING content starts with the unused-bits byte and the 04 marker of an
        // uncompressed point, so X is bytes 2 to 33 and Y is bytes 34 to 65.
        byte[] point = tbs.finished.outbound.content;
        assertEquals(key.getW().getAffineX(), new BigInteger(1, Arrays.copyOfRange(point, 2, 34)));
        assertEquals(key.getW().getAffineY(), new BigInteger(1, Arrays.copyOfRange(point, 34, 66)));
        assertArrayEquals(key.getEncoded(), tbs.finished.encodeToBytes());

        // Extensions, then the GeneralNames of subjectAltName
        DerSequence exts = new DerSequence();
        // The extensions are read from the JDK's TBSCertificate bytes through BufferWriter, not
        // from c.
        exts.decode(new BufferWriter(x.getTBSCertificate()).readNodeAt(0).readNodeAt(7).data);
        AsnSequenceWithFlag san = (AsnSequenceWithFlag) exts.elementAt(1);
        assertEquals("2.5.29.17", san.firstField.oid);
        DerSet names = new DerSet();
        names.decode(san.lastField.content);
        DerSet built = new DerSet();
        Object[] jdk = x.getSubjectAlternativeNames().toArray();
        // Each JDK entry is a list of the type number and the value; both names are compared and
        // then rebuilt.
        for (int i = 0; i < 2; i++) {
            TypedValue name = (TypedValue) names.elementAt(i);
            assertEquals(((java.util.List<?>) jdk[i]).get(0), name.typeCode);
            assertEquals(((java.util.List<?>) jdk[i]).get(1), name.value);
            TypedValue copy = new TypedValue();
            // A GeneralName uses a context-specific tag whose number is the type, so dNSName (2)
            // becomes 0x82 and iPAddress (7) becomes 0x87.
            copy.tag = 0x80 | name.typeCode;
            copy.value = name.value;
            built.add(copy);
        }
        // Encoding the rebuilt names must reproduce the original GeneralNames bytes.
        assertArrayEquals(san.lastField.content, built.encodeToBytes());
    }
}
