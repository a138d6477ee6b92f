package filenet.vw.apps.taskman;

import java.util.EventObject;

/**
 * The node whose content the task manager shows has changed.
 */
public class VWTaskContentEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized event returns null from getBaseNode.
	 */
	private final transient VWTaskBaseNode m_node;

	public VWTaskContentEvent(Object source, VWTaskBaseNode node)
	{
		super(source);
		m_node = node;
	}

	public VWTaskBaseNode getBaseNode()
	{
		return m_node;
	}
}
