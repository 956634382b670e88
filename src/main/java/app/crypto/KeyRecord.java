package app.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import lib.text.format.MessageDecoder;

/**
 * A class representing the user certificates and keys
 */
public class KeyRecord extends Record 
{
	public int format;
	public byte[] payload;
	public String label, subjectName, alias;
	
	public byte[] rawData;
	public boolean trusted, enabled;
	public String secret;
	public Vector entries;
	public KeyStoreAccess store;
	public MessageContext reader;
		
	public boolean mutable;
	public int kind, variant;
	
	public CertificateDetails header;
	
    static {
        int[] emptyCodes = {};
        String[] sealedAttrs = new String[] { 
            StringDecoder.instance.decode(-65,""), StringDecoder.instance.decode(6,""), StringDecoder.instance.decode(43,""), StringDecoder.instance.decode(159,""), StringDecoder.instance.decode(5,""), 
            StringDecoder.instance.decode(693,""), StringDecoder.instance.decode(-64,""), StringDecoder.instance.decode(39,"")
        };
    }
	
	/**
	 * Initialize an empty, mutable KeyRecord object with an empty certificate header
	 */
	public KeyRecord() 
	{
	    kind = -1;
	    format = 0;
	    payload = PlatformInfo.emptyBytes;
	    rawData = StringDecoder.instance.decode(3, "").getBytes();
		alias = "";
		label = "";
		subjectName = "";
		trusted = !ProtocolHandler.checksEnabled;
		secret = "";
		reader = null;
		enabled = true;
		mutable = true;
		entries = null;
		store = null;
		header = new CertificateDetails();
	}
	
	/**
	 * Initialize the KeyRecord object with an inner KeyStoreAccess object with a certain
	 * format type stored
	 * @param pCertType The certificate type
	 * @param pCertData The binary certificate data
	 * @param pCertPassword Certificate password
	 * @param pCertAlias Certificate alias in the internal key manager
	 * @param pEncodedAttrs Encoded certificate attributes
	 */
	public KeyRecord(int pCertType, byte[] pCertData, String pCertPassword, String pCertAlias, byte[] pEncodedAttrs) 
	{
		this();
		String sign = "";
		
	    mutable = false;
		if(pCertType == 99)
		{
			try 
			{
				MessageContext cr = new MessageContext();
				cr.parseBody(pCertData, pCertPassword);
				
				pCertType = cr.count;
				if(cr.hasBody() && (cr.getSource().hasRequiredData() || cr.getSource().isPrivateState() ))
					trusted = true;
			} catch(Exception e) {}
		}

		if(!Base64Codec.isEmpty(sign))
		{
			String[] parts = Base64Codec.splitFull(sign, "\n", true, false);
			for(int j = 0; j < parts.length; j++)
			{
				String tok = parts[j];
				if(tok.endsWith("\r"))
					tok = tok.substring(0, tok.length() - 1);

				Directive tk = new Directive(tok);
				if(tk.matches(StringDecoder.instance.decode("",783)))
					tk.isAffirmative();
				else if(tk.matches(StringDecoder.instance.decode("",98)))
					trusted = tk.isAffirmative();
				else if(tk.matches(StringDecoder.instance.decode("",2451)))
					variant = tk.getIntArgument();
				else if(tk.matches(StringDecoder.instance.decode("",-23)))
					enabled = tk.isAffirmative();
				else if(tk.matches(StringDecoder.instance.decode("",13)))
					secret = tk.argument;
				else
					throw new CodedException(
						202, MessageDecoder.instance.decode("", 65, new StringBuilder().append(StringDecoder.instance.decode("",10)).append(tk.getName())));
			}
		}
		
		initialize(pCertType, pCertData, pCertPassword, pCertAlias, pEncodedAttrs);
	}
	
