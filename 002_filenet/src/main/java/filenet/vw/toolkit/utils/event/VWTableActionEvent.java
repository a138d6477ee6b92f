package filenet.vw.toolkit.utils.event;

import java.util.EventObject;

/**
 * An action on the rows of a table; the ID says which.
 */
public class VWTableActionEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private int m_id;

	/**
	 * The ID is not checked; the sender and the listeners agree on its meaning.
	 */
	public VWTableActionEvent(Object source, int id)
	{
		super(source);
		m_id = id;
	}

	public int getID()
	{
		return m_id;
	}
}
