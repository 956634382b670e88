package app.crypto;

/** A named byte value (ExtensionSpec: name, data, critical flag) under the name its callers use. */
public class NamedBlob extends ExtensionSpec {
    /**
     * Arguments go to ExtensionSpec in the same order: name, data, critical flag.
     */
    public NamedBlob(String name, byte[] data, boolean flag) {
        super(name, data, flag);
    }
}
