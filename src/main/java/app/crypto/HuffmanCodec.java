/*
 * Converts text to a packed bit stream using a fixed table of variable-length bit patterns, and
 * converts such a stream back to text. initialize runs once during class initialization and fills
 * two parallel vectors, where the pattern at index i belongs to the symbol at index i. After both
 * vectors are filled, it builds the CodeTable that decode walks. encode looks each character up in
 * symbols and writes its pattern's bits into bytes, most significant bit first, padding the final
 * byte with ones. decode reads bits in the same order and walks from the tree's root until it
 * reaches a node with no children. All of this state lives in public static fields that both
 * directions share.
 */
package app.crypto;

import java.util.Vector;

public class HuffmanCodec {

    /**
     * Parallel lists filled by initialize: codes holds byte arrays of 0/1 values, and symbols
     * holds boxed Characters. encode reads them by shared index, so their order must stay in step.
     */
    public static Vector codes, symbols;
    /**
     * Built only after codes and symbols are complete; decode reads only its root and the left,
     * right and symbol fields of its nodes.
     */
    public static CodeTable tree;
    /**
     * Running initialize from this initializer fills the tables when the class loads. codes,
     * symbols and tree have no initializers of their own, so nothing resets them afterwards.
     * Giving any of them an initializer would reset it after initialize had filled it.
     */
    public static boolean initialized = HuffmanCodec.initialize();

