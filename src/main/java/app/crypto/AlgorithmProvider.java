/*
 * Maps algorithm names to newly constructed implementation objects for a CodecRegistry, with one
 * lookup per kind of component: signer, key factory or digest, certificate store, random source
 * and cipher. Each lookup lower-cases the requested name, walks a fixed if/else chain of decoded
 * constants, and returns a new object from the first branch that matches. If nothing matches, it
 * throws CryptoException carrying the caller's name. The five public name lists are filled once in
 * the constructor, and no lookup reads them, so the lists and the chains stay in step only by
 * hand.
 */
package app.crypto;

import java.util.List;
import java.util.Vector;

/**
 * Registry that maps lower-cased algorithm names to their implementations.
 */
public class AlgorithmProvider
extends CodecRegistry
{
    /**
     * These lists are public and mutable, and they are built only in the constructor. Vector
     * synchronizes each single call, but a caller that iterates while another thread adds must
     * still lock on the list itself.
     */
    public List headerTags;
    public List cipherNames;
    public List digestNames;
    public List macNames;
    public List curveNames;

    /**
     * Each list keeps the order of the add calls below and accepts repeated entries, because
     * Vector allows duplicates. Anything that reads a list by position depends on this sequence.
     */
    public AlgorithmProvider()
	{
		headerTags = new Vector();
		cipherNames = new Vector();
		digestNames = new Vector();
		macNames = new Vector();
		curveNames = new Vector();

		headerTags.add(StringDecoder.decode(-39, ""));
	    headerTags.add(StringDecoder.decode(4, ""));
	    headerTags.add(StringDecoder.decode(49, ""));
	    headerTags.add(StringDecoder.decode(117, ""));
		
		cipherNames.add(StringDecoder.decode(4, ""));
		cipherNames.add(StringDecoder.decode(231, ""));
		cipherNames.add(StringDecoder.decode(5, ""));
	    cipherNames.add(StringDecoder.decode(1701, ""));
	    cipherNames.add(StringDecoder.decode(-71, ""));
	    cipherNames.add(StringDecoder.decode(-64, ""));
	    cipherNames.add(StringDecoder.decode(44, ""));
	    cipherNames.add(StringDecoder.decode(2091, ""));
	    cipherNames.add(StringDecoder.decode(-46, ""));
	    cipherNames.add(StringDecoder.decode(-87, ""));
	    cipherNames.add(StringDecoder.decode(1, ""));
		cipherNames.add(StringDecoder.decode(71, ""));
		cipherNames.add(StringDecoder.decode(23, ""));

		digestNames.add(StringDecoder.decode(-6, ""));
		digestNames.add(StringDecoder.decode(-31, ""));
		digestNames.add(StringDecoder.decode(107, ""));
		digestNames.add(StringDecoder.decode(6, ""));
	    digestNames.add(StringDecoder.decode(777, ""));
	    digestNames.add(StringDecoder.decode(585, ""));
		digestNames.add(StringDecoder.decode(539, ""));

		macNames.add(StringDecoder.decode(-69, ""));
		macNames.add(StringDecoder.decode(1281, ""));

		curveNames.add(StringDecoder.decode(6, ""));
		curveNames.add(StringDecoder.decode(3, ""));
		curveNames.add( StringDecoder.decode(459, ""));
		curveNames.add(StringDecoder.decode(217, ""));
		curveNames.add(StringDecoder.decode(42, ""));
		curveNames.add(StringDecoder.decode(2255, ""));
		curveNames.add(StringDecoder.decode(81, ""));
		curveNames.add(StringDecoder.decode(17, ""));
		curveNames.add(StringDecoder.decode(5, ""));
		curveNames.add(StringDecoder.decode(5, ""));
	}

	/**
	 * The name is decoded again on every call; no field caches it.
	 */
	@Override
	public String getName() { return StringDecoder.decode(1421, ""); }

	/**
	 * Returns the signer for the given algorithm name.
	 *
	 * @param algType algorithm name, matched case-insensitively
	 * @return a new signer instance
	 * @throws app.crypto.CryptoException if the algorithm is unknown
	 */
	@Override
	public TableSpec getSigner(String algType) throws CryptoException {
		String algId;

		algId = algType.toLowerCase();
		// Branches are tested from top to bottom, and the first equal constant decides the class.
		// For example, a name equal to decode(4, "") returns a PrivateKeyEngine, because that test
		// comes before the combined test further down.
		if (algId.equals(StringDecoder.decode(22, ""))) {
			return new CrtKeyEngine();
		} else if (algId.equals(StringDecoder.decode(4, ""))) {
			return new PrivateKeyEngine();
		} else if (algId.equals(StringDecoder.decode(5, ""))) {
			return new LzmaDefaultOptions();
		} else if (algId.equals(StringDecoder.decode(403, "")) || algId.equals(StringDecoder.decode(4, ""))
				|| algId.equals(StringDecoder.decode(459, "")) || algId.equals(StringDecoder.decode(53, ""))
				|| algId.equals(StringDecoder.decode(-88, ""))) {
			PublicKeyEngine pke;
			pke = new PublicKeyEngine();
			// This is the only branch that changes its object before returning it: verifyOnly is
			// set to false on the fresh PublicKeyEngine.
			pke.verifyOnly = false;
			return pke;
		}

		// Unknown names end up here. The message puts the caller's original spelling, not the
		// lower-cased algId, between two decoded fragments.
		throw new CryptoException(StringDecoder.decode(3, "") + algType + StringDecoder.decode(69, ""));
	}

	/**
	 * Returns the implementation for the given algorithm name.
	 *
	 * @param algType algorithm name, matched case-insensitively
	 * @return a new instance
	 * @throws app.crypto.CryptoException if the algorithm is unknown
	 */
	@Override
	public CipherBase getKeyFactory(String algType) throws CryptoException {
		String algId;

		// Most branches below accept either of two aliases, and one accepts three. Whichever alias
		// is used, the same class is built.
		algId = algType.toLowerCase();
		if (algId.equals(StringDecoder.decode(5, "")) || algId.equals(StringDecoder.decode(20, ""))) {
			return new BlockBuffer();
		} else if (algId.equals(StringDecoder.decode(1449, ""))) {
			return new Md2Digest();
		} else if (algId.equals(StringDecoder.decode(135, ""))) {
			return new Sha1Digest2();
		} else if (algId.equals(StringDecoder.decode(325, ""))) {
			return new Md5Digest();
		} else if (algId.equals(StringDecoder.decode(-47, ""))) {
			return new CascadeDigest();
		} else if (algId.equals(StringDecoder.decode(4, "")) || algId.equals(StringDecoder.decode(-39, ""))) {
			return new Sha3224Digest();
		} else if (algId.equals(StringDecoder.decode(117, "")) || algId.equals(StringDecoder.decode(32, ""))) {
			return new Sha256Digest();
		} else if (algId.equals(StringDecoder.decode(105, "")) || algId.equals(StringDecoder.decode(7, ""))) {
			return new Digest384();
		} else if (algId.equals(StringDecoder.decode(28, "")) || algId.equals(StringDecoder.decode(29, ""))) {
			return new Blake2bDigest();
		} else if (algId.equals(StringDecoder.decode(65, "")) || algId.equals(StringDecoder.decode(119, ""))) {
			return new DigestState();
		} else if (algId.equals(StringDecoder.decode(82, "")) || algId.equals(StringDecoder.decode(54, ""))) {
			return new LongStateBuffer();
		} else if (algId.equals(StringDecoder.decode(1121, "")) || algId.equals(StringDecoder.decode(106, ""))
				|| algId.equals(StringDecoder.decode(1755, ""))) {
			return new Sha1Digest3();
		} else if (algId.equals(StringDecoder.decode(115, "")) || algId.equals(StringDecoder.decode(429, ""))) {
			return new CloneableTable();
		} else if (algId.equals(StringDecoder.decode(11, "")) || algId.equals(StringDecoder.decode(149, ""))) {
			return new CloneableBlock();
		} else if (algId.equals(StringDecoder.decode(-23, "")) || algId.equals(StringDecoder.decode(1353, ""))) {
			return new SboxKeySchedule();
		} else if (algId.equals(StringDecoder.decode(-82, "")) || algId.equals(StringDecoder.decode(105, ""))) {
			return new SpongeDigest();
		} else if (algId.equals(StringDecoder.decode(4, ""))) {
			return new DefaultSettings2();
		} else if (algId.equals(StringDecoder.decode(-58, ""))) {
			return new LargeBufferConfig();
		}

		// The message is built by two nested BitOps.decode calls on a fresh StringBuilder together
		// with the original algType. This differs from the plain string concatenation in
		// getSigner.
		throw new CryptoException(BitOps.decode(63, "", BitOps.decode(225, "", new StringBuilder(), algType)));
	}

	/**
	 * Digests come from the same name table as getKeyFactory. Any name accepted there returns the
	 * same class here, and unknown names raise the same exception.
	 */
	@Override
	public CipherBase getDigest(String algType) throws CryptoException 
	{ return getKeyFactory(algType); }

	@Override
	public KeyedCipherBase getCertStore(String type) throws CryptoException {
		String algId;

		algId = type.toLowerCase();
		// This method calls the (String, int) overload of StringDecoder.decode, with its arguments
		// in the reverse order from the other lookups. Every object built below gets null as its
		// only constructor argument.
		if (algId.equals(StringDecoder.decode("", 57))) {
			return new ByteBlock(null);
		} else if (algId.equals(StringDecoder.decode("", 423))) {
			return new PassThroughCipher(null);
		} else if (algId.equals(StringDecoder.decode("", 3))) {
			return new ByteSource2(null);
		} else if (algId.equals(StringDecoder.decode("", 5))) {
			return new RawDataStream(null);
		} else if (algId.equals(StringDecoder.decode("", -18))) {
			return new ByteArrayInput(null);
		} else if (algId.equals(StringDecoder.decode("", 70))) {
			return new BinaryPayload(null);
		} else if (algId.equals(StringDecoder.decode("", 6))) {
			return new KeyedInput(null);
		}

		// Here the builder is seeded with a decoded prefix followed by the original type string,
		// and BitOps.decode then produces the final message from it.
		throw new CryptoException(BitOps.decode("", 90, new StringBuilder().append(StringDecoder.decode("", 765)).append(type)));
	}

	@Override
	public ByteSink getRandomSource(String algolName) throws CryptoException {
		String algName;

		// Only two names are recognised. Each call creates a new object, so no two callers ever
		// share an instance through this method.
		algName = algolName.toLowerCase();
		if (algName.equals(StringDecoder.decode(1813, ""))) {
			return new RandomSource();
		} else if (algName.equals(StringDecoder.decode(1113, ""))) {
			return new Rc4Cipher();
		}

		throw new CryptoException(BitOps.decode(171, "", BitOps.decode(-34, "", new StringBuilder(), algolName)));
	}

	@Override
	public AbstractCipherSpec getCipher(String algType)
			throws CryptoException {
		String algId;

		// This is the longest chain in the class and follows the same first-match rule. Several
		// branches accept an alias pair joined by ||, so either spelling builds the same cipher
		// class.
		algId = algType.toLowerCase();
		if (algId.equals(StringDecoder.decode(38, ""))) {
			return new AesCipher();

		} else if (algId.equals(StringDecoder.decode(96, "")) || algId.equals(StringDecoder.decode(2255, ""))) {
			return new Block128Engine();

		} else if (algId.equals(StringDecoder.decode(6, ""))) {
			return new CipherFactoryB();

		} else if (algId.equals(StringDecoder.decode(5, ""))) {
			return new Block64Spec();

		} else if (algId.equals(StringDecoder.decode(3, "")) || algId.equals(StringDecoder.decode(104, ""))) {
			return new CipherParams3();

		} else if (algId.equals(StringDecoder.decode(2, ""))) {
			return new DefaultCipherSpec();

		} else if (algId.equals(StringDecoder.decode(135, ""))) {
			return new AesEngine();

		} else if (algId.equals(StringDecoder.decode(58, ""))) {
			return new IdeaCipher();

		} else if (algId.equals(StringDecoder.decode(4, "")) || algId.equals(StringDecoder.decode(164, ""))) {
			return new SixtyFourBitCipher();

		} else if (algId.equals(StringDecoder.decode(-9, ""))) {
			return new TeaCipher();

		} else if (algId.equals(StringDecoder.decode(1519, "")) || algId.equals(StringDecoder.decode(1323, ""))) {
			return new AesCipherSpec128();

		} else if (algId.equals(StringDecoder.decode(124, "")) || algId.equals(StringDecoder.decode(35, ""))) {
			return new XteaAlgorithm();

		} else if (algId.equals(StringDecoder.decode(253, ""))) {
			return new AesSpec();

		} else if (algId.equals(StringDecoder.decode(169, ""))) {
			return new AesCipherFactory();

		} else if (algId.equals(StringDecoder.decode(-32, ""))) {
			return new Cipher512Spec();

		} else if (algId.equals(StringDecoder.decode(3, ""))) {
			return new GcmCipher();

		} else if (algId.equals(StringDecoder.decode(-73, ""))) {
			return new CipherSuite();
		}

		// As in getKeyFactory, the error text comes from nested BitOps.decode calls over the
		// caller's original algType rather than the lower-cased copy.
		throw new CryptoException(BitOps.decode(225, "", BitOps.decode(-41, "", new StringBuilder(), algType)));
	}
}
