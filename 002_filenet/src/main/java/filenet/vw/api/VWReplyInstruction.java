package filenet.vw.api;

import java.util.List;

/**
 * The instruction of a system step that replies to a received web service call with its parameters.
 */
public class VWReplyInstruction extends VWInstruction
{
	private static final long serialVersionUID = 1L;

	private List<VWWebServiceParameterDefinition> m_parameters = newList();

	VWReplyInstruction(VWCompoundStepDefinition step, int instructionId, int action)
	{
		super(step, instructionId, action);
	}

	public VWWebServiceParameterDefinition createParameterDefinition(String name, int dataType, boolean isArray, String value)
	{
		return addParameter(m_parameters, name, VWModeType.MODE_TYPE_OUT, dataType, isArray, value);
	}

	public VWWebServiceParameterDefinition getParameterDefinition(int sequence)
	{
		return getParameter(m_parameters, sequence);
	}
}