	/**
	 * Initialize the KeyRecord object with an inner KeyStoreAccess object with a certain
	 * format type stored
	 * @param pCertType The format type of the stored certificate
	 * @param pCertData Certificate data as a string
	 * @param pCertPassword Password for access to the certificate
	 * @param pCertAlias Certificate alias in the internal key manager
	 */
	public KeyRecord(int pCertType, String pCertData, String pCertPassword, String pCertAlias) {
		this(pCertType, Base64Codec.getBytesLatin(pCertData), pCertPassword, pCertAlias, PlatformInfo.emptyBytes);
	}
	
	
	/**
	 * Initialize the KeyRecord object from binary certificate data of type 9
	 * @param pCertData The binary certificate data
	 */
	public KeyRecord(byte[] pCertData) {
		this(9, pCertData, "", "", PlatformInfo.emptyBytes);
	}
	
	/**
	 * Return all the certificate attributes by name/value
	 * @return Hashtable of certificate attributes stored by name
	 */
	public Hashtable getAttributes(){
		return store == null ? new Hashtable() : ((KeyStoreImpl)store).attributes;
	}
	
	/**
	 * Return the raw certificate data for this stored entry
	 * @return The raw data
	 */
	public byte[] getRawData() {
		return rawData;
	}

	/**
	 * Return the label of the certificate in the internal store
	 * @return The certificate label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Get the format code for the embedded certificate
	 * @return The format code
	 */
	public int getFormat() {
		return format;
	}
	
	/**
	 * Get the certificate chain
	 * @return The array of certificates in the chain
	 */
	public Certificate[] getCertificateChain() {
		return store == null ? null : store.getCertificateChain(header.alias);
	}
	
	/**
	 * Get a list of child records issued by this one
	 * @param pChain Additional chain data as a string, may be empty
	 * @return The array of child records issued by this one
	 * @throws CodedException If the request cannot be fulfilled by the internal store, or invalid
	 * 						input is passed in
	 */
	public KeyRecord[] resolveChain(String pChain)
	{		
		if(reader == null)
			return listChildren();
		else
		{
			Vector ha, hb;
			String nm = "";
			try
			{
				ha = new Vector();
				hb = reader.getItems();
				for(int i = 0; i < hb.size(); i++)
				{
					nm += Base64Codec.decodeDefault(Base64Codec.signWith(((MessageCodec2)hb.get(i)).message.sequence.encodeToBytes(), StringDecoder.instance.decode(-33, "")));
				}
				
				if(!Base64Codec.isEmpty(pChain))
				{
					MessageContext cr = new MessageContext();
					cr.parseBody(Base64Codec.getBytesLatin(pChain), "");
					hb = cr.getItems();
					for(int i = 0; i < hb.size(); i++)
						nm += Base64Codec.decodeDefault(Base64Codec.signWith(((MessageCodec2)hb.get(i)).message.sequence.encodeToBytes(), StringDecoder.instance.decode(39, "")));
				}
				
				CryptoUtils.collectMatchingEntries(this, nm, ha);
				return (KeyRecord[])ha.toArray(new KeyRecord[0]);
			} catch(Exception e) {
				throw new CodedException(274, StringDecoder.instance.decode(192, "")+CodedException.describe(e));
			}
		}
	}
	
	/**
	 * Get a list of child records issued by this one
	 * @return The array of certificate records issued by this one
	 */
	public KeyRecord[] listChildren() 
	{	
		if(store == null)
			return null;

		try {
			return store.listEntries(header.alias);
		}catch(Exception e) {
			throw new CodedException(274, StringDecoder.instance.decode(6, "")+CodedException.describe(e));
		}
	}
	
	/**
	 * Get the binary data for this key
	 * @return The key data
	 */
	public byte[] getData() 
	{
		if(payload == null || payload.length == 0)
		{
			byte[] obj = getEncoded();
			if(format == 13 || format == 10)
				payload = obj;
			else if(obj.length > 0)
				payload = Base64Codec.signWith(obj, StringDecoder.instance.decode("",21));
		}
		return payload;
	}
	
	/**
	 * Get the encoded binary form of the embedded certificate
	 * @return The encoded certificate 
	 */
	public byte[] getEncoded() 
	{
		return header == null ? PlatformInfo.emptyBytes : header.encoded;
	}

