package filenet.vw.api;

import java.util.List;

/**
 * The instruction of a system step that replies to a received web service call with its parameters;
 * the parameters named in its correlation set identify the conversation the reply belongs to.
 */
public class VWReplyInstruction extends VWInstruction
{
	private static final long serialVersionUID = 1L;

	private List<VWWebServiceParameterDefinition> m_parameters = newList();
	/**
	 * Never null: the setter turns a null argument into an empty array.
	 */
	private String[] m_correlationSet = new String[0];

	/** The action of a reply instruction. */
	public static final int ACTION_TYPE_REPLY = 40;

	VWReplyInstruction(VWCompoundStepDefinition step, int instructionId, int action)
	{
		super(step, instructionId, action);
	}

	public VWWebServiceParameterDefinition createParameterDefinition(String name, int dataType, boolean isArray, String value)
	{
		// Reply parameters are always created outbound (MODE_TYPE_OUT), since the reply sends the
		// values back.
		return addParameter(m_parameters, name, VWModeType.MODE_TYPE_OUT, dataType, isArray, value);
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
	 * The names of the parameters that make the reply's correlation set.
	 */
	public String[] getCorrelationSet()
	{
		// Returns a copy, so the set changes only through setCorrelationSet.
		return m_correlationSet.clone();
	}

	public void setCorrelationSet(String[] parameterNames)
	{
		// Null clears the set, and the array is copied so the caller's array stays its own.
		m_correlationSet = (parameterNames == null) ? new String[0] : parameterNames.clone();
	}
}
