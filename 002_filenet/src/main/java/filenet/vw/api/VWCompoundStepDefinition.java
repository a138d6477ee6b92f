package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A system step of a workflow map: a list of instructions the server runs in order.
 */
public class VWCompoundStepDefinition extends VWMapNodeDefinition
{
	private static final long serialVersionUID = 1L;

	private List<VWInstructionDefinition> m_instructions = new ArrayList<VWInstructionDefinition>();

	VWCompoundStepDefinition(VWMapDefinition map, int stepId, String name)
	{
		super(map, stepId, name);
	}

	public VWInstructionDefinition[] getInstructions()
	{
		return m_instructions.toArray(new VWInstructionDefinition[0]);
	}

	void addInstruction(VWInstructionDefinition instruction)
	{
		m_instructions.add(instruction);
	}
}