	/**
	 * Get the sealed item stored as an attribute of this record, decoded from its
	 * stored form
	 * @return The sealed data
	 */
	public byte[] getSealedData() {
		byte[] obj = getAttribute(StringDecoder.instance.decode(42,""));
		if(obj != null && obj.length > 0) {
			if(obj.length > 1) {
				BerElement dec = new ByteArrayChunk();
				dec.decode(obj);
				return dec.content;
			}
			else
				throw new CodedException(StringDecoder.instance.decode(3,""));
		}
		else
			return obj;
	}
	
	/**
	 * Get the attributes for this key in encoded String format 
	 * @return The attributes string
	 */
	public String getAttributeString() {
		byte[] obj = getAttribute(StringDecoder.instance.decode(4,""));
		if(obj != null && obj.length > 0)
		    return CryptoUtils.formatRecords(obj);
		else
			return "";
	}
	
	/**
	 * Parse the template and store its encoded form as an attribute of this key
	 * @param pTemplate The certificate template
	 */
	public void putValue(String pTemplate) 
	{			
		BerElement obj = CryptoUtils.parseRecords(pTemplate);
		this.setAttribute(StringDecoder.instance.decode("",851), obj.encodeToBytes());
	}

	/**
	 * Get an entry by the custom attribute name from the internal map (memory storage)
	 * @param pAttrName The attribute name
	 * @return The attribute data
	 */
	public byte[] getAttribute(String pAttrName) 
	{
		byte[] obj = PlatformInfo.emptyBytes;
		if(entries == null)
			loadEntries();
		
		if(entries != null)
		{
			for(int j = 0; j < entries.size(); j++) {
				NamedBlob dec = (NamedBlob)entries.elementAt(j);
				if(pAttrName.equals(dec.name))
					return dec.data;
			}
			return obj;
		}
		else 
			return obj;
	}

	/**
	 * Put an entry by a custom attribute name into internal map (memory storage). This will
	 * substitute the previous value for the key if it exists
	 * @param pAttrName The attribute name
	 * @param pAttrValue The attribute value (byte array)
	 */
	public void setAttribute(String pAttrName, byte[] pAttrValue) {
		if(mutable)
		{
			if(entries == null)
				loadEntries();
						
			if(entries != null)
			{
				for(int j = 0; j < entries.size(); j++)
				{
					NamedBlob dec = (NamedBlob)entries.elementAt(j);
					if(pAttrName.equals(dec.name))
					{
						dec.data = Base64Codec.copyBytes(pAttrValue);
						return;
					}
				}
				
				entries.add(new NamedBlob(pAttrName, Base64Codec.copyBytes(pAttrValue), false));
			}
		}
		else
			throw new CodedException(202, StringDecoder.instance.decode(165,""));
	}

	/**
	 * Get all the certificate entries loaded by name
	 * @return Vector of all certificate entries by name
	 */
	public Vector loadEntries() 
	{
		if(entries == null)
		{
		    if(header != null)
		        entries = header.entries;
		}
		return entries;
	}

	/**
	 * Check the current certificate validity date range compared to the current time.
	 * @return -1 if date is before valid date range, 0 if date is in valid range, 1 if date is after valid date range.
	 */
	public int checkValidity() 
	{
	    String ia =  new DateParser().formatWith(StringDecoder.instance.decode("",-74));
	    Date act = DateParser.parse(ia), e = DateParser.parse(header==null ? "" : header.notBefore);
	    Date f = DateParser.parse(header==null ? "" : header.notAfter);

	    return act.compareTo(e) < 0 ? -1 : (act.compareTo(f) > 0 ? 1 : 0);	    
	}
	
	/**
	 * Get the subject identifier for this key record
	 * @return The subject identifier string
	 */
	public String getSubject() 
	{
	    if(header == null)
	        return subjectName;
	    else
	        return variant == 1 ? header.subjectName : header.subject;
	}
	
	/**
	 * Get the human-readable name of the certificate
	 * @return The certificate name
	 */
	public String getDisplayName() 
	{
	    if(header == null)
	        return "";
	    else
	        return variant == 1 ? header.issuerName : header.issuer;
	}
	
	/**
	 * Get the alias of the certificate in the internal key store
	 * @return The certificate alias
	 */
	public String getCertAlias()
	{
	    return store == null ? "" : store.findAlias(header.alias);
	}
	
