/*
 * Holds key material of one of four kinds, chosen by the integer state field: 1 private key
 * parameters with optional CRT values, 2 modular-exponentiation public parameters, 3 a session key
 * with curve values, 4 a peer key pair. Every export method first checks that state matches its
 * kind, and most then call hasRequiredData. They throw CodedException 288 on a state mismatch or
 * missing data, and 280 when parameters are absent or cannot be completed. Exports build new
 * holder objects but assign the same byte arrays by reference. reset returns everything to state
 * 0, where hasRequiredData is false and each export throws.
 */
package app.crypto;

import java.math.BigInteger;
import java.util.Hashtable;
import text.StringDecoder;

public class KeyExchangeState
{
    public CurveParams privateKeyParams = new CurveParams();
    public ByteParams publicKeyParams = new ByteParams();
    public KeyPair sessionKey = new KeyPair();
    public KeyPair peerKey = new KeyPair();
    public Hashtable attributes = new Hashtable();

    /**
     * It is 0 after reset, and 1 to 4 select which holder the export methods read; nothing in this
     * class sets a nonzero value, so callers assign it directly.
     */
    public int state;
    
    public KeyExchangeState()
    {
        // Starts at state 0 with fresh holders, the same condition reset restores later.
        reset();
    }
    
    /**
     * Checks only the holder chosen by state; any value other than 1 to 4 falls through and
     * returns false.
     */
    public boolean hasRequiredData()
    {
        boolean isValid = false;
        
        switch(state)
        {
            case 1:
                // A private key needs the private exponent plus either the modulus or all four of
                // both primes and both exponents; the public exponent and CRT coefficient are not
                // checked here.
                isValid = (privateKeyParams.privateExponent != null && privateKeyParams.privateExponent.length > 0) &&
                ((privateKeyParams.modulus != null && privateKeyParams.modulus.length > 0) ||
                 (privateKeyParams.prime1 != null && privateKeyParams.prime1.length > 0 &&
                  privateKeyParams.prime2 != null && privateKeyParams.prime2.length > 0 &&
                  privateKeyParams.exponent1 != null && privateKeyParams.exponent1.length > 0 && 
                  privateKeyParams.exponent2 != null && privateKeyParams.exponent2.length > 0));
                break;
            case 2:
                // All four values, including the private value, must be non-empty, so a holder
                // with only a public value fails this check.
                isValid = (publicKeyParams.modulus != null && publicKeyParams.modulus.length > 0) &&
                          (publicKeyParams.order != null && publicKeyParams.order.length > 0) &&
                          (publicKeyParams.generator != null && publicKeyParams.generator.length > 0) &&
                          (publicKeyParams.privateValue != null && publicKeyParams.privateValue.length > 0);
                break;
            case 3:
                isValid = (sessionKey.curveKeyA != null && sessionKey.curveKeyA.length > 0);
                break;
            case 4:
                // Only the private part is checked here; toPeerKey and copyPeerKey rely on the
                // holder's own hasPublic and hasPrivate instead.
                isValid = (peerKey.privateKey != null && peerKey.privateKey.length > 0);
                break;
        }
        
        return isValid;
    }
    
    public boolean isPrivateState() { return (state == 1); }
    public boolean isPublicState() { return (state == 2); }
    public boolean isSessionState() { return (state == 3); }
    public boolean isPeerState() { return (state == 4); }

