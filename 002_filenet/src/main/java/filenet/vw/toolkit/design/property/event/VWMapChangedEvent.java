package filenet.vw.toolkit.design.property.event;

import java.util.EventObject;

/**
 * A change of a map; its id tells what changed (101 items added, 102 items removed, other ids
 * other changes). The items themselves are read from the notifier that sent it.
 */
public class VWMapChangedEvent extends EventObject
{
	/**
	 * Any id is kept. 101 and 102 are not enforced here.
	 */
	private int m_nID;

	public VWMapChangedEvent(VWMapChangeEventNotifier source, int nID)
	{
		super(source);
		m_nID = nID;
	}

	public int getID()
	{
		return m_nID;
	}

	/**
	 * @return the notifier that sent the event.
	 */
	public VWMapChangeEventNotifier getNotifier()
	{
		// The cast cannot fail, since the constructor accepts only a notifier as source.
		return (VWMapChangeEventNotifier) getSource();
	}
}
