/*
 * Wraps a raw iterator and passes each element it yields through the subclass's transform,
 * delegating hasNext and, unless read-only, remove.
 */
package app.crypto;

public abstract class TransformingIterator<OUT_T, IN_T>
implements java.util.Iterator<OUT_T> {
	public java.util.Iterator sourceIterator   = null;
	public boolean            readOnly         = false;

	public abstract OUT_T transform(final IN_T object);

	public TransformingIterator(final java.util.Iterator sourceIterator, final boolean readOnly) {
		this.sourceIterator = sourceIterator;
		this.readOnly       = readOnly;
	}

	@Override
	public boolean hasNext() {
		return (this.sourceIterator.hasNext());
	}

	@Override
	public OUT_T next() {
		final IN_T sourceObject = (IN_T) this.sourceIterator.next();

		// A null source element comes back as null, so transform is not called with null from
		// here.
		return ((sourceObject == null) ? null : transform(sourceObject));
	}

	@Override
	public void remove() {
		// In read-only mode, removal throws instead of changing the source.
		if (!this.readOnly) {
			this.sourceIterator.remove();
		} else {
			throw new UnsupportedOperationException(StringDecoder.instance.decode("Vj~n|jvoo\"svjnnj`~nh7.l\u007f}~vwa\u007fxv9sh<o{~$l--(<h", 25));
		}
	}

}
