/*
 * Holds a cipher mode number and accepts only 3 through 6; other values throw CodedException with
 * code 280.
 */
package app.crypto;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

public class ModeParameterSpec implements AlgorithmParameterSpec, Serializable {
	public int mode;
	public ModeParameterSpec(int mode) {
		if(mode < 3 || mode > 6)
			throw new CodedException(280, StringDecoder.StringDecoder.decode("", -106));

		this.mode = mode;
	}
}
