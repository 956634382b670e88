/*
 * Adapts a backing ListIterator so callers see elements run through transform, and values they
 * store are mapped back with convertBack. Backward moves and index queries go straight to the
 * delegate. Nulls cross in both directions without conversion, and set throws
 * UnsupportedOperationException when readOnly.
 */
package app.crypto;

import java.util.ListIterator;

public abstract class ConvertingListIterator<OUT_T, IN_T> extends TransformingIterator<OUT_T, IN_T> implements ListIterator<OUT_T>
{
	/**
	 * The same iterator given to the superclass, kept with its ListIterator type for the backward
	 * and write calls.
	 */
	public ListIterator delegate = null;

	public ConvertingListIterator(ListIterator inner, boolean readOnly)
	{
		super(inner, readOnly);
		delegate = inner;
	}

	/** The inverse of transform: the element to store in the backing list. */
	public abstract IN_T convertBack(OUT_T out);

	@Override
	public void add(OUT_T e)
	{
		// Null passes through unconverted.
		delegate.add(e == null ? null : convertBack(e));
	}

	@Override
	public boolean hasPrevious()
	{
		return delegate.hasPrevious();
	}

	@Override
	public int nextIndex()
	{
		return delegate.nextIndex();
	}

	@Override
	public OUT_T previous()
	{
		// A null backing element is returned as null, so transform is never called with it.
		IN_T previous = (IN_T) delegate.previous();
		return previous == null ? null : transform(previous);
	}

	@Override
	public int previousIndex()
	{
		return delegate.previousIndex();
	}

	@Override
	public void set(OUT_T e)
	{
		if (!readOnly)
		{
			delegate.set(e == null ? null : convertBack(e));
		} else {
			throw new UnsupportedOperationException(StringDecoder.instance.decode(4,"Kucui}cdb-~}\u007fy{q}ass\"9ytpq{|thmm$lu'zlko!b`ci?"));
		}
	}
}
