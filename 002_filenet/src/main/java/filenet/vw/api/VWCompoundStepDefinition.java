package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A system step of a workflow map: a list of instructions the server runs in order.
 */
public class VWCompoundStepDefinition extends VWMapNodeDefinition
{
	private static final long serialVersionUID = 1L;

	/**
	 * Instructions run in list order. For instructions made by the create methods, the id equals
	 * the position.
	 */
	private List<VWInstructionDefinition> m_instructions = new ArrayList<VWInstructionDefinition>();

	VWCompoundStepDefinition(VWMapDefinition map, int stepId, String name)
	{
		super(map, stepId, name);
	}

	/**
	 * This returns a new array on each call, so changing it leaves the step unchanged.
	 */
	public VWInstructionDefinition[] getInstructions()
	{
		return m_instructions.toArray(new VWInstructionDefinition[0]);
	}

	/**
	 * Adds an instruction that calls the named map of the workflow, with the next instruction id.
	 */
	public VWCallInstruction createCallInstruction(String mapName)
	{
		// The id is the list size before adding, so the first instruction gets 0 and the third
		// gets 2.
		VWCallInstruction instruction = new VWCallInstruction(this, m_instructions.size(), mapName);
		m_instructions.add(instruction);
		return instruction;
	}

	/**
	 * Adds an instruction that logs an event with the message, with the next instruction id.
	 */
	public VWLogInstruction createLogInstruction(String message)
	{
		VWLogInstruction instruction = new VWLogInstruction(this, m_instructions.size(), message);
		m_instructions.add(instruction);
		return instruction;
	}

	/**
	 * Adds an instruction that replies to a received web service call, with the next instruction id.
	 */
	public VWReplyInstruction createReplyInstruction()
	{
		VWReplyInstruction instruction = new VWReplyInstruction(this, m_instructions.size(), VWReplyInstruction.ACTION_TYPE_REPLY);
		m_instructions.add(instruction);
		return instruction;
	}

	/**
	 * Adds an instruction that waits for a web service call, with the next instruction id.
	 */
	public VWReceiveInstruction createReceiveInstruction()
	{
		VWReceiveInstruction instruction = new VWReceiveInstruction(this, m_instructions.size(), VWReceiveInstruction.ACTION_TYPE_RECEIVE);
		m_instructions.add(instruction);
		return instruction;
	}

	/**
	 * Appends the instruction as given; no id is assigned here.
	 */
	void addInstruction(VWInstructionDefinition instruction)
	{
		m_instructions.add(instruction);
	}
}
