/*
 * Tests, with JUnit 5, a set of text, header and file helpers, and each test builds its own
 * objects. The covered code paths are Digest challenge parsing and response building, header
 * parameter splitting with extended values, date pattern errors, group code sizes, distinguished
 * name splitting, size-limited numbered files read back as one stream, XML prefix scope, path
 * lookups over a node tree, a converting list view and small string and byte helpers.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextWebTest {
    @Test
    void digestAuthRfc2617Example() {
        // The qop value holds a comma inside quotes, so getAttr must read up to the closing quote
        // rather than the first comma.
        String challenge = "Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", "
                + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"";
        assertEquals("auth,auth-int", SetCookieHeader.getAttr(challenge, "qop"));
        assertEquals("5ccc069c403ebaf9f0171e9517f40e41", SetCookieHeader.getAttr(challenge, "opaque"));
        // The realm value itself contains the text nonce, so getAttr must match the attribute
        // name, not the first place that text appears.
        assertEquals("abc", SetCookieHeader.getAttr("Digest realm=\"nonce@host\", nonce=\"abc\"", "nonce"));
        // An unquoted value is read to the end of the string.
        assertEquals("MD5", SetCookieHeader.getAttr("Digest nonce=\"abc\", algorithm=MD5", "algorithm"));
        SetCookieHeader h = new SetCookieHeader();
        // parse() looks the attribute names up through hidden strings, so the fields are set as it would.
        h.host = SetCookieHeader.getAttr(challenge, "realm");
        h.useIpMode = SetCookieHeader.getAttr(challenge, "nonce");
        h.useIPv6 = SetCookieHeader.getAttr(challenge, "opaque");
        h.mVersion = "auth";
        h.algorithm = "MD5";
        h.token = "-0a4f113b"; // buildHeader drops the cnonce's first character (the emptied marker of :522/:537)
        h.setNameValue("Mufasa", "Circle Of Life");
        h.setPayload("GET", "/dir/index.html", null);
        // The first build uses nonce count 1, so the response equals the known digest for these
        // credentials, method and URI.
        String header = h.buildHeader();
        assertTrue(header.contains("00000001"), header);
        assertTrue(header.contains("6629fae49393a05397450978507c4ef1\""), header);
        // A second call raises the count, so the same inputs give a different response and
        // buildHeader is not repeatable.
        assertFalse(h.buildHeader().contains("6629fae49393a05397450978507c4ef1"), "nc 2 changes the response");
    }

    @Test
    void setCookieAndRfc2231Parameters() {
        // Parts without '=', such as Secure and HttpOnly, still count as entries and keep their
        // name.
        Vector parts = HeaderParameter.parseList("SID=31d4d96e407aad42; Path=/; Secure; HttpOnly", ';');
        assertEquals(4, parts.size());
        assertEquals("Secure", ((HeaderParameter) parts.get(2)).name);
        assertEquals("HttpOnly", ((HeaderParameter) parts.get(3)).name);
        // The lookup ignores case, because the list holds Path but the query is path.
        assertEquals("/", HeaderParameter.getValue(parts, "path"));
        assertEquals("SID=31d4d96e407aad42", Cookie.parse("SID=31d4d96e407aad42; Path=/; Secure; HttpOnly").toString());
        // The separator splits only outside quotes, so the quoted value keeps its semicolon.
        assertEquals("x;y", HeaderParameter.getValue(HeaderParameter.parseList("a=\"x;y\"; b=2", ';'), "a"));

        // The starred name is split at the two apostrophes into charset, language and
        // percent-encoded text, and the star is dropped from the name; index 0 is the media type.
        Vector ext = HeaderParameter.parseList("application/x-stuff; title*=us-ascii'en-us'This%20is%20%2A%2A%2Afun%2A%2A%2A", ';');
        HeaderParameter title = (HeaderParameter) ext.get(1);
        assertEquals("title", title.name);
        assertEquals("This is ***fun***", title.value);
        assertEquals("us-ascii", title.charset);
        assertEquals("en-us", title.language);
    }

    @Test
    void dateFormatErrors() {
        // The pattern is rejected with code 202, the same code the strict XML parse below reports.
        CodedException e = assertThrows(CodedException.class, () -> DateParser.format2(new Date(0), "yyyy-qq"));
        assertEquals(202, e.errorCode);
    }

    @Test
    void tlsGroupBitsConcatAndNames() {
        assertEquals(256, LocaleCodes.codeToFlags(23));  // secp256r1
        assertEquals(521, LocaleCodes.codeToFlags(25));  // secp521r1
        assertEquals(2048, LocaleCodes.codeToFlags(256)); // ffdhe2048
        assertEquals(8192, LocaleCodes.codeToFlags(260)); // ffdhe8192
        assertThrows(CodedException.class, () -> LocaleCodes.codeToFlags(29));
        // Both helpers lay the arrays end to end in argument order.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, LocaleCodes.concat3(new byte[] {1}, new byte[] {2, 3}, new byte[] {4}));
        assertArrayEquals(new byte[] {1, 2}, LocaleCodes.concat(new byte[] {1}, new byte[] {2}));
        // The name is split only at unescaped commas outside quotes, and quotes are removed; a
        // backslash with two hex digits becomes that character, so \55 yields U.
        assertEquals(Arrays.asList("CN=Doe, John", "O=Acme, Inc.", "C=US"),
                LocaleCodes.parseDistinguishedName("CN=Doe\\, John, O=\"Acme, Inc.\", C=\\55S"));
        // An escaped leading space is kept after the equals sign.
        assertEquals(Arrays.asList("CN= Doe"), LocaleCodes.parseDistinguishedName("CN=\\ Doe"));
    }

    @Test
    void rotatingOutputReadBackAsOneStream(@TempDir Path dir) throws Exception {
        // The two question marks become a two-digit file index.
        String name = dir + File.separator + "r??.log";
        // A 4-byte limit splits ten bytes into abcd, efgh and ij across three files.
        RotatingFileOutputStream out = new RotatingFileOutputStream(name, 4, false);
        out.write("abcdefghij".getBytes(StandardCharsets.US_ASCII));
        out.close();
        assertEquals("abcd", Files.readString(dir.resolve("r00.log")));
        assertEquals("ij", Files.readString(dir.resolve("r02.log")));
        // Given the same pattern, the reader joins the numbered files in order.
        ReopenableFileInputStream in = new ReopenableFileInputStream(name);
        assertEquals("abcdefghij", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        in.close();
        // Opening the same pattern again while its files exist fails with code 8.
        assertEquals(8, assertThrows(CodedException.class, () -> new RotatingFileOutputStream(name, 4, false)).errorCode);
        // A missing file fails with code 4, whether the name is plain or a pattern.
        assertEquals(4, assertThrows(CodedException.class,
                () -> new ReopenableFileInputStream(dir + File.separator + "none.log")).errorCode);
        assertEquals(4, assertThrows(CodedException.class,
                () -> new ReopenableFileInputStream(dir + File.separator + "none??.log")).errorCode);
    }

    @Test
    void xmlPrefixesGoOutOfScopeWithTheirElement() throws Exception {
        XmlDocument doc = new XmlDocument(null, new Object());
        doc.setLenient(false);
        // Prefix p is declared on r, so it stays bound for p:z after y and x close; the end of q's
        // scope inside x leaves p alone.
        doc.parse("<r xmlns:p=\"u\"><y><x xmlns:q=\"v\"/></y><p:z/></r>");
        // Here p is declared on x, which closes before p:z, so p is unbound there.
        assertEquals(202, assertThrows(CodedException.class, () -> doc.parse("<r><x xmlns:p=\"u\"/><p:z/></r>")).errorCode);
    }

    @Test
    void jsonPathOverTree() {
        PathNode2 root = new PathNode2(null, "root", 0);
        PathNode2 store = new PathNode2(null, "store", 0);
        PathNode2 book = new PathNode2(null, "book", 0);
        root.addChild(store);
        store.addChild(book);
        for (String t : new String[] {"Sayings", "Sword"}) {
            // Array items are children with an empty name.
            PathNode2 item = new PathNode2(null, "", 0);
            PathNode2 title = new PathNode2(null, "title", 0);
            title.text.append(t);
            item.addChild(title);
            book.addChild(item);
        }
        PathParser p = new PathParser();
        // The query index counts from zero, so book[1] reaches the second item, Sword.
        p.tokens = PathParser.parse("$.store.book[1].title");
        PathNode2 found = root.findByParser(p);
        assertEquals("Sword", found.getText());
        assertEquals("/root/store/book/[1]/title", found.getPath());
        p = new PathParser();
        // Only two items exist, so index 2 gives null.
        p.tokens = PathParser.parse("$['store'].book[2]");
        assertNull(root.findByParser(p));

        // find counts a bracketed segment from one, so [1] reaches the first item, Sayings.
        assertEquals("Sayings", root.find(new StringTokenizer("root/store/book/[1]/title", "/"), true, false).getText());
        store.addChild(new PathNode2(null, "pen", 0));
        assertNull(store.find(new StringTokenizer("book[2]", "/"), false, false), "no second book: null, not NPE");
    }

    @Test
    void convertingListAndUtilities() {
        List<Integer> backing = new ArrayList<>(Arrays.asList(1, 2));
        // Elements are shown as n plus the number and unwrapped by dropping the first character,
        // and writes reach the backing list.
        ConvertingList<String, Integer> view = new ConvertingList<String, Integer>(backing, false) {
            public String wrapElement(Integer i) { return "n" + i; }
            public Integer unwrapElement(String s) { return Integer.valueOf(s.substring(1)); }
        };
        assertEquals("n2", view.get(1));
        // set replaces the element just returned, and add inserts after it, so 1 becomes 7 and 9
        // lands before 2.
        ListIterator<String> it = view.listIterator();
        it.next();
        it.set("n7");
        it.add("n9");
        assertEquals(Arrays.asList(7, 9, 2), backing);
        assertTrue(view.contains("n9"));
        // Only 7 is missing from the given list, so it is removed and a change is reported.
        assertTrue(view.retainAll(Arrays.asList("n9", "n2")));
        assertEquals(Arrays.asList(9, 2), backing);
        // With the flag true, writes fail both directly and through the iterator.
        ConvertingList<String, Integer> ro = new ConvertingList<String, Integer>(backing, true) {
            public String wrapElement(Integer i) { return "n" + i; }
            public Integer unwrapElement(String s) { return Integer.valueOf(s.substring(1)); }
        };
        assertThrows(UnsupportedOperationException.class, () -> ro.set(0, "n1"));
        ListIterator<String> roIt = ro.listIterator();
        roIt.next();
        assertThrows(UnsupportedOperationException.class, () -> roIt.set("n1"));

        InternPool pool = new InternPool();
        StringBuffer text = new StringBuffer("abcabc");
        String first = pool.intern(text, 0, 3);
        // Equal character ranges give the same String, whichever buffer they come from.
        assertSame(first, pool.intern(text, 3, 6));
        // After a hundred more entries, the first String is still returned.
        for (int i = 0; i < 100; i++) {
            pool.intern(new StringBuffer("k" + i), 0, ("k" + i).length());
        }
        assertSame(first, pool.intern(new StringBuffer("abc"), 0, 3));

        NameValue nv = new NameValue("k", "");
        // The empty start gets no leading space, and later values are joined with one space.
        nv.appendValue("a");
        nv.appendValue("b");
        assertEquals("a b", nv.getValue());

        // from and to, whether the builder is empty or not
        byte[] abcd = "abcd".getBytes();
        // Each call takes the bytes from index 1 to 3, which is bc.
        assertEquals("bcbc", new String(new ByteStringBuilder().setOrAppend(abcd, 1, 3).setOrAppend(abcd, 1, 3).toByteArray()));

        StringList list = new StringList();
        list.addString("a");
        // Truncating one entry to length 2 pads with an empty string, shown as the empty item in
        // [a,].
        list.truncate(2);
        assertEquals("[a,]", list.toString());
    }
}
