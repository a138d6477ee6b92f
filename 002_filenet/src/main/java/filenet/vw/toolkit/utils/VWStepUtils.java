package filenet.vw.toolkit.utils;

import filenet.vw.api.VWCallInstruction;
import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWInstructionDefinition;

/**
 * Helpers about the steps of a workflow map.
 */
public class VWStepUtils
{
	/**
	 * The name of the map a call step calls: the map of the step's first call instruction.
	 *
	 * @param step the system step
	 * @return the called map's name, or null when the step calls no map.
	 */
	public static String getCalledMapName(VWCompoundStepDefinition step)
	{
		// A null step calls no map.
		if (step == null)
			return null;
		VWInstructionDefinition[] instructions = step.getInstructions();
		// Only the first call instruction counts; any later ones are ignored.
		for (int i = 0; i < instructions.length; i++)
		{
			if (instructions[i] instanceof VWCallInstruction)
				return ((VWCallInstruction) instructions[i]).getMapName();
		}
		return null;
	}
}
