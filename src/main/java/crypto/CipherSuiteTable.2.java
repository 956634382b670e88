package crypto;

import util.StringDecoder;
import java.util.Hashtable;
import java.util.Vector;

public class CipherSuiteTable {
    public static Hashtable suiteMap = new Hashtable();
    public static Vector suiteList = new Vector();
    public static Hashtable suiteById = buildTable();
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
    public ByteSink cipherEngine;
    public AeadCipher digest;

    static {
        TLS_AES_128_GCM_SHA256 = new CipherSuiteTable(StringDecoder.decode(5, ""), 4865, 0, 3, StringDecoder.decode(5, ""), 128, 1, 0, 772);
        TLS_AES_256_GCM_SHA384 = new CipherSuiteTable(StringDecoder.decode(441, ""), 4866, 0, 4, StringDecoder.decode(11, ""), 256, 2, 0, 772);
        TLS_CHACHA20_POLY1305_SHA256 = new CipherSuiteTable(StringDecoder.decode(71, ""), 4867, 0, 3, StringDecoder.decode(1075, ""), 256, 1, 0, 772);
        TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(741, ""), 107, 7, 3, StringDecoder.decode(6, ""), 256, 1, 12, 771);
        TLS_DHE_DSS_WITH_AES_256_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(529, ""), 106, 5, 3, StringDecoder.decode(2025, ""), 256, 1, 12, 771);
        TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(1749, ""), 57, 7, 2, StringDecoder.decode(89, ""), 256, 1, 12);
        TLS_DHE_DSS_WITH_AES_256_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(189, ""), 56, 5, 2, StringDecoder.decode(78, ""), 256, 1, 12);
        TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(63, ""), 103, 7, 3, StringDecoder.decode(177, ""), 128, 1, 12, 771);
        TLS_DHE_DSS_WITH_AES_128_CBC_SHA256 = new CipherSuiteTable(StringDecoder.decode(2451, ""), 64, 5, 3, StringDecoder.decode(66, ""), 128, 1, 12, 771);
        TLS_DHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(171, ""), 51, 7, 2, StringDecoder.decode(115, ""), 128, 1, 12);
        TLS_DHE_DSS_WITH_AES_128_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(975, ""), 50, 5, 2, StringDecoder.decode(275, ""), 128, 1, 12);
        TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(88, ""), 22, 7, 2, StringDecoder.decode(185, ""), 192, 1, 12);
        TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(3, ""), 19, 5, 2, StringDecoder.decode(2793, ""), 192, 1, 12);
        TLS_DHE_RSA_WITH_DES_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(-26, ""), 21, 7, 2, StringDecoder.decode(209, ""), 64, 1, 12);
        TLS_DHE_DSS_WITH_DES_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(6, ""), 18, 5, 2, StringDecoder.decode(123, ""), 64, 1, 12);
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
        TLS_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(129, ""), 8, 2, 2, StringDecoder.decode(28, ""), 40, 1, 12);
        TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA = new CipherSuiteTable(StringDecoder.decode(136, ""), 25, 10, 2, StringDecoder.decode(4, ""), 40, 1, 12);
        TLS_RSA_WITH_RC4_128_MD5 = new CipherSuiteTable(StringDecoder.decode(-13, ""), 4, 1, 1, StringDecoder.decode(6, ""), 128, 1, 12);
        TLS_RSA_WITH_RC4_128_SHA = new CipherSuiteTable(StringDecoder.decode(85, ""), 5, 1, 2, StringDecoder.decode(54, ""), 128, 1, 12);
        TLS_DH_anon_WITH_RC4_128_MD5 = new CipherSuiteTable(StringDecoder.decode(765, ""), 24, 9, 1, StringDecoder.decode(112, ""), 128, 1, 12);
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

        suiteList.clear();
        suiteMap.clear();
        for (int counter = 0; counter < supportedTable.length; counter = counter + 1) {
            Integer suiteId;
            StringDecoder.put(suiteMap, suiteId = new Integer(supportedTable[counter].getSuiteId()), supportedTable[counter]);
            // Only suites with an id below 0x10000 that pass the check go into the list
            if ((supportedTable[counter].getSuiteId() & 16711680) != 0 || supportedTable[counter].isRsaKeyExchange())
                continue;

            suiteList.add(supportedTable[counter]);
        }

    }

    public static String suiteName(int id) {
        String suiteContent;
        if (ByteUtils.isEmpty(suiteContent = ((String) suiteById.get(id)))) {
            suiteContent = StringDecoder.decode(5, "") + id + "";
        }
        return suiteContent;
    }
}
