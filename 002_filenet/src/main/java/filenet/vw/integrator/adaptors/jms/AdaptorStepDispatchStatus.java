package filenet.vw.integrator.adaptors.jms;

/**
 * What became of a work item an adaptor was given: SYSTEM means it was handed on to another
 * system, which completes the step.
 */
public enum AdaptorStepDispatchStatus
{
	/**
	 * The only value: the step is left for the other system to complete.
	 */
	SYSTEM
}
