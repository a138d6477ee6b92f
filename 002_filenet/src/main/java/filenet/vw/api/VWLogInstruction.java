package filenet.vw.api;

/**
 * The instruction of a system step that writes an event to the workflow's event log, with a
 * message (an expression).
 */
public class VWLogInstruction extends VWInstruction
{
	private static final long serialVersionUID = 1L;

	/** The action of a log instruction. */
	public static final int ACTION_TYPE_LOG = 38;

	private String m_message;

	VWLogInstruction(VWCompoundStepDefinition step, int instructionId, String message)
	{
		// The action is always ACTION_TYPE_LOG; the message may be null here and in setMessage.
		super(step, instructionId, ACTION_TYPE_LOG);
		m_message = message;
	}

	/**
	 * The expression giving the logged message, or null.
	 */
	public String getMessage()
	{
		return m_message;
	}

	public void setMessage(String message)
	{
		m_message = message;
	}
}
