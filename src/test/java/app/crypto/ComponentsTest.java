package app.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/* The parts of the components that run without ProtocolHandler: the JOSE HMAC and the JSON reader/writer. */
class ComponentsTest {
    static ScriptSession parse(String json, int depth, boolean lenient) {
        ScriptSession session = new ScriptSession(null, new Object());
        session.source = json;
        session.setDepth(depth);
        session.setLenient(lenient);
        session.loadInput();
        return session;
    }

    // JWS HS256 of RFC 7515 appendix A.1; HS384/HS512 with a key longer than a block, fed in pieces as
    // CcmCipher feeds the AES_CBC_HMAC_SHA2 MAC, against the JDK; the session starts over after a MAC
    @Test
    void hmac() throws Exception {
        CipherSession mac = new CipherSession(null, new Object());
        mac.inputBuffer.setBytes(Base64.getUrlDecoder().decode(
                "AyM1SysPpbyDfgZld3umj1qzKObwVMkoqQ-EstJQLr_T-1qS0gZH75aKtMN3Yj0iPS4hcgUuTwjAzZr1Z9CAow"));
        mac.setVersion(13);
        byte[] input = ("eyJ0eXAiOiJKV1QiLA0KICJhbGciOiJIUzI1NiJ9.eyJpc3MiOiJqb2UiLA0KICJleHAiOjEzMDA4MTkzODAsDQogImh0dH"
                + "A6Ly9leGFtcGxlLmNvbS9pc19yb290Ijp0cnVlfQ").getBytes(StandardCharsets.US_ASCII);
        assertEquals("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk",
                Base64.getUrlEncoder().withoutPadding().encodeToString(mac.transform(input, true)));
        byte[] key = new byte[131];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (i * 7);
        }
        mac.inputBuffer.setBytes(key);
        for (int version = 14; version <= 15; version++) {
            Mac jdk = Mac.getInstance(version == 14 ? "HmacSHA384" : "HmacSHA512");
            jdk.init(new SecretKeySpec(key, jdk.getAlgorithm()));
            mac.setVersion(version);
            for (int round = 0; round < 2; round++) {
                assertEquals(0, mac.transform(new byte[] { 1, 2 }, false).length);
                mac.transform(new byte[0], false);
                assertArrayEquals(jdk.doFinal(new byte[] { 1, 2, 3 }), mac.transform(new byte[] { 3 }, true));
            }
        }
    }

    // selection by absolute and relative paths, value types and text, the selected path, depth, errors
    @Test
    void jsonRead() {
        String json = "{\"payload\":\"eyJ\",\"signatures\":[{\"protected\":\"p1\",\"signature\":\"s1\"},"
                + "{\"header\":{\"kid\":\"a\\\"b\\u00e9\\n\"},\"signature\":\"s2\"}], \"n\":-1.5e3,\"t\":true,\"z\":null}";
        ScriptSession s = parse(json, 0, false);
        assertTrue(s.hasOption("/*/signatures"));
        assertEquals(1, s.getValueType());
        assertTrue(s.hasOption("[2]"));
        assertTrue(s.hasOption("header/kid"));
        assertEquals("a\"b\u00e9\n", s.getText());
        assertEquals("kid", s.getLastError());
        String path = s.getFilePath();
        s.appendText("/*/signatures/[1]");
        assertEquals(0, s.getValueType());
        assertEquals("{\"protected\":\"p1\",\"signature\":\"s1\"}", s.getText());
        s.appendText(path);
        assertEquals("kid", s.getLastError());
        String[][] values = { { "n", "-1.5e3", "3" }, { "t", "true", "4" }, { "z", "null", "5" }, { "payload", "eyJ", "2" } };
        for (String[] v : values) {
            s.appendText("/*/" + v[0]);
            assertEquals(v[1], s.getText());
            assertEquals(Integer.parseInt(v[2]), s.getValueType());
        }
        assertFalse(s.hasOption("/*/signatures/[3]"));
        assertFalse(s.hasOption("/*/nothing"));
        assertThrows(CodedException.class, () -> s.appendText("/*/nothing"));
        ScriptSession top = parse(json, 1, false);
        assertTrue(top.hasOption("/*/signatures"));
        assertTrue(top.getText().startsWith("[{\"protected\""));
        assertFalse(top.hasOption("/*/signatures/[1]"));
        assertThrows(CodedException.class, () -> parse("{} x", 0, false));
        assertEquals(0, parse("{} x", 0, true).getValueType());
        for (String bad : new String[] { "{\"a\":}", "{\"a\" 1}", "[1,]", "\"\\x\"", "{\"a\":tru}", "[1" }) {
            assertThrows(CodedException.class, () -> parse(bad, 0, true), bad);
        }
    }

    // the writer: one object, members by type, string escapes; what it writes reads back
    @Test
    void jsonWrite() {
        ScriptSession w = new ScriptSession(null, new Object());
        w.clear();
        w.emitWithPrefix("alg", "HS256", 2);
        w.emitWithPrefix("x5c", "[\"MIIB\"]", 1);
        w.emitWithPrefix("p2c", "4096", 3);
        w.emitWithPrefix("b64", "FALSE", 4);
        w.emitWithPrefix("q", "a\"\\\n\u0001", 2);
        w.endGroup();
        assertEquals("{\"alg\":\"HS256\",\"x5c\":[\"MIIB\"],\"p2c\":4096,\"b64\":false,\"q\":\"a\\\"\\\\\\n\\u0001\"}", w.getOutput());
        ScriptSession r = parse(w.getOutput(), 0, false);
        r.appendText("/*/q");
        assertEquals("a\"\\\n\u0001", r.getText());
        r.appendText("/*/x5c/[1]");
        assertEquals("MIIB", r.getText());
    }
}
