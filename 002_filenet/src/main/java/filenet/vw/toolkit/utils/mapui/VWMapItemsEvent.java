package filenet.vw.toolkit.utils.mapui;

import java.util.EventObject;

/**
 * Steps or routes (their definitions) that were added to or removed from a map.
 */
public class VWMapItemsEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private Object[] m_items;

	public VWMapItemsEvent(Object source, Object[] items)
	{
		super(source);
		// A null array becomes an empty one, so getItems never returns null.
		m_items = (items == null) ? new Object[0] : items;
	}

	public Object[] getItems()
	{
		return m_items;
	}
}
