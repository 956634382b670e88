/*
 * Binary tree node with left and right child links and a char symbol.
 */
package app.crypto;

public class HuffmanTreeNode
{
   public HuffmanTreeNode left;
   public HuffmanTreeNode right;

   public char symbol;

   public HuffmanTreeNode(HuffmanTreeNode node, HuffmanTreeNode left, HuffmanTreeNode right)
   {
      this.left = left;
      this.right = right;
   }
}