	/**
	 * Return true if the key store contains an embedded key
	 * @return true if the record has a key
	 */
	public boolean hasKey()
	{
	    return store == null ? false : store.containsAlias(header.alias);
	}

	/**
	 * Get the signature for this key
	 * @return The signature
	 */
	public String getSignature()
	{
	    return store == null ? "" : store.decryptString(subjectName, payload);
	}
	
	/**
	 * Get the record type code, taken from the store or derived from the kind name
	 * @return The record type code
	 */
	public int getKind()
	{
	    if(store == null)
	        return 0;
	    
		if(kind == -1)
		{
		    kind = store.size2();
			
			if(kind == -1)
			{		 
				String k = getKindName();
				if(k == null || k.length() == 0)
					kind = 0;
				else
				{
					if(k.equals(StringDecoder.instance.decode(5,"")))
						kind = 1;
					else if(k.equals(StringDecoder.instance.decode(5,"")))
						kind = 2;
					else if(k.equals(StringDecoder.instance.decode(5,"")))
						kind = 3;
					else if(k.equals(StringDecoder.instance.decode(4,"")))
						kind = 4;
					else
						kind = 255;
				}
			}
		}
		
		return kind;
	}
	
	/**
	 * Get the name of the certificate or its record type name
	 * @return The name
	 */
	public String getKindName()
	{
	    return header == null ? "" : header.algorithm;
	}
	
	/**
	 * Get the description of this certificate
	 * @return The certificate description
	 */
	public String getDescription()
	{
	    return header == null ? "" : header.description;
	}

	/**
	 * Get the trust level to which this certificate is associated
	 * @return The certificate level
	 */
	public int getLevel()
	{
		byte[] obj = getAttribute(StringDecoder.instance.decode(275,""));
		if(obj != null && obj.length != 0)
		{
			BerElement ent = new DerBitString();
			ent.decode(obj);
			return Base64Codec.readUnsigned(ent.content, 0, ent.content.length) & 0xFF;
		}
		else
			return 0;
	}

	/**
	 * Set the trust level to which this certificate is associated. A level of zero or
	 * below removes the stored level.
	 * @param pLevel The certificate level
	 */
	public void setLevel(int pLevel) 
	{
		if(mutable)
		{
			if(pLevel > 0)
			{
				BerElement ent = new DerBitString();
				ent.content = Base64Codec.intToBytes(pLevel, 2);
				setAttribute(StringDecoder.instance.decode(64,""), ent.encodeToBytes());
			}
			else
			{		
				if(entries == null)
					loadEntries();
							
				if(entries != null)
				{
					for(int j = 0; j < entries.size(); j++)
					{
						NamedBlob dec = (NamedBlob)entries.elementAt(j);
						String cod = StringDecoder.instance.decode(93,"");
						if(cod.equals(dec.name))
						{
							entries.removeElementAt(j);
							break;
						}
					}
				}
			}
		}
		else
			throw new CodedException(202, StringDecoder.instance.decode(-15,""));
	}
	
	/**
	 * Get the private key embedded in this record
	 * @return The private key
	 */
	public PrivateKey getPrivateKey()
	{
	    if(store == null)
	        return null;
	    
	    if(store instanceof KeyStoreCertStore)
	        ((KeyStoreCertStore)store).pPassword = alias;

	    return store.getPrivateKey(header.alias);
	}
	
	/**
	 * Get the public key embedded in this record
	 * @return The public key
	 */
    public PublicKey getPublicKey()
    {
        return store == null ? null : store.getPublicKey(subjectName, payload);
    }

    /**
     * Get the X509 certificate embedded in this record
     * @return The certificate
     */
    public X509Certificate getCertificate()
    {
        return store == null ? null : store.getCertificate();
    }
    
    /**
     * Load the certificate into the store and refresh the certificate header
     * @param pCert The certificate
     */
    public void setCertificate(X509Certificate pCert)
    {
        if(store == null)
            store = new KeyStoreCertStore();
        store.setCertificate(pCert);
        header = store.getSecretKey(pCert.getSubjectDN().getName(), PlatformInfo.emptyBytes);
    }
	
