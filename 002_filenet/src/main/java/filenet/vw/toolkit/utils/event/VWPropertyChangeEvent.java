package filenet.vw.toolkit.utils.event;

import java.util.EventObject;

/**
 * A property of the source has changed; the ID says which kind of change.
 */
public class VWPropertyChangeEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private int m_id;

	/**
	 * The ID is not checked; the sender and the listeners agree on its meaning.
	 */
	public VWPropertyChangeEvent(Object source, int id)
	{
		super(source);
		m_id = id;
	}

	public int getID()
	{
		return m_id;
	}
}
