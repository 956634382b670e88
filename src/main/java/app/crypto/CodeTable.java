package app.crypto;

public class CodeTable {
   public  HuffmanNode2 root = new HuffmanNode2(null, null, null);

   // builds the decoding tree: bit 1 goes right, anything else goes left
   public 
   CodeTable() {
      for (int ci = 0; ci < HuffmanCodec.codes . size(); ci++) {
         byte[] code = (byte[])HuffmanCodec.codes . elementAt(ci);
         char symbol = ((Character)HuffmanCodec.symbols . elementAt(ci)).charValue();
         HuffmanNode2 n = root;
         for (int bi = 0; bi < code . length; bi++) {
            if (code[bi] != 1) {
               if (n . left == null)
                  n . left = new HuffmanNode2(n, null, null);
               n = n . left;
            }
            else {
               if (n . right == null)
                  n. right = new HuffmanNode2(n, null, null);
               n = n . right;
            }
         }
         n.symbol = symbol;
      }
   }
}
