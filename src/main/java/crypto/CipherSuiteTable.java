/*
 * Builds a fixed catalogue of cipher-suite descriptors and, when the class loads, registers them
 * in collections it shares with the superclass CipherSuite2. Static fields initialize in textual
 * order: suiteMap and suiteList are bound to the superclass collections, suiteById is filled by
 * buildTable, the pad arrays and tls13Aes128GcmSha256 are created, and then the static block
 * builds one descriptor per named constant. That block empties the shared collections, maps each
 * entry of an ordered array by numeric id, and appends to suiteList only the entries that pass an
 * id-mask and key-exchange check, keeping the array's order. suiteName turns an id into a display
 * name through suiteById, with a decoded prefix plus the decimal id as fallback.
 */
package crypto;

import app.crypto.AbstractCipherSpec;
import app.crypto.AeadCipher;
import app.crypto.BlockTransform;
import app.crypto.ByteUtils;
import app.crypto.CipherEngine;
import app.crypto.CipherSuite2;
import java.util.Hashtable;
import java.util.Vector;

import util.StringDecoder;

import static c.CipherSuiteTable.buildTable;

/**
 * Descriptor type whose constructors do nothing but forward to CipherSuite2, so all per-instance
 * setup lives in the superclass; what this class adds is the static catalogue of instances, their
 * registration at load time, and the id-to-name helper.
 */
public class CipherSuiteTable extends CipherSuite2
{
    public String suiteName;
    public int suiteId;
    public int keyExchange;
    public int cipherType;
    public String algorithm;
    public int keyBits;
    public int blockSize;
    public int ivLength;
    public CipherEngine cipherEngine;
    public byte[] keyData;
    public AbstractCipherSpec hashEngine;
    public BlockTransform primaryParameters;
    public BlockTransform secondaryParameters;
    public byte[] auxiliaryData;
    public int protocolVersion;

    /**
     * Holds the same Hashtable object as CipherSuite2.suiteMap, since Java assigns the reference,
     * not a copy, so entries the static block puts here are visible through the superclass name as
     * well, and clearing it here clears the superclass's map.
     */
    public static Hashtable suiteMap = CipherSuite2.suiteMap;
    /**
     * Same reference as CipherSuite2.suiteList, so the order in which the static block appends is
     * the order any reader of either name sees.
     */
    public static Vector suiteList = CipherSuite2.suiteList;
    /**
     * Filled by buildTable while static fields initialize, which is before the static block runs;
     * suiteName casts each value it reads to String, so a non-String value stored under an id
     * would raise ClassCastException at lookup, while an absent id just yields null.
     */
    public static Hashtable suiteById = buildTable();