    /**
     * Returns true in every path, so the static initializer stores true. A repeat call returns at
     * once and does not rebuild the vectors or the tree.
     */
    public static boolean initialize() {
        // During class loading this field still holds its default false here, so the first call
        // always does the full setup.
        if ( HuffmanCodec.initialized ) {
            return true;
        }
        // The flag is set before the tables are built, so any call that re-enters initialize
        // during setup returns early instead of starting a second build.
        HuffmanCodec.initialized = true;

        // Fresh vectors are made here and then filled purely by appending, so the order of the add
        // calls below decides each pattern's index.
        HuffmanCodec.codes = new Vector();
        HuffmanCodec.symbols = new Vector();

        // Bit patterns of the prefix code, in the same order as the symbols added below;
        // symbols without a pattern get an empty one.
        byte[] c;
        // Every add below appends the next index. Inserting or dropping a pattern without the
        // matching change to the symbol list shifts the pairing of every later entry.
        c = new byte[6];
        c[0] = 0;
        c[1] = 1;
        c[2] = 0;
        c[3] = 1;
        c[4] = 0;
        c[5] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[10];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 0;
        c[8] = 0;
        c[9] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[10];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 0;
        c[8] = 0;
        c[9] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[12];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 1;
        c[8] = 1;
        c[9] = 0;
        c[10] = 1;
        c[11] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[13];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 1;
        c[8] = 1;
        c[9] = 1;
        c[10] = 0;
        c[11] = 0;
        c[12] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[6];
        c[0] = 0;
        c[1] = 1;
        c[2] = 0;
        c[3] = 1;
        c[4] = 0;
        c[5] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[8];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 0;
        c[6] = 0;
        c[7] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[11];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 1;
        c[8] = 0;
        c[9] = 1;
        c[10] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[10];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 0;
        c[8] = 1;
        c[9] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[10];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 0;
        c[8] = 1;
        c[9] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[8];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 0;
        c[6] = 0;
        c[7] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[11];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        c[6] = 1;
        c[7] = 1;
        c[8] = 0;
        c[9] = 1;
        c[10] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[8];
        c[0] = 1;
        c[1] = 1;
        c[2] = 1;
        c[3] = 1;
        c[4] = 1;
        c[5] = 0;
        c[6] = 1;
        c[7] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[6];
        c[0] = 0;
        c[1] = 1;
        c[2] = 0;
        c[3] = 1;
        c[4] = 1;
        c[5] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[6];
        c[0] = 0;
        c[1] = 1;
        c[2] = 0;
        c[3] = 1;
        c[4] = 1;
        c[5] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[6];
        c[0] = 0;
        c[1] = 1;
        c[2] = 1;
        c[3] = 0;
        c[4] = 0;
        c[5] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[5];
        c[0] = 0;
        c[1] = 0;
        c[2] = 0;
        c[3] = 0;
        c[4] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[5];
        c[0] = 0;
        c[1] = 0;
        c[2] = 0;
        c[3] = 0;
        c[4] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[5];
        c[0] = 0;
        c[1] = 0;
        c[2] = 0;
        c[3] = 1;
        c[4] = 0;
        HuffmanCodec.codes.add(c);
        c = new byte[6];
        c[0] = 0;
        c[1] = 1;
        c[2] = 1;
        c[3] = 0;
        c[4] = 0;
        c[5] = 1;
        HuffmanCodec.codes.add(c);
        c = new byte[6];
        c[0] = 0;
        c[1] = 1;
        c[2] = 1;
        c[3] = 0;
        c[4] = 1;
        c[5] = 0;
        HuffmanCodec.codes.add(c);
        // Array literals append in exactly the same way as the element-by-element entries above
        // and continue the same index sequence.
        HuffmanCodec.codes.add(new byte[] {0, 1, 1, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {0, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {0, 1, 1, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {0, 1, 1, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {0, 1, 1, 1, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 0, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 1, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 1, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 1, 1, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 0, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 0, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 0, 1, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 0, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 0, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 0, 1, 1, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 0, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 0, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 0, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {0, 0, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {0, 0, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {0, 0, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 0, 1, 1, 1});
        HuffmanCodec.codes.add(new byte[] {0, 0, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 0, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 0, 1, 0});
        HuffmanCodec.codes.add(new byte[] {0, 0, 1, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {0, 1, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {0, 1, 0, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 0, 1, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 0, 1, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 0, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 0, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 0, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 0, 1, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1});
        HuffmanCodec.codes.add(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1});

        // Each char is autoboxed to a Character. encode finds it through indexOf, which compares
        // with equals, so lookups match by character value. The list runs in ascending order from
        // space to tilde, and encode drops any character not listed.
        HuffmanCodec.symbols.add(' ');
        HuffmanCodec.symbols.add('!');
        HuffmanCodec.symbols.add('"');
        HuffmanCodec.symbols.add('#');
        HuffmanCodec.symbols.add('$');
        HuffmanCodec.symbols.add('%');
        HuffmanCodec.symbols.add('&');
        HuffmanCodec.symbols.add('\'');
        HuffmanCodec.symbols.add('(');
        HuffmanCodec.symbols.add(')');
        HuffmanCodec.symbols.add('*');
        HuffmanCodec.symbols.add('+');
        HuffmanCodec.symbols.add(',');
        HuffmanCodec.symbols.add('-');
        HuffmanCodec.symbols.add('.');
        HuffmanCodec.symbols.add('/');
        HuffmanCodec.symbols.add('0');
        HuffmanCodec.symbols.add('1');
        HuffmanCodec.symbols.add('2');
        HuffmanCodec.symbols.add('3');
        HuffmanCodec.symbols.add('4');
        HuffmanCodec.symbols.add('5');
        HuffmanCodec.symbols.add('6');
        HuffmanCodec.symbols.add('7');
        HuffmanCodec.symbols.add('8');
        HuffmanCodec.symbols.add('9');
        HuffmanCodec.symbols.add(':');
        HuffmanCodec.symbols.add(';');
        HuffmanCodec.symbols.add('<');
        HuffmanCodec.symbols.add('=');
        HuffmanCodec.symbols.add('>');
        HuffmanCodec.symbols.add('?');
        HuffmanCodec.symbols.add('@');
        HuffmanCodec.symbols.add('A');
        HuffmanCodec.symbols.add('B');
        HuffmanCodec.symbols.add('C');
        HuffmanCodec.symbols.add('D');
        HuffmanCodec.symbols.add('E');
        HuffmanCodec.symbols.add('F');
        HuffmanCodec.symbols.add('G');
        HuffmanCodec.symbols.add('H');
        HuffmanCodec.symbols.add('I');
        HuffmanCodec.symbols.add('J');
        HuffmanCodec.symbols.add('K');
        HuffmanCodec.symbols.add('L');
        HuffmanCodec.symbols.add('M');
        HuffmanCodec.symbols.add('N');
        HuffmanCodec.symbols.add('O');
        HuffmanCodec.symbols.add('P');
        HuffmanCodec.symbols.add('Q');
        HuffmanCodec.symbols.add('R');
        HuffmanCodec.symbols.add('S');
        HuffmanCodec.symbols.add('T');
        HuffmanCodec.symbols.add('U');
        HuffmanCodec.symbols.add('V');
        HuffmanCodec.symbols.add('W');
        HuffmanCodec.symbols.add('X');
        HuffmanCodec.symbols.add('Y');
        HuffmanCodec.symbols.add('Z');
        HuffmanCodec.symbols.add('[');
        HuffmanCodec.symbols.add('\\');
        HuffmanCodec.symbols.add(']');
        HuffmanCodec.symbols.add('^');
        HuffmanCodec.symbols.add('_');
        HuffmanCodec.symbols.add('`');
        HuffmanCodec.symbols.add('a');
        HuffmanCodec.symbols.add('b');
        HuffmanCodec.symbols.add('c');
        HuffmanCodec.symbols.add('d');
        HuffmanCodec.symbols.add('e');
        HuffmanCodec.symbols.add('f');
        HuffmanCodec.symbols.add('g');
        HuffmanCodec.symbols.add('h');
        HuffmanCodec.symbols.add('i');
        HuffmanCodec.symbols.add('j');
        HuffmanCodec.symbols.add('k');
        HuffmanCodec.symbols.add('l');
        HuffmanCodec.symbols.add('m');
        HuffmanCodec.symbols.add('n');
        HuffmanCodec.symbols.add('o');
        HuffmanCodec.symbols.add('p');
        HuffmanCodec.symbols.add('q');
        HuffmanCodec.symbols.add('r');
        HuffmanCodec.symbols.add('s');
        HuffmanCodec.symbols.add('t');
        HuffmanCodec.symbols.add('u');
        HuffmanCodec.symbols.add('v');
        HuffmanCodec.symbols.add('w');
        HuffmanCodec.symbols.add('x');
        HuffmanCodec.symbols.add('y');
        HuffmanCodec.symbols.add('z');
        HuffmanCodec.symbols.add('{');
        HuffmanCodec.symbols.add('|');
        HuffmanCodec.symbols.add('}');
        HuffmanCodec.symbols.add('~');

        // Created last, after both vectors are complete, so anything the constructor reads from
        // codes or symbols is already in its final state.
        HuffmanCodec.tree = new CodeTable();

        // The returned value is what the static initializer stores into initialized.
        return true;
    }

    /**
     * Packs the bits of each known character's pattern back to back, with no separators, so
     * decoding relies on the prefix tree to find boundaries. An empty string yields an empty
     * array, and a null string throws NullPointerException at s.length().
     */
    public static byte[] encode(String s) {
        // bitCounter is the next free bit position in current, where 0 is the most significant
        // bit. It stays in the range 0 to 7 between patterns.
        int bitCounter = 0;
        byte current = 0;
        // Receives each byte once all eight of its bits are filled; one more byte may come from
        // the padding step.
        ByteStringBuilder sb = new ByteStringBuilder();
        int i;
        for (int pos = 0; pos < s.length(); ++pos) {
            // indexOf is a linear search over the symbol list, so each character costs a scan
            // before its pattern is fetched.
            i = HuffmanCodec.symbols.indexOf(s.charAt(pos));
            // A character outside the table is skipped silently and leaves no bits, so text such
            // as tabs or newlines disappears from the encoded output.
            if (i < 0) {
                continue;
            }
            // The matching pattern sits at the same index in codes as the character does in
            // symbols.
            byte[] code = (byte[])HuffmanCodec.codes.get(i);
            for (int j = 0; j < code.length; j++) {
                // Only 1 bits need writing, because current starts each byte as zero. For example,
                // with bitCounter 2 a 1 bit ORs in 1<<5, which is 0x20.
                if (code[j] == 1) {
                    current = (byte)(current | (1 << (7 - bitCounter)));
                }
                // Patterns may cross byte boundaries. A 6-bit pattern followed by a 5-bit one
                // fills the first byte after two bits of the second pattern, leaving three bits in
                // the next byte.
                if (++bitCounter == 8) {
                    sb.appendByte(current);
                    bitCounter = 0;
                    current = 0;
                }
            }
        }
        // pad the last byte with 1 bits
        if (bitCounter != 0) {
            // Fills every unused low bit with 1. With bitCounter 3, bits 3 to 7 are set, which ORs
            // in 0x1F.
            for (i = bitCounter; i < 8; ++i) {
                current |= (1 << (7 - i));
            }
            // Written only when a partial byte exists. Output whose length is a whole number of
            // bytes gets no padding byte at all.
            sb.appendByte(current);
        }
        return sb.toByteArray();
    }

    /**
     * Turns bytes from encode back into text by reading each bit, most significant first, and
     * matching the growing bit string against the tree. An empty array gives an empty string.
     */
    public static String decode(byte[] array) {
        StringBuffer out = new StringBuffer();
        // Holds the bits of the symbol currently being read. It is replaced with a new builder
        // each time a symbol completes.
        ByteStringBuilder sb = new ByteStringBuilder();
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < 8; j++) {
                // The byte is promoted to int with sign extension, but the mask keeps a single bit
                // from the low eight, so a set top bit still gives 128, which is greater than 0.
                if ((array[i] & (1 << (7 - j))) > 0) {
                    sb.appendByte((byte) 1);
                }
                else {
                    sb.appendByte((byte) 0);
                }
                // walk the bits collected so far from the root; a leaf completes a symbol
                CodeTable h = HuffmanCodec.tree;
                // The path is rebuilt from the root on every bit rather than kept as a current
                // node, so each bit costs a walk as long as the bits collected so far.
                byte[] tmp = sb.toByteArray();
                HuffmanTreeNode node = h.root;
                // A 1 bit moves right and a 0 bit moves left. If a bit leads to a missing child,
                // node becomes null and the next dereference throws NullPointerException.
                for (int k = 0; k < tmp.length; k++) {
                    if (tmp[k] == 1) {
                        node = node.right;
                    }
                    else {
                        node = node.left;
                    }
                }
                // Only a node with no children ends a symbol. Inner nodes simply wait for more
                // bits.
                if (node.left == null && node.right == null) {
                    out.append(node.symbol);
                    // Starting a new builder makes the next walk begin at the root with only the
                    // following bits.
                    sb = new ByteStringBuilder();
                }
            }
        }
        // Bits left over at the end that never reach a leaf, such as the trailing ones from
        // encode's padding, are discarded without error.
        return out.toString();
    }

}
