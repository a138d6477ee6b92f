package filenet.vw.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The part every instruction of a system step has: its step, id and action, and the web service
 * parameters an instruction keeps in sequence order.
 */
abstract class VWInstruction implements VWInstructionDefinition, Serializable
{
	private static final long serialVersionUID = 1L;

	private VWCompoundStepDefinition m_step;
	private int m_instructionId;
	private int m_action;

	VWInstruction(VWCompoundStepDefinition step, int instructionId, int action)
	{
		m_step = step;
		m_instructionId = instructionId;
		m_action = action;
	}

	@Override
	public int getInstructionId()
	{
		return m_instructionId;
	}

	@Override
	public int getAction()
	{
		return m_action;
	}

	@Override
	public VWCompoundStepDefinition getStep()
	{
		return m_step;
	}

	/**
	 * Adds a parameter at the end of the list; its sequence number is its position.
	 */
	VWWebServiceParameterDefinition addParameter(List<VWWebServiceParameterDefinition> list, String name, int mode, int dataType, boolean isArray, String value)
	{
		VWWebServiceParameterDefinition parameter = new VWWebServiceParameterDefinition(this, name, mode, dataType, isArray, value);
		// The size before adding becomes the number, so numbers start at 0 and match list
		// positions: in a list of two, the new parameter gets 2. This holds while parameters are
		// only appended.
		parameter.setSequenceNumber(list.size());
		list.add(parameter);
		return parameter;
	}

	/**
	 * The parameter at that sequence number; a number outside the list is refused.
	 */
	static VWWebServiceParameterDefinition getParameter(List<VWWebServiceParameterDefinition> list, int sequence)
	{
		// Out-of-range numbers, negative ones included, give a VWException rather than an
		// IndexOutOfBoundsException.
		if (sequence < 0 || sequence >= list.size())
			throw new VWException("vw.api.VWInstructionNoParameter", "There is no parameter {0}.", new Object[]{Integer.valueOf(sequence)});
		return list.get(sequence);
	}

	/**
	 * Every parameter list of a subclass is created here.
	 */
	static List<VWWebServiceParameterDefinition> newList()
	{
		return new ArrayList<VWWebServiceParameterDefinition>();
	}
}
