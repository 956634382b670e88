package crypto;

import java.util.Hashtable;
import java.util.Vector;

import util.StringDecoder;

/**
 * Each instance carries one suite's identifiers, its sizes and its engine and parameter objects.
 * The static part holds the shared lookup tables, the MAC pad bytes and the named suite instances.
 */
public class CipherSuiteTable
{
    public String suiteName;
    /**
     * This is an int, so a two-byte suite code is held as one number. For example, 4865 is 0x1301.
     */
    public int suiteId;
    public int keyExchange;
    public int cipherType;
    public String algorithm;
    public int keyBits;
    public int blockSize;
    public int ivLength;
    public CipherEngine cipherEngine;
    public byte[] keyData;
    public HashEngine hashEngine;
    public CryptoParameters primaryParameters;
    public CryptoParameters secondaryParameters;
    public byte[] auxiliaryData;
    /**
     * This is an int, so a version is held as one number. For example, 772 is 0x0304.
     */
    public int protocolVersion;

    /**
     * These are raw collections, so entries come back as Object and callers must cast. Hashtable
     * and Vector synchronize each call, but a sequence of calls is not atomic. Hashtable rejects
     * null keys and null values.
     */
    public static Hashtable suiteMap = new Hashtable<>();
    public static Vector suiteList = new Vector<>();
    /**
     * Static fields initialize in textual order, so suiteMap and suiteList are already non-null
     * when buildTable() runs. Moving either below this line would leave it null during that call.
     * The suites declared further down, tls13Aes128GcmSha256 included, are not yet built at that
     * point.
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
     * Holds 40 bytes of 0x36, the short form of pad1Long. final fixes only the reference. The
     * elements stay writable, and every user shares this one array.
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
     * Holds 48 bytes of 0x5c, pairing with pad1Long at the same length.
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
     * Holds 40 bytes of 0x5c, pairing with pad1Short at the same length.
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
    /**
     * This and the following suite fields have no initializer. Each stays null until some code
     * assigns it, so reading one earlier yields null.
     */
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
}
