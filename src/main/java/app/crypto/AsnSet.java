package app.crypto;

/**
 * A constructed SET element containing 0 or more elements.
**/

public class AsnSet extends ConstructedElement
{
	public AsnSet()
	{
		// 49 is 0x31, the constructed SET tag.
		tag = 49;
	}

	/**
	Encode the children of this element into a buffer.
	**/

	@Override public void writeTo
		(BufferWriter buffer)
		throws CodedException
	{
		BufferWriter wrapper = new BufferWriter();
		int n_objects = elements.size();

		// Encode all of the child elements into a new buffer.
		for (int i = 0; i < n_objects; i++)
		{
			Object obj = elements.get(i);

			if (obj instanceof ChoiceElement)
			{
				ChoiceElement elem = (ChoiceElement)obj;
				elem.writeTo(wrapper);
			}

			else
			{
				// Throwing here aborts the whole encoding; nothing reaches buffer, because writing
				// happens only after the loop.
				throw new CodedException(222,
					strings.StringConstants.getStringConstant(5, "Q\u007fwm)|j`djndx}}4pdewk:rr=[gtdlgaaEbz}cmeno{ubS}pVselp|r\u007f|jz3o"));
			}
		}

		// Children are wrapped once, so the outer length covers all of them; an empty list encodes
		// an empty SET.
		wrapper.outerTag = tag;
		buffer.writeBytes(wrapper.encode());
	}

	@Override public BerElement newElement()
	{
		return new ChoiceElement();
	}
}
