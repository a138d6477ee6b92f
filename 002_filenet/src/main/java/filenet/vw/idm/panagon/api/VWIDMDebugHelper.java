package filenet.vw.idm.panagon.api;

/**
 * The trace of one object of the library service: VWIDMDebug with the object's name and a prefix
 * (e.g. the library id) before each message.
 */
public class VWIDMDebugHelper
{
	private final String m_name;
	private String m_prefix = "";

	public VWIDMDebugHelper(String name)
	{
		m_name = name;
	}

	public void setPrefix(String prefix)
	{
		// A null prefix is stored as empty, so the brackets never show "null".
		m_prefix = prefix == null ? "" : prefix;
	}

	private String text(String message)
	{
		// Example: name "Lib", prefix "7" and message "open" give "Lib[7] open"; with no prefix
		// set it is "Lib[] open".
		return m_name + "[" + m_prefix + "] " + message;
	}

	public void println(String message)
	{
		VWIDMDebug.println(text(message));
	}

	public void println(int level, String message)
	{
		VWIDMDebug.println(level, text(message));
	}

	public void printStackTrace(Exception e)
	{
		VWIDMDebug.printStackTrace(text(""), e);
	}

	public void printStackTrace(String where, Exception e)
	{
		VWIDMDebug.printStackTrace(text(where), e);
	}

	public void eventLog(int code, String message)
	{
		VWIDMDebug.eventLog(code, text(message));
	}
}
