/*
 * A cipher mode with 8-byte blocks: the constructor fills an 18-entry key table and four 256-entry
 * lookup tables from the key, and advanceBlock runs each buffered block through them.
 */
package app.crypto;

public class TableCipher extends CipherMode {

	// Constructor
	public TableCipher (byte[] key,  byte[] initVector,
             int exponent, int leftoverBlockSize, int t)
	{
		// Set the mode and block sizes.
		super(initVector, 8, 8, exponent, leftoverBlockSize, t);

		// Initialize the tables.
		BlowfishCore.fillTables(this.keyTable, this.tableK, this.tableL, this.tableM, this.tableN);
		// Runs after fillTables, so expansion starts from the filled tables; the field
		// initializers have already created them once super returns.
		BlowfishCore.expandKey(key, null, this.keyTable, this.tableK,
				this.tableL, this.tableM, this.tableN);
	}

	// Process the buffered block.
	@Override
	public  void advanceBlock() throws Exception
	{
		byte[] data = this.buffer;
		int[] keyTable = null;


		// Both guards always hold, so keyTable, block and firstTable take the instance's values.
		if(Integer.parseInt("0") == 0){
			keyTable = this.keyTable;
		}

		byte[] block = null;
		int[] firstTable = null;
		if(Integer.parseInt("0") == 0){
			block = data;
			firstTable = this.tableK;
		}

		int[] thirdTable;
		int[] secondTable = this.tableL;
		thirdTable = this.tableM;

		BlowfishCore.process(block, keyTable, firstTable,
				secondTable, thirdTable, this.tableN);
	}

	// Key table.
	public int[] keyTable = new int[18];

	// Lookup table.
	public int[] tableK = new int[256];

	// Lookup table.
	public int[] tableL = new int[256];

	// Lookup table.
	public int[] tableM = new int[256];

	// Lookup table.
	public int[] tableN = new int[256];

}
