/*
 * Builds a binary decoding tree from the parallel codes and symbols vectors in HuffmanCodec. Each
 * code's bits are walked from root, and any missing node is created on the way. The symbol is
 * stored on the node where the code ends.
 */
package app.crypto;

public class CodeTable {
   public  HuffmanTreeNode root = new HuffmanTreeNode(null, null, null);

   // builds the decoding tree: bit 1 goes right, anything else goes left
   public 
   CodeTable() {
      for (int ci = 0; ci < HuffmanCodec.codes . size(); ci++) {
         byte[] code = (byte[])HuffmanCodec.codes . elementAt(ci);
         char symbol = ((Character)HuffmanCodec.symbols . elementAt(ci)).charValue();
         HuffmanTreeNode n = root;
         // Codes with a shared prefix reuse the same nodes. A repeated code overwrites the earlier
         // symbol, and an empty code puts its symbol on root.
         for (int bi = 0; bi < code . length; bi++) {
            if (code[bi] != 1) {
               if (n . left == null)
                  n . left = new HuffmanTreeNode(n, null, null);
               n = n . left;
            }
            else {
               if (n . right == null)
                  n. right = new HuffmanTreeNode(n, null, null);
               n = n . right;
            }
         }
         n.symbol = symbol;
      }
   }
}
