package filenet.vw.api;

import java.util.List;

/**
 * The instruction of a system step that waits for a web service call and receives its parameters;
 * the parameters named in its correlation set tell which conversation (work) a call belongs to,
 * unless the receive initiates the conversation, when their values are taken as the
 * conversation's.
 */
public class VWReceiveInstruction extends VWInstruction
{
	private static final long serialVersionUID = 1L;

	/** The action of a receive instruction. */
	public static final int ACTION_TYPE_RECEIVE = 39;

	/**
	 * Parameters keep the order they were created in, and getParameterDefinition finds them by
	 * that sequence.
	 */
	private List<VWWebServiceParameterDefinition> m_parameters = newList();
	/**
	 * Never null: the setter turns a null argument into an empty array.
	 */
	private String[] m_correlationSet = new String[0];
	private boolean m_bInitiatesCorrelation = false;

	VWReceiveInstruction(VWCompoundStepDefinition step, int instructionId, int action)
	{
		super(step, instructionId, action);
	}

	public VWWebServiceParameterDefinition createParameterDefinition(String name, int dataType, boolean isArray, String value)
	{
		// Receive parameters are always created inbound (MODE_TYPE_IN), since the call brings the
		// values in.
		return addParameter(m_parameters, name, VWModeType.MODE_TYPE_IN, dataType, isArray, value);
	}

	public VWWebServiceParameterDefinition getParameterDefinition(int sequence)
	{
		return getParameter(m_parameters, sequence);
	}

	public VWWebServiceParameterDefinition[] getParameterDefinitions()
	{
		// Each call returns a new array, so changing it leaves the instruction's parameters as
		// they are.
		return m_parameters.toArray(new VWWebServiceParameterDefinition[0]);
	}

	/**
	 * The names of the parameters that make the receive's correlation set.
	 */
	public String[] getCorrelationSet()
	{
		// Returns a copy, so the set changes only through setCorrelationSet.
		return m_correlationSet.clone();
	}

	public void setCorrelationSet(String[] parameterNames)
	{
		// Null clears the set. The array is copied, so later changes to the caller's array do not
		// reach the instruction.
		m_correlationSet = (parameterNames == null) ? new String[0] : parameterNames.clone();
	}

	/**
	 * Whether the received call starts the conversation rather than joining one.
	 */
	public boolean isInitiatingCorrelation()
	{
		return m_bInitiatesCorrelation;
	}

	public void setInitiatingCorrelation(boolean bInitiates)
	{
		m_bInitiatesCorrelation = bInitiates;
	}
}
