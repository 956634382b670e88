/*
 * Produces an RC4-style keystream. setKey fills a 256-entry permutation from the key and resets
 * both indices. consume swaps entries in that permutation to produce each output byte. The indices
 * stay in state between calls, so consecutive calls continue one stream.
 */
package app.crypto;

public class Rc4Cipher extends ByteSink
{	public int[] sbox = new int[256];
	public int[] state = new int[]{0, 0};
	
	public void setKey(byte[] data)
	{	state[0] = state[1] = 0;
		// A null or empty key resets the indices but leaves sbox as it was.
		if (data==null||data.length==0) return;
		for(int k=0;k<256;k++) sbox[k]=k;
		int ind = 0;
		for(int k=0;k<256;k++)
		{	int kdv = sbox[k];
			int keyByte = data[k % data.length];
			// Key bytes are signed, but masking the sum with 0xFF gives the same index as unsigned
			// addition mod 256; a byte of -1 acts as 255.
			ind = (ind + kdv + keyByte)&0xFF;
			sbox[k] = sbox[ind]; sbox[ind] = kdv;
		}
	}
	@Override
	public void consume(byte[] data)
	{	if (data==null||data.length<=0) return;
		int i = state[0], j = state[1];
		int i1, i2;
		// Each byte is replaced by the next keystream byte.
		for(int k=0;k<data.length;k++)
		{	i = (i+1)&0xFF;
			j = (j+sbox[i])&0xFF;
			i1 = sbox[i]; i2 = sbox[j];
			sbox[i] = i2; sbox[j] = i1;
			data[k] = (byte)(sbox[(i1+i2)&0xFF]&0xFF);
		}
		state[0] = i; state[1] = j;
	}
}
