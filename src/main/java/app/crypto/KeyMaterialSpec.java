package app.crypto;

import java.security.spec.KeySpec;

/**
 * Key specification; the constructor ignores its arguments.
 */
public class KeyMaterialSpec
        implements KeySpec {
    public KeyMaterialSpec(byte[] curveOID, ModeParameterSpec params) {
    }
}
