package app.crypto;

/**
 * Node in a Huffman tree, containing up to two child nodes.
**/

public class HuffmanNode
{
	public HuffmanNode left;
	public HuffmanNode right;
	public int weight;
	public int symbol;

	/**
	 * Construct a leaf node.
	**/

	public HuffmanNode(int node_weight, int node_symbol)
	{
		weight = node_weight;
		symbol = node_symbol;
		left = null;
		right = null;
	}

	/**
	 * Construct an internal node from two child nodes.
	**/

	public HuffmanNode(HuffmanNode left_node, HuffmanNode right_node)
	{
		left = left_node;
		right = right_node;
		// Weight is the sum of the children, e.g. 3 and 5 give 8; both children must be non-null.
		weight = left_node.weight + right_node.weight;
		// -1 marks an internal node; only leaves write into the array.
		symbol = -1;
	}

	/**
	 * Store the depth of each leaf in this branch, indexed by symbol.
	**/

	public void assignCodes(byte[] huffman_nodes, int node)
	{
		// A node is a leaf when left is null; the internal-node constructor always sets both
		// children.
		if (left == null)
		{
			// Depth is stored as a byte, so the array must be longer than every leaf symbol.
			// Starting at 0 for the root, depth equals code length.
			huffman_nodes[symbol] = (byte)node;
		}

		else
		{
			int next = node + 1;
			left.assignCodes(huffman_nodes, next);
			right.assignCodes(huffman_nodes, next);
		}
	}
}