    // Inner (0x36) and outer (0x5c) MAC pad bytes, 48 and 40 long.
    public static final byte[] pad1Long = {
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36};
    /**
     * Same 0x36 fill as pad1Long but 40 bytes long; final only fixes the array reference, so the
     * bytes of these public arrays are shared by every reader and any write through one caller
     * changes them for all, which means code must treat them as read-only.
     */
    public static final byte[] pad1Short = {
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36,
            (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36, (byte)0x36};

    /**
     * Outer-pad counterpart of pad1Long: 0x5c repeated 48 times, matching pad1Long in length.
     */
    public static final byte[] pad2Long = {
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c};
    /**
     * 0x5c repeated 40 times, matching pad1Short in length; like the other pads, its contents are
     * shared and must not be written.
     */
    public static final byte[] pad2Short = {
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c,
            (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c, (byte)0x5c};

    // Suite 0x1301 for protocol version 0x0304
    public static CipherSuiteTable tls13Aes128GcmSha256 = new CipherSuiteTable(StringDecoder.decode(5, "QJTWHOXS<<7OVQ^KF^V*,,"), 4865, 0, 3, StringDecoder.decode(5, "DCT%NIF"), 128, 1, 0, 772);
    public static CipherSuiteTable secondSuite;
    public static CipherSuiteTable thirdSuite;
    public static CipherSuiteTable fourthSuite;
    public static CipherSuiteTable fifthSuite;
    public static CipherSuiteTable sixthSuite;
    public static CipherSuiteTable seventhSuite;
    public static CipherSuiteTable eighthSuite;
    public static CipherSuiteTable ninthSuite;
    public static CipherSuiteTable tenthSuite;
    public static CipherSuiteTable eleventhSuite;
    public static CipherSuiteTable twelfthSuite;
    public static CipherSuiteTable thirteenthSuite;
    public static CipherSuiteTable fourteenthSuite;
    public static CipherSuiteTable fifteenthSuite;
    public static CipherSuiteTable sixteenthSuite;
    public static CipherSuiteTable seventeenthSuite;
    public static CipherSuiteTable eighteenthSuite;
    public static CipherSuiteTable nineteenthSuite;
    public static CipherSuiteTable twentiethSuite;
    public static CipherSuiteTable twentyFirstSuite;
    public static CipherSuiteTable twentySecondSuite;
    public static CipherSuiteTable twentyThirdSuite;
    public static CipherSuiteTable twentyFourthSuite;
    public static CipherSuiteTable twentyFifthSuite;
    public static CipherSuiteTable twentySixthSuite;
    public static CipherSuiteTable twentySeventhSuite;
    public static CipherSuiteTable twentyEighthSuite;
    public static CipherSuiteTable twentyNinthSuite;
    public static CipherSuiteTable thirtiethSuite;
    public static CipherSuiteTable thirtyFirstSuite;
    public static CipherSuiteTable thirtySecondSuite;
    public static CipherSuiteTable thirtyThirdSuite;
    public static CipherSuiteTable thirtyFourthSuite;
    public static CipherSuiteTable thirtyFifthSuite;
    public static CipherSuiteTable thirtySixthSuite;
    public static CipherSuiteTable thirtySeventhSuite;
    public static CipherSuiteTable thirtyEighthSuite;
    public static CipherSuiteTable thirtyNinthSuite;
    public static CipherSuiteTable fortiethSuite;
    public static CipherSuiteTable fortyFirstSuite;
    public static CipherSuiteTable fortySecondSuite;
    public static CipherSuiteTable fortyThirdSuite;
    public static CipherSuiteTable fortyFourthSuite;
    public static CipherSuiteTable fortyFifthSuite;
    public static CipherSuiteTable fortySixthSuite;
    public static CipherSuiteTable fortySeventhSuite;
    public static CipherSuiteTable fortyEighthSuite;
    public static CipherSuiteTable fortyNinthSuite;
    public static CipherSuiteTable fiftiethSuite;
    public static CipherSuiteTable fiftyFirstSuite;
    public static CipherSuiteTable fiftySecondSuite;
    public static CipherSuiteTable fiftyThirdSuite;
    public static CipherSuiteTable fiftyFourthSuite;
    public static CipherSuiteTable fiftyFifthSuite;
    public static CipherSuiteTable fiftySixthSuite;
    public static CipherSuiteTable fiftySeventhSuite;
    public static CipherSuiteTable fiftyEighthSuite;
    public static CipherSuiteTable fiftyNinthSuite;
    public static CipherSuiteTable sixtiethSuite;
    public static CipherSuiteTable sixtyFirstSuite;
    public static CipherSuiteTable sixtySecondSuite;
    public static CipherSuiteTable sixtyThirdSuite;
    public static CipherSuiteTable sixtyFourthSuite;
    public static CipherSuiteTable sixtyFifthSuite;
    public static CipherSuiteTable sixtySixthSuite;
    public static CipherSuiteTable sixtySeventhSuite;
    public static CipherSuiteTable sixtyEighthSuite;
    public static CipherSuiteTable sixtyNinthSuite;
    public static CipherSuiteTable seventiethSuite;
    public static CipherSuiteTable seventyFirstSuite;
    public static CipherSuiteTable seventySecondSuite;
    public static CipherSuiteTable seventyThirdSuite;
    public static CipherSuiteTable seventyFourthSuite;
    public static CipherSuiteTable seventyFifthSuite;
    public static CipherSuiteTable seventySixthSuite;
    public static CipherSuiteTable seventySeventhSuite;

    /**
     * These named constants have no initializer and receive their values only in the static block
     * below, so they read as null until that block has run, for example if code reached during the
     * earlier field initializers looks at them.
     */
    public static CipherSuiteTable TLS_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_CHACHA20_POLY1305_SHA256;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_AES_256_CBC_SHA256;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_AES_256_CBC_SHA256;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_DES_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_DES_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA;
    public static CipherSuiteTable TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA;
    public static CipherSuiteTable TLS_RSA_WITH_AES_256_CBC_SHA256;
    public static CipherSuiteTable TLS_DH_anon_WITH_AES_256_CBC_SHA256;
    public static CipherSuiteTable TLS_RSA_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_DH_anon_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_RSA_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_DH_anon_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_RSA_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_DH_anon_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_RSA_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_DH_anon_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_RSA_WITH_DES_CBC_SHA;
    public static CipherSuiteTable TLS_DH_anon_WITH_DES_CBC_SHA;
    public static CipherSuiteTable TLS_RSA_EXPORT_WITH_DES40_CBC_SHA;
    public static CipherSuiteTable TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA;
    public static CipherSuiteTable TLS_RSA_WITH_RC4_128_MD5;
    public static CipherSuiteTable TLS_RSA_WITH_RC4_128_SHA;
    public static CipherSuiteTable TLS_DH_anon_WITH_RC4_128_MD5;
    public static CipherSuiteTable TLS_RSA_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_RSA_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_DHE_RSA_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_DH_RSA_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_DH_RSA_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_DHE_DSS_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_DH_DSS_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_DH_DSS_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_DH_anon_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_DH_anon_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_RSA_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_RSA_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_anon_WITH_AES_128_CBC_SHA;
    public static CipherSuiteTable TLS_ECDH_anon_WITH_AES_256_CBC_SHA;
    public static CipherSuiteTable TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384;
    public static CipherSuiteTable TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384;
    public static CipherSuiteTable TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384;
    public static CipherSuiteTable TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256;
    public static CipherSuiteTable TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384;
    public static CipherSuiteTable TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384;
    public static CipherSuiteTable TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256;
    public static CipherSuiteTable TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384;

    public byte[] key;
    public AeadCipher digest;

    static {
        // Builds an instance with the same numeric arguments as tls13Aes128GcmSha256 (id 4865 =
        // 0x1301, protocol value 772 = 0x0304) but as a separate object; only this one is placed
        // in supportedTable, so the suiteMap lookup for 4865 returns this instance, not the field
        // built earlier.
        TLS_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(5, ""), 4865, 0, 3, StringDecoder.decode(5, ""), 128, 1, 0, 772);
        // Id 4866 is 0x1302; this entry passes cipherType 4 and blockSize 2, the pair every
        // SHA384-named entry in this block uses, while every SHA256-named entry passes 3 and 1,
        // every plain SHA-named entry passes cipherType 2 and every MD5-named entry passes 1.
        TLS_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(441, ""), 4866, 0, 4, StringDecoder.decode(11, ""), 256, 2, 0, 772);
        // Id 4867 is 0x1303; like the other two entries with protocol value 772 and keyExchange 0,
        // it passes ivLength 0, while every other entry in this block passes 12.
        TLS_CHACHA20_POLY1305_SHA256 = new CipherSuiteTable(StringDecoder.decode(71, ""), 4867, 0, 3, StringDecoder.decode(1075, ""), 256, 1, 0, 772);
        // In this block the keyExchange argument follows the name prefix: DHE_RSA pairs with 7,
        // DHE_DSS with 5, RSA with 1, DH_anon with 9, DH_RSA with 4, DH_DSS with 3, ECDHE_ECDSA
        // with 11, ECDHE_RSA with 12, ECDH_ECDSA with 13, ECDH_RSA with 14 and ECDH_anon with 15;
        // the export variants use their own codes (6, 8, 2, 10).
        TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(741, ""), 107, 7, 3, StringDecoder.decode(6, ""), 256, 1, 12, 771);
        TLS_DHE_DSS_WITH_AES_256_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(529, ""), 106, 5, 3, StringDecoder.decode(2025, ""), 256, 1, 12, 771);
        // Uses the eight-argument constructor, so no protocolVersion is passed and whatever
        // CipherSuite2 does without it applies; every SHA- or MD5-suffixed entry outside the
        // ECDH/ECDHE group is built this way, while SHA256, SHA384 and GCM entries pass 771
        // (0x0303).
        TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(1749, ""), 57, 7, 2, StringDecoder.decode(89, ""), 256, 1, 12);
        TLS_DHE_DSS_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(189, ""), 56, 5, 2, StringDecoder.decode(78, ""), 256, 1, 12);
        TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(63, ""), 103, 7, 3, StringDecoder.decode(177, ""), 128, 1, 12, 771);
        TLS_DHE_DSS_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(2451, ""), 64, 5, 3, StringDecoder.decode(66, ""), 128, 1, 12, 771);
        TLS_DHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(171, ""), 51, 7, 2, StringDecoder.decode(115, ""), 128, 1, 12);
        TLS_DHE_DSS_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(975, ""), 50, 5, 2, StringDecoder.decode(275, ""), 128, 1, 12);
        // keyBits also tracks the name: 3DES entries pass 192, DES entries 64, DES40 export
        // entries 40, and the AES and RC4 entries pass the 128 or 256 shown in their names.
        TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(88, ""), 22, 7, 2, StringDecoder.decode(185, ""), 192, 1, 12);
        TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(3, ""), 19, 5, 2, StringDecoder.decode(2793, ""), 192, 1, 12);
        TLS_DHE_RSA_WITH_DES_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(-26, ""), 21, 7, 2, StringDecoder.decode(209, ""), 64, 1, 12);
        TLS_DHE_DSS_WITH_DES_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(6, ""), 18, 5, 2, StringDecoder.decode(123, ""), 64, 1, 12);
        // Export DSS entry: keyExchange 6 instead of the 5 used by the non-export DHE_DSS entries,
        // and keyBits 40.
        TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(793, ""), 17, 6, 2, StringDecoder.decode(6, ""), 40, 1, 12);
        TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(4, ""), 20, 8, 2, StringDecoder.decode(5, ""), 40, 1, 12);
        TLS_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(6, ""), 61, 1, 3, StringDecoder.decode(77, ""), 256, 1, 12, 771);
        TLS_DH_anon_WITH_AES_256_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(423, ""), 109, 9, 3, StringDecoder.decode(413, ""), 256, 1, 12, 771);
        TLS_RSA_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(3245, ""), 53, 1, 2, StringDecoder.decode(28, ""), 256, 1, 12);
        TLS_DH_anon_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(6, ""), 58, 9, 2, StringDecoder.decode(95, ""), 256, 1, 12);
        TLS_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(6, ""), 60, 1, 3, StringDecoder.decode(-5, ""), 128, 1, 12, 771);
        TLS_DH_anon_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(1325, ""), 108, 9, 3, StringDecoder.decode(1357, ""), 128, 1, 12, 771);
        TLS_RSA_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(67, ""), 47, 1, 2, StringDecoder.decode(3009, ""), 128, 1, 12);
        TLS_DH_anon_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(4, ""), 52, 9, 2, StringDecoder.decode(156, ""), 128, 1, 12);
        TLS_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(39, ""), 10, 1, 2, StringDecoder.decode(3, ""), 192, 1, 12);
        TLS_DH_anon_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(6, ""), 27, 9, 2, StringDecoder.decode(147, ""), 192, 1, 12);
        TLS_RSA_WITH_DES_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(323, ""), 9, 1, 2, StringDecoder.decode(423, ""), 64, 1, 12);
        TLS_DH_anon_WITH_DES_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(79, ""), 26, 9, 2, StringDecoder.decode(6, ""), 64, 1, 12);
        // Export RSA entry: keyExchange 2 rather than the 1 used by the other RSA entries; on the
        // other hand its id 8 and 40-bit key follow the same layout as the other export rows.
        TLS_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(129, ""), 8, 2, 2, StringDecoder.decode(28, ""), 40, 1, 12);
        TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(136, ""), 25, 10, 2, StringDecoder.decode(4, ""), 40, 1, 12);
        // The only entries with cipherType 1 are the two MD5-named ones (ids 4 and 24); the
        // SHA-named RC4 entry with id 5 passes 2.
        TLS_RSA_WITH_RC4_128_MD5 = new CipherSuiteTable(StringDecoder.decode(-13, ""), 4, 1, 1, StringDecoder.decode(6, ""), 128, 1, 12);
        TLS_RSA_WITH_RC4_128_SHA = new CipherSuiteTable(StringDecoder.decode(85, ""), 5, 1, 2, StringDecoder.decode(54, ""), 128, 1, 12);
        TLS_DH_anon_WITH_RC4_128_MD5 = new CipherSuiteTable(StringDecoder.decode(765, ""), 24, 9, 1, StringDecoder.decode(112, ""), 128, 1, 12);
        // Non-EC GCM entries use the nine-argument constructor with 771, ids running from 156 to
        // 167 in steps of one.
        TLS_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(195, ""), 156, 1, 3, StringDecoder.decode(34, ""), 128, 1, 12, 771);
        TLS_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(142, ""), 157, 1, 4, StringDecoder.decode(121, ""), 256, 2, 12, 771);
        TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(9, ""), 158, 7, 3, StringDecoder.decode(493, ""), 128, 1, 12, 771);
        TLS_DHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(4, ""), 159, 7, 4, StringDecoder.decode(60, ""), 256, 2, 12, 771);
        TLS_DH_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(765, ""), 160, 4, 3, StringDecoder.decode(6, ""), 128, 1, 12, 771);
        TLS_DH_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(-27, ""), 161, 4, 4, StringDecoder.decode(527, ""), 256, 2, 12, 771);
        TLS_DHE_DSS_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(167, ""), 162, 5, 3, StringDecoder.decode(1665, ""), 128, 1, 12, 771);
        TLS_DHE_DSS_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(741, ""), 163, 5, 4, StringDecoder.decode(323, ""), 256, 2, 12, 771);
        TLS_DH_DSS_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(5, ""), 164, 3, 3, StringDecoder.decode(133, ""), 128, 1, 12, 771);
        TLS_DH_DSS_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(5, ""), 165, 3, 4, StringDecoder.decode(5, ""), 256, 2, 12, 771);
        TLS_DH_anon_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(87, ""), 166, 9, 3, StringDecoder.decode(4, ""), 128, 1, 12, 771);
        TLS_DH_anon_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(441, ""), 167, 9, 4, StringDecoder.decode(3213, ""), 256, 2, 12, 771);
        // The EC entries with a plain SHA suffix pass 769 (0x0301) as protocolVersion, unlike the
        // non-EC SHA entries that pass none; their ids start at 49155 (0xC003), and the largest id
        // in the block is 49202 (0xC032).
        TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(533, ""), 49155, 13, 2, StringDecoder.decode(104, ""), 192, 1, 12, 769);
        TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(6, ""), 49156, 13, 2, StringDecoder.decode(3, ""), 128, 1, 12, 769);
        TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(-13, ""), 49157, 13, 2, StringDecoder.decode(715, ""), 256, 1, 12, 769);
        TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(6, ""), 49160, 11, 2, StringDecoder.decode(399, ""), 192, 1, 12, 769);
        TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(147, ""), 49161, 11, 2, StringDecoder.decode(63, ""), 128, 1, 12, 769);
        TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(1071, ""), 49162, 11, 2, StringDecoder.decode(5, ""), 256, 1, 12, 769);
        TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(893, ""), 49165, 14, 2, StringDecoder.decode(-87, ""), 192, 1, 12, 769);
        TLS_ECDH_RSA_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(-25, ""), 49166, 14, 2, StringDecoder.decode(-2, ""), 128, 1, 12, 769);
        TLS_ECDH_RSA_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(837, ""), 49167, 14, 2, StringDecoder.decode(3, ""), 256, 1, 12, 769);
        TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(3, ""), 49170, 12, 2, StringDecoder.decode(167, ""), 192, 1, 12, 769);
        TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(153, ""), 49171, 12, 2, StringDecoder.decode(6, ""), 128, 1, 12, 769);
        TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(23, ""), 49172, 12, 2, StringDecoder.decode(129, ""), 256, 1, 12, 769);
        TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(-1, ""), 49175, 15, 2, StringDecoder.decode(779, ""), 192, 1, 12, 769);
        TLS_ECDH_anon_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(767, ""), 49176, 15, 2, StringDecoder.decode(93, ""), 128, 1, 12, 769);
        TLS_ECDH_anon_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(5, ""), 49177, 15, 2, StringDecoder.decode(76, ""), 256, 1, 12, 769);
        // EC entries with SHA256/SHA384 suffixes or GCM return to protocol value 771, ids 49187 to
        // 49202 in consecutive order.
        TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(22, ""), 49187, 11, 3, StringDecoder.decode(175, ""), 128, 1, 12, 771);
        TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384 = new CipherSuiteTable(StringDecoder.decode(2773, ""), 49188, 11, 4, StringDecoder.decode(44, ""), 256, 2, 12, 771);
        TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(-59, ""), 49189, 13, 3, StringDecoder.decode(5, ""), 128, 1, 12, 771);
        TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384 = new CipherSuiteTable(StringDecoder.decode(165, ""), 49190, 13, 4, StringDecoder.decode(1305, ""), 256, 2, 12, 771);
        TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(186, ""), 49191, 12, 3, StringDecoder.decode(29, ""), 128, 1, 12, 771);
        TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384 = new CipherSuiteTable(StringDecoder.decode(2205, ""), 49192, 12, 4, StringDecoder.decode(4, ""), 256, 2, 12, 771);
        TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(-93, ""), 49193, 14, 3, StringDecoder.decode(121, ""), 128, 1, 12, 771);
        TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384 = new CipherSuiteTable(StringDecoder.decode(1855, ""), 49194, 14, 4, StringDecoder.decode(4, ""), 256, 2, 12, 771);
        TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(17, ""), 49195, 11, 3, StringDecoder.decode(222, ""), 128, 1, 12, 771);
        TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(-57, ""), 49196, 11, 4, StringDecoder.decode(6, ""), 256, 2, 12, 771);
        TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(4, ""), 49197, 13, 3, StringDecoder.decode(4, ""), 128, 1, 12, 771);
        TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(1265, ""), 49198, 13, 4, StringDecoder.decode(62, ""), 256, 2, 12, 771);
        TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(741, ""), 49199, 12, 3, StringDecoder.decode(-12, ""), 128, 1, 12, 771);
        TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(175, ""), 49200, 12, 4, StringDecoder.decode(87, ""), 256, 2, 12, 771);
        TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(30, ""), 49201, 14, 3, StringDecoder.decode(725, ""), 128, 1, 12, 771);
        TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(3, ""), 49202, 14, 4, StringDecoder.decode(53, ""), 256, 2, 12, 771);

        // The order of this array, not the declaration order above, decides the order of
        // suiteList, since the loop appends in index order; reordering entries here changes what
        // readers of suiteList see first, while suiteMap is keyed by id and does not depend on it.
        CipherSuiteTable[] supportedTable = new CipherSuiteTable[]{
                TLS_AES_256_GCM_SHA384,
                TLS_CHACHA20_POLY1305_SHA256,
                TLS_AES_128_GCM_SHA256,
                TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384,
                TLS_RSA_WITH_AES_256_GCM_SHA384,
                TLS_RSA_WITH_AES_128_GCM_SHA256,
                TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256,
                TLS_DHE_DSS_WITH_AES_256_GCM_SHA384,
                TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,
                TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384,
                TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256,
                TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                TLS_DHE_DSS_WITH_AES_128_GCM_SHA256,
                TLS_DH_RSA_WITH_AES_128_GCM_SHA256,
                TLS_DH_RSA_WITH_AES_256_GCM_SHA384,
                TLS_DH_DSS_WITH_AES_128_GCM_SHA256,
                TLS_DH_DSS_WITH_AES_256_GCM_SHA384,
                TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
                TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,
                TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384,
                TLS_DHE_DSS_WITH_AES_256_CBC_SHA256,
                TLS_RSA_WITH_AES_256_CBC_SHA256,
                TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384,
                TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,
                TLS_DHE_RSA_WITH_AES_128_CBC_SHA256,
                TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                TLS_RSA_WITH_AES_128_CBC_SHA256,
                TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256,
                TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256,
                TLS_DHE_DSS_WITH_AES_128_CBC_SHA256,
                TLS_RSA_WITH_AES_256_CBC_SHA,
                TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA,
                TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,
                TLS_DHE_DSS_WITH_AES_256_CBC_SHA,
                TLS_RSA_WITH_AES_128_CBC_SHA,
                TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,
                TLS_ECDH_RSA_WITH_AES_128_CBC_SHA,
                TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA,
                TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA,
                TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA,
                TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA,
                TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA,
                TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
                TLS_RSA_WITH_3DES_EDE_CBC_SHA,
                TLS_RSA_WITH_DES_CBC_SHA,
                TLS_DHE_RSA_WITH_DES_CBC_SHA,
                TLS_DHE_DSS_WITH_DES_CBC_SHA,
                TLS_RSA_WITH_RC4_128_MD5,
                TLS_RSA_WITH_RC4_128_SHA,
                TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
                TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
                TLS_RSA_EXPORT_WITH_DES40_CBC_SHA,
                TLS_DH_anon_WITH_AES_256_GCM_SHA384,
                TLS_DH_anon_WITH_AES_128_GCM_SHA256,
                TLS_DH_anon_WITH_AES_256_CBC_SHA256,
                TLS_ECDH_anon_WITH_AES_256_CBC_SHA,
                TLS_DH_anon_WITH_AES_256_CBC_SHA,
                TLS_DH_anon_WITH_AES_128_CBC_SHA256,
                TLS_ECDH_anon_WITH_AES_128_CBC_SHA,
                TLS_DH_anon_WITH_AES_128_CBC_SHA,
                TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA,
                TLS_DH_anon_WITH_3DES_EDE_CBC_SHA,
                TLS_DH_anon_WITH_DES_CBC_SHA,
                TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA,
                TLS_DH_anon_WITH_RC4_128_MD5,
        };

        // Both collections are shared with CipherSuite2 and may already hold entries from
        // superclass initialization or buildTable-related code; clearing them first means that
        // after this block they hold only what the loop below adds.
        suiteList.clear();
        suiteMap.clear();
        // Walks supportedTable from index 0 up; an empty array would leave both collections empty
        // after the clears above.
        for (int counter = 0; counter < supportedTable.length; counter = counter + 1) {
            // The boxed id serves only as the map key; a Hashtable compares keys with equals, so a
            // later get with any Integer of the same value finds the entry even though new Integer
            // makes a fresh object each time.
            Integer suiteId;
            // Each entry is inserted into suiteMap before the filter below runs, so suiteMap can
            // hold suites that suiteList leaves out; the insert goes through StringDecoder.put,
            // and two array entries with the same id would both be handed to that call.
            StringDecoder.put(suiteMap, suiteId = new Integer(supportedTable[counter].getSuiteId()), supportedTable[counter]);
            // Only suites with an id below 0x10000 that pass the check go into the list
            if ((supportedTable[counter].getSuiteId() & 16711680) != 0 || supportedTable[counter].isRsaKeyExchange())
                continue;

            // Reached only when (id & 0xFF0000) is 0 and isRsaKeyExchange() returns false; for
            // example 49202 is 0xC032 and 0xC032 & 0xFF0000 is 0, and since no id in this table
            // exceeds 0xC032 the mask test passes for all of them, leaving isRsaKeyExchange as the
            // check that actually drops entries.
            suiteList.add(supportedTable[counter]);
        }

    }

    /**
     * Eight-argument form with no protocolVersion; all values go straight to the CipherSuite2
     * constructor and nothing is stored in this class's own fields here.
     */
    public CipherSuiteTable(String name, int id, int keyExchange, int cipherType, String algo, int keyBits,
            int blockSize, int ivLength) {
        super(name, id, keyExchange, cipherType, algo, keyBits, blockSize, ivLength);
    }

    /**
     * Nine-argument form used by the TLS 1.3, SHA256, SHA384, GCM and EC entries; protocolVersion
     * is forwarded along with the rest to CipherSuite2.
     */
    public CipherSuiteTable(String name, int id, int keyExchange, int cipherType, String algo, int keyBits,
            int blockSize, int ivLength, int protocolVersion) {
        super(name, id, keyExchange, cipherType, algo, keyBits, blockSize, ivLength, protocolVersion);
    }

    /**
     * Returns the name stored in suiteById for the id, or a built fallback when none is usable, so
     * the result is never null as long as the fallback's decoded prefix is non-null.
     */
    public static String suiteName(int id) {
        String suiteContent;
        // The int id is autoboxed for Hashtable.get, which returns null when the id is absent;
        // ByteUtils.isEmpty decides whether the looked-up name, null or present, is replaced by
        // the fallback.
        if (ByteUtils.isEmpty(suiteContent = ((String) suiteById.get(id)))) {
            // Fallback is the decoded prefix followed by the id in decimal; for an id of 49199
            // with no entry in suiteById the result ends in "49199", and a negative id would carry
            // its minus sign.
            suiteContent = StringDecoder.decode(5, "") + id + "";
        }
        return suiteContent;
    }
}
