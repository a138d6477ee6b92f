package filenet.vw.api;

/**
 * One instruction of a system (compound) step: what it does (its action) and where it stands.
 */
public interface VWInstructionDefinition
{
	/**
	 * The id of the instruction, unique in its step.
	 */
	public int getInstructionId();

	/**
	 * What the instruction does.
	 */
	public int getAction();

	/**
	 * The system step the instruction belongs to.
	 */
	public VWCompoundStepDefinition getStep();
}
