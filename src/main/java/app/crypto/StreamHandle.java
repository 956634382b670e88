package app.crypto;

public class StreamHandle
{
	public TableSpec source = null;

	public StreamHandle(TableSpec source, int pubKey)
	{
		this.source = source;
	}
	
	public int read()
	{
		try
		{
			// read declares no checked exceptions, so CryptoException is rethrown wrapped.
			return ByteArrays.getIndex(source);
		}
		catch (CryptoException e)
		{
			throw new CodedException(e);
		}
	}
	
	public void write(CurveParams data) throws CryptoException
	{
		// Throws ClassCastException unless source is a CrtKeyEngine.
		CrtKeyEngine jks = CrtKeyEngine.class.cast(source);
		jks.setKeyParameters(data);
	}
}