    // copy the private key parameters and fill in missing CRT values from the modulus and primes
    public CurveParams toPrivateKey()
    {
        if (state != 1)
            throw new CodedException(288, StringDecoder.decodeAt(2457, ""));

        if (!hasRequiredData())
            throw new CodedException(288, StringDecoder.decodeAt(611, ""));

        // The new object shares each byte array with privateKeyParams, but the CRT values filled
        // in below are set only on the new object, so the stored parameters stay unchanged.
        CurveParams params = new CurveParams();
        params.publicExponent = privateKeyParams.publicExponent;
        params.privateExponent = privateKeyParams.privateExponent;
        params.prime1 = privateKeyParams.prime1;
        params.prime2 = privateKeyParams.prime2;
        params.exponent1 = privateKeyParams.exponent1;
        params.exponent2 = privateKeyParams.exponent2;
        params.crtCoefficient = privateKeyParams.crtCoefficient;
        params.modulus = privateKeyParams.modulus;

        if (params.privateExponent == null)
            throw new CodedException(280, StringDecoder.decodeAt(6, ""));

        if (params.publicExponent == null && params.modulus == null)
            throw new CodedException(280, StringDecoder.decodeAt(1739, ""));

        try
        {
            byte[] n = params.modulus;
            // CRT values are derived only when the modulus, public exponent and both primes are
            // all present; otherwise missing ones stay null. For p=5, q=11, d=27: exponent1 = 27
            // mod 4 = 3, exponent2 = 27 mod 10 = 7, coefficient = 11⁻¹ mod 5 = 1.
            if (n != null && params.publicExponent != null && params.prime1 != null && params.prime2 != null)
            {
                // Signum 1 reads each array as an unsigned big-endian magnitude, so a leading byte
                // of 0x80 or more is not taken as negative.
                BigInteger N = new BigInteger(1, n);
                BigInteger p = new BigInteger(1, params.prime1);
                BigInteger q = new BigInteger(1, params.prime2);

                if (params.exponent1 == null)
                    params.exponent1 = new BigInteger(1, params.privateExponent).mod(p.subtract(BigInteger.ONE)).toByteArray();

                if (params.exponent2 == null)
                    params.exponent2 = new BigInteger(1, params.privateExponent).mod(q.subtract(BigInteger.ONE)).toByteArray();

                if (params.crtCoefficient == null)
                    params.crtCoefficient = q.modInverse(p).toByteArray();
            }

            return params;
        }
        catch (Exception ex)
        {
            // Any failure, such as modInverse throwing when q has no inverse modulo p, is reported
            // as code 280.
            throw new CodedException(280, StringDecoder.decodeAt(6, ""));
        }
    }
    
    // copy public parameters and derive public value from stored private component
    public ByteParams toPublicKey()
    {
        if (state != 2)
            throw new CodedException(288, StringDecoder.decodeAt(158, ""));
        
        // Unlike copyPublicKey this skips hasRequiredData, so it works with only a public value
        // stored, and it leaves privateValue out of the copy.
        ByteParams params = new ByteParams();
        
        params.modulus = publicKeyParams.modulus;
        params.order = publicKeyParams.order;
        params.generator = publicKeyParams.generator;

        // derive public value from the private component when only the private value is available
        if (publicKeyParams.publicValue == null)
        {
            if (publicKeyParams.privateValue == null)
                throw new CodedException(280, StringDecoder.decodeAt(36, ""));
        
            // completePublicKey writes publicValue into the stored holder itself, so later calls
            // find it already set.
            publicKeyParams = completePublicKey(publicKeyParams);
        }
        
        params.publicValue = publicKeyParams.publicValue;

        return params;
    }
    
    // complete public parameters if needed from the stored private component
    public ByteParams copyPublicKey()
    {
        if (state != 2)
            throw new CodedException(288, StringDecoder.decode("", 134));

        if (!hasRequiredData())
            throw new CodedException(288, StringDecoder.decode("", 83));

        ByteParams params = new ByteParams();

        // Always completes the stored holder first, then copies privateValue along with the public
        // fields.
        publicKeyParams = completePublicKey(publicKeyParams);
        params.modulus = publicKeyParams.modulus;
        params.order = publicKeyParams.order;
        params.generator = publicKeyParams.generator;
        params.publicValue = publicKeyParams.publicValue;
        params.privateValue = publicKeyParams.privateValue;

        return params;
    }
    
