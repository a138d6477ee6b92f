package filenet.vw.apps.taskman;

import java.util.EventObject;

/**
 * The properties of a task's property panel were changed, applied or reset.
 */
public class VWTaskPropertyChangedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * CHANGED has no query method; such an event answers false to both methods below.
	 */
	public static final int CHANGED = 0, APPLIED = 1, RESET = 2;

	private final int m_type;

	public VWTaskPropertyChangedEvent(Object source, int type)
	{
		super(source);
		m_type = type;
	}

	public boolean propertiesApplied()
	{
		return m_type == APPLIED;
	}

	public boolean propertiesReset()
	{
		return m_type == RESET;
	}
}
