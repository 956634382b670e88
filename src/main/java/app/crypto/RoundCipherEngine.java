package app.crypto;

public class RoundCipherEngine extends CipherMode {
	public RoundCipherEngine(byte[] key, byte[] iv, int mode, int length, int padding) {
		super(iv, 16, 16, mode, length, padding);
		
		//Set up round keys and substitution tables from the key
		CipherCore.expandKey(key, roundKeys, substitution);
	}
	
	@Override
	public void advanceBlock() throws Exception {
		//Process the current block with the round keys
		CipherCore.encryptBlock(buffer, roundKeys, substitution);
	}
	//Round Keys
	public int[] roundKeys = new int[40];
	//Substitution tables
	public int[] substitution = new int[1024];
}