    // copy the session key parameters except curveKeyA
    public KeyPair toSessionKey()
    {
        if (state != 3)
            throw new CodedException(288, StringDecoder.decodeAt(40, ""));

        // The copy leaves curveKeyA null, while copySessionKey includes it and requires it through
        // hasRequiredData.
        KeyPair kp = new KeyPair();

        kp.keyType = sessionKey.keyType;
        kp.curve = sessionKey.curve;
        kp.curveKeyB = sessionKey.curveKeyB;
        kp.curveKeyC = sessionKey.curveKeyC;
        
        return kp;
    }

    // copy session key material after validating required session parameters exist
    public KeyPair copySessionKey()
    {
        if (state != 3)
            throw new CodedException(288, StringDecoder.decodeAt(220, ""));

        if (!hasRequiredData())
            throw new CodedException(288, StringDecoder.decodeAt(693, ""));

        KeyPair kp = new KeyPair();

        kp.keyType = sessionKey.keyType;
        kp.curve = sessionKey.curve;
        kp.curveKeyB = sessionKey.curveKeyB;
        kp.curveKeyC = sessionKey.curveKeyC;
        kp.curveKeyA = sessionKey.curveKeyA;

        return kp;
    }
    
    // copy the remote public key
    public KeyPair toPeerKey()
    {
        if (state != 4)
            throw new CodedException(288, StringDecoder.decode("", 124));

        if (!peerKey.hasPublic())
            throw new CodedException(288, StringDecoder.decode("", 513));

        KeyPair kp = new KeyPair();
        
        kp.keyType = peerKey.keyType;
        kp.curve = peerKey.curve;
        kp.publicKey = peerKey.publicKey;
        
        return kp;
    }
    
    // copy the remote key including its private part
    public KeyPair copyPeerKey()
    {
        if (state != 4)
            throw new CodedException(288, StringDecoder.decode("", 6));

        if (!peerKey.hasPrivate())
            throw new CodedException(288, StringDecoder.decode("", -39));

        KeyPair kp = new KeyPair();

        kp.keyType = peerKey.keyType;
        kp.curve = peerKey.curve;
        kp.publicKey = peerKey.publicKey;
        kp.privateKey = peerKey.privateKey;

        return kp;
    }
    
    /**
     * attributes is cleared in place, not replaced, so any other reference to that table also sees
     * it empty.
     */
    public void reset()
    {
        state = 0;
        privateKeyParams = new CurveParams();
        publicKeyParams = new ByteParams();
        sessionKey = new KeyPair();
        peerKey = new KeyPair();
        attributes.clear();
    }
    
    public String getStatusMessage()
    {
        // Returns an empty string when the key is absent; otherwise the stored value is cast to
        // String, which throws ClassCastException for any other type.
        if (!attributes.containsKey(StringDecoder.decodeAt(108, "")))
            return "";
        
        return (String)attributes.get(StringDecoder.decodeAt(2331, ""));
    }

    // derive the public value from the private value when missing
    public final ByteParams completePublicKey(ByteParams params)
    {
        // Modulus and order are read from the stored holder and the generator from the argument;
        // both callers pass the stored holder, so the checks cover one object.
        if (publicKeyParams.modulus == null || publicKeyParams.order == null || params.generator == null)
            throw new CodedException(280, StringDecoder.decodeAt(-27, ""));
        
        if (params.publicValue == null && params.privateValue == null)
            throw new CodedException(280, StringDecoder.decodeAt(28, ""));
        
        // compute the public value from the private component
        if (params.publicValue == null)
        {
            // publicValue = generator^privateValue mod modulus; for example generator 2, private
            // value 5, modulus 23 gives 32 mod 23 = 9. The argument is changed in place and
            // returned.
            BigInteger generator = new BigInteger(1, params.generator);
            BigInteger prime = new BigInteger(1, params.modulus);
            BigInteger exponent = new BigInteger(1, params.privateValue);
            
            params.publicValue = generator.modPow(exponent, prime).toByteArray();
        }
        
        return params;
    }
}
