package filenet.vw.apps.taskman.message;

import java.util.EventObject;

/**
 * A change of the console message pane: its message level or its visibility.
 */
public class VWConsoleEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int m_consoleLevel;
	private final boolean m_visible;

	public VWConsoleEvent(Object source, int consoleLevel, boolean visible)
	{
		super(source);
		// The level as an int, so the event carries no Level object.
		m_consoleLevel = consoleLevel;
		m_visible = visible;
	}

	/** The lowest level (a java.util.logging level value) of the messages shown. */
	public int getConsoleLevel()
	{
		return m_consoleLevel;
	}

	public boolean isVisible()
	{
		return m_visible;
	}
}
