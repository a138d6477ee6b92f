/*
 * Holds the two ordered parameter lists of a web service call and fills and reads them through the
 * inherited addParameter and getParameter helpers; each create method appends to one list with a
 * fixed mode, and each get method reads one list by sequence.
 */
package filenet.vw.api;

import java.util.List;

/**
 * The instruction of a system step that calls a web service: the parameters it sends (outgoing)
 * and those it gets back (incoming).
 */
public class VWInvokeInstruction extends VWInstruction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Outgoing parameters are created with mode MODE_TYPE_IN and incoming ones with MODE_TYPE_OUT,
	 * so within this class a parameter's mode tells which list it came from.
	 */
	private List<VWWebServiceParameterDefinition> m_outGoing = newList();
	private List<VWWebServiceParameterDefinition> m_inComing = newList();

	VWInvokeInstruction(VWCompoundStepDefinition step, int instructionId, int action)
	{
		super(step, instructionId, action);
	}

	public VWWebServiceParameterDefinition createOutGoingParameterDefinition(String name, int dataType, boolean isArray, String value)
	{
		return addParameter(m_outGoing, name, VWModeType.MODE_TYPE_IN, dataType, isArray, value);
	}

	public VWWebServiceParameterDefinition createInComingParameterDefinition(String name, int dataType, boolean isArray, String value)
	{
		return addParameter(m_inComing, name, VWModeType.MODE_TYPE_OUT, dataType, isArray, value);
	}

	public VWWebServiceParameterDefinition getOutGoingParameterDefinition(int sequence)
	{
		return getParameter(m_outGoing, sequence);
	}

	public VWWebServiceParameterDefinition getInComingParameterDefinition(int sequence)
	{
		return getParameter(m_inComing, sequence);
	}
}
