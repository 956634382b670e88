/*
 * Presents a List of IN_T as a List of OUT_T. Reads pass each stored element through wrapNullable
 * or wrapElement, and writes and lookups convert the argument back with unwrapNullable or
 * unwrapElement before it reaches delegate. The inherited readOnly flag makes add, remove and set
 * throw UnsupportedOperationException, and subclasses supply wrapElement and unwrapElement.
 */
package app.crypto;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import strings.StringDecoder;

public abstract class ConvertingList<OUT_T, IN_T> extends ConvertingCollection<OUT_T, IN_T> implements List<OUT_T>
{
	/**
	 * Holds the list passed to the superclass, and every index-based call goes to it directly.
	 */
	public List<IN_T> delegate = null;

	public ConvertingList(List list, boolean isProtected)
	{
		super(list, isProtected);
		this.delegate = list;
	}

	@Override
	public void add(int i, OUT_T o)
	{
		if (!readOnly)
			delegate.add(i, unwrapNullable(o));
		else
			throw new UnsupportedOperationException(StringDecoder.decodeMessage(106, ""));
	}

	@Override
	public boolean addAll(int i, Collection<? extends OUT_T> c)
	{
		// Throws whatever readOnly is set to, so inserting a collection at an index is never
		// possible.
		throw new RuntimeException(StringDecoder.decodeMessage(17, ""));
	}

	@Override
	public OUT_T get(int i)
	{
		// An index out of range throws from delegate.get before any conversion runs.
		return wrapNullable(delegate.get(i));
	}

	@Override
	public int indexOf(Object o)
	{
		// The unchecked cast lets the argument be converted back, so the search compares stored
		// IN_T values.
		return delegate.indexOf(unwrapNullable((OUT_T) o));
	}

	@Override
	public int lastIndexOf(Object o)
	{
		return delegate.lastIndexOf(unwrapNullable((OUT_T) o));
	}

	@Override
	public ListIterator<OUT_T> listIterator(int i)
	{
		// The iterator converts with wrapElement and unwrapElement and receives readOnly, so its
		// writes follow the list's rule.
		return new ConvertingListIterator<OUT_T, IN_T>(delegate.listIterator(i), readOnly) {
			@Override
			public OUT_T transform(IN_T in)
			{
				return ConvertingList.this.wrapElement(in);
			}

			@Override
			public IN_T convertBack(OUT_T out)
			{
				return ConvertingList.this.unwrapElement(out);
			}
		};
	}

	@Override
	public ListIterator<OUT_T> listIterator()
	{
		return listIterator(0);
	}

	@Override
	public OUT_T remove(int i)
	{
		if (!readOnly)
			return wrapNullable(delegate.remove(i));
		else
			throw new UnsupportedOperationException(StringDecoder.decodeMessage(387, ""));
	}

	@Override
	public OUT_T set(int i, OUT_T o)
	{
		if (!readOnly)
			return wrapNullable(delegate.set(i, unwrapNullable(o)));
		else
			throw new UnsupportedOperationException(StringDecoder.decodeMessage(208, ""));
	}

	@Override
	public List<OUT_T> subList(int i, int i1)
	{
		// The view reuses this list's conversions through the outer instance and keeps readOnly,
		// and changes reach the original list through delegate's sublist.
		return new ConvertingList<OUT_T, IN_T>(delegate.subList(i, i1), readOnly) {
			@Override
			public OUT_T wrapElement(IN_T in)
			{
				return ConvertingList.this.wrapElement(in);
			}

			@Override
			public IN_T unwrapElement(OUT_T out)
			{
				return ConvertingList.this.unwrapElement(out);
			}
		};
	}

	@Override
	public boolean contains(Object o)
	{
		return backing.contains(unwrapNullable((OUT_T) o));
	}
}