    /**
     * Create a shallow copy of this record
     * @throws CloneNotSupportedException If the object cannot be cloned
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
	
	/**
	 * Initialize the KeyRecord object with an inner KeyStoreAccess object
	 * @param pCertType The certificate type
	 * @param pCertData The binary certificate data
	 * @param pCertPassword Certificate password
	 * @param pCertAlias Certificate alias in the internal key manager
	 * @param pEncodedAttrs Encoded certificate attributes
	 */
	public final void initialize(int pCertType, byte[] pCertData, String pCertPassword, String pCertAlias, byte[] pEncodedAttrs) 
	{
		format = pCertType;
		rawData = Base64Codec.copyBytes(pCertData);
		label = pCertPassword;
		subjectName = pCertAlias;
		payload = Base64Codec.copyBytes(pEncodedAttrs);
		alias = pCertPassword;

		if(format == 11 || format == 12)
			store = new BundleParser();
		else if(!trusted && ProtocolHandler.checksEnabled || format == 5 || format == 4)
			store = new KeyStoreCertStore();
		else if(format < 6) 
		{
			if(format == 3 || format == 2)
				store = new Pkcs12KeyStore();
			else
				throw new CodedException(271, StringDecoder.instance.decode(697,""));
		}
		else 
		{
			store = new KeyStoreImpl();
			if(rawData.length > 0 && format != 6 && format != 8 && format != 13 && format != 14 && format != 16 && format != 18)
                payload = Base64Codec.copyBytes(rawData);
		}
		
		store.setKeyEntry(format, rawData, label);		
		if(secret != null && secret.length() > 0)
			header = ((KeyStoreImpl)store).getEntry(secret);	
		else
			header = store.getSecretKey(pCertAlias, pEncodedAttrs);
		
		if(!enabled || pCertType == 0 || pCertType == 1 || pCertType == 4 || pCertType == 5)
			return;

		else {
		    reader = new MessageContext();
		    reader.parseBody(pCertData, pCertPassword);
		}
		
		Vector b3 = null;
		Vector b4 = null;
		
		reader.index = -1;
			
		if(pCertAlias == null || pCertAlias.length() == 0 || pCertAlias.equals("") || reader.entries.size() == 0)
			return;
		else if(reader.entries.size() == 1)
		{
			if(((ConnectionState)reader.entries.get(0)).keyState != null)
			{		    
				EnvelopeParser m = ((ConnectionState)reader.entries.get(0)).keyState;
				b3 = m.certificates;
				int b = CryptoUtils.indexOfMatching(b3, pCertAlias);
				if(b < 0)
					throw new CodedException(271, StringDecoder.instance.decode(6,""));
				
				m.contentInfo = new MessageCodec2((ChoiceElement)m.certificates.get(b));
				if(!Base64Codec.isEmpty((String)m.signerInfos.get(b)))
					CryptoUtils.loadConfig(m.keyStore, m.valueOf((String)m.signerInfos.get(b)));
			}
			if(((ConnectionState)reader.entries.get(0)).macState != null)
			{		
				RawData m2 = ((ConnectionState)reader.entries.get(0)).macState;
				b4 = m2.items;
				int b = CryptoUtils.indexOfMatching(b4, pCertAlias);
				if(b < 0)
					throw new CodedException(271, StringDecoder.instance.decode(725,""));
				
				m2.signature = new MessageCodec2((ChoiceElement)m2.items.get(b));
			}
		}
		else
		{
			b3 = new Vector();
			for(int i = 0; i < reader.entries.size(); i++)
			{
			    ConnectionState item = (ConnectionState)reader.entries.get(i);
				EnvelopeParser mch = item.keyState;
				if(mch != null)
					b3.add(mch.contentInfo.message);

				RawData dist = item.macState;
				if(dist != null)
					b3.add(dist.signature.message);

				MessageCodec2 recp = item.pending;
				if(recp != null)
					b3.add(recp.message);

				if(item.suite != null)
					b3.add(null);

				TextBlock fin = item.randomState;
				if(fin != null)
					b3.add(fin.session);
			}
			
			reader.index = CryptoUtils.indexOfMatching(b3, pCertAlias);
			if(reader.index < 0)
				throw new CodedException(271, StringDecoder.instance.decode(32,""));
		}
	}
}
