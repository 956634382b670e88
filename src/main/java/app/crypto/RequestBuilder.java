/*
 * Encodes its elements under tag 49 (0x31, the DER SET tag): writeTo writes each into a scratch
 * writer and passes the wrapped result to out, and newElement makes each decoded member a
 * BufferedFilter.
 */
package app.crypto;

/* SET OF AlgorithmIdentifier (the digestAlgorithms of a SignedData, RFC 5652 5.1). */
public class RequestBuilder extends ConstructedElement {
    public RequestBuilder() {
        tag = 49;
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter tmp = new BufferWriter();
        for (int i = 0; i < elements.size(); i++) {
            // An element that is not a BufferedFilter stops encoding with error 222 before out
            // receives anything.
            if (!(elements.get(i) instanceof BufferedFilter)) {
                throw new CodedException(222, "not an AlgorithmIdentifier");
            }
            ((BufferedFilter) elements.get(i)).writeTo(tmp);
        }
        tmp.outerTag = tag;
        out.writeChunk(tmp.encode());
    }

    @Override
    public BerElement newElement() {
        return new BufferedFilter();
    }
}
