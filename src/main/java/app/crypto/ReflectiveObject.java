/*
 * A CryptoProvider that creates an instance of a class named at runtime and serves each lookup by
 * calling a method on that instance through reflection. The requested name is passed as the single
 * String argument, and the result is cast to the return type. Each lookup decodes its method name
 * and an error label through StringDecoder. Reflection failures become CryptoExceptions.
 */
package app.crypto;

import app.support.BitOps;
import app.text.StringDecoder;

public class ReflectiveObject extends CryptoProvider {
    public String className = "";
    public Object target = null;

    /**
     * Parameter types come from the runtime classes of the arguments, and getMethod needs an exact
     * public match. A target method declared with an Object or interface parameter is therefore
     * not found. Any exception, including one thrown by the invoked method or a null element in
     * params, is rewrapped as a CryptoException.
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] params) throws CryptoException {
        try {
            Class[] paramTypes = new Class[0];
            if (params != null) {
                paramTypes = new Class[params.length];
                for (int i = 0; i < params.length; i++) {
                    paramTypes[i] = params[i].getClass();
                }
            }
            // With params null, the lookup is for a public method with no parameters.
            return obj.getClass().getMethod(methodName, paramTypes).invoke(obj, params);
        } catch (Exception e) {
            throw new CryptoException(BitOps.decode(71, "", BitOps.appendDecoded(5, "", new StringBuilder(), methodName)));
        }
    }

    /**
     * Wraps a second time, adding the label, the alias and a description of the caught exception.
     */
    public static Object invokeWithStringArg(Object target, String methodName, String alias, String label) throws CryptoException {
        try {
            return invokeMethod(target, methodName, new Object[]{alias});
        } catch (Exception e) {
            throw new CryptoException(StringDecoder.decode("", 4) + label + StringDecoder.decode("", 539) + alias + StringDecoder.decode("", -20) + CodedException.describe(e));
        }
    }

    /**
     * Needs a public no-argument constructor. Any loading or instantiation failure propagates
     * unchanged.
     */
    public ReflectiveObject(String className) throws Exception {
        this.target = Class.forName(className).newInstance();
        this.className = className;
    }

    @Override
    public String getName() {
        return this.className;
    }

    @Override
    public TableSpec getSigner(String signatureName) throws CryptoException {
        String methodName = Integer.parseInt("0") != 0 ? StringDecoder.decode(null, 0) : StringDecoder.decode("", -48);
        return (TableSpec) invokeWithStringArg(this.target, methodName, signatureName, StringDecoder.decode("", -84));
    }

    @Override
    public CipherBase getKeyFactory(String publicKeyName) throws CryptoException {
        String methodName = Integer.parseInt("0") != 0 ? StringDecoder.decode(null, 0) : StringDecoder.decode("", -5);
        return (CipherBase) invokeWithStringArg(this.target, methodName, publicKeyName, StringDecoder.decode("", 2623));
    }

    @Override
    public CipherBase getDigest(String publicKeyName) throws CryptoException {
        try {
            String methodName = StringDecoder.decodeKeyed(Integer.parseInt("0") != 0 ? 1 : -82, "");
            return (CipherBase) invokeWithStringArg(this.target, methodName, publicKeyName, StringDecoder.decodeKeyed(149, ""));
        } catch (CryptoException e) {
            // fall back to the key factory lookup
            return getKeyFactory(publicKeyName);
        }
    }

    @Override
    public KeyedCipherBase getCertStore(String publicKeyName) throws CryptoException {
        String methodName = Integer.parseInt("0") != 0 ? StringDecoder.decode(null, 1) : StringDecoder.decode("", 6);
        return (KeyedCipherBase) invokeWithStringArg(this.target, methodName, publicKeyName, StringDecoder.decode("", 109));
    }

    @Override
    public ByteSink getRandomSource(String policyName) throws CryptoException {
        String methodName = Integer.parseInt("0") != 0 ? StringDecoder.decode(null, 0) : StringDecoder.decode("", 93);
        return (ByteSink) invokeWithStringArg(this.target, methodName, policyName, StringDecoder.decode("", 1275));
    }

    @Override
    public AbstractCipherSpec getCipher(String simploceName) throws CryptoException {
        String methodName = StringDecoder.decodeKeyed(Integer.parseInt("0") != 0 ? 1 : -10, "");
        return (AbstractCipherSpec) invokeWithStringArg(this.target, methodName, simploceName, StringDecoder.decodeKeyed(-18, ""));
    }
}
