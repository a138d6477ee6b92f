package filenet.vw.api;

/**
 * The instruction of a system step that calls another map of the workflow (a call step): the work
 * goes through the called map and comes back to the step after it.
 */
public class VWCallInstruction extends VWInstruction
{
	private static final long serialVersionUID = 1L;

	/** The action of a call instruction. */
	public static final int ACTION_TYPE_CALL = 1;

	private String m_mapName;

	/**
	 * Package-private. The step's create method passes the instruction id, which is the
	 * instruction's position in the step's list.
	 */
	VWCallInstruction(VWCompoundStepDefinition step, int instructionId, String mapName)
	{
		super(step, instructionId, ACTION_TYPE_CALL);
		m_mapName = mapName;
	}

	/**
	 * The name of the map the step calls.
	 */
	public String getMapName()
	{
		return m_mapName;
	}
}
