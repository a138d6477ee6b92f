package filenet.vw.integrator;

import filenet.vw.api.VWStepElement;
import filenet.vw.integrator.adaptors.jms.AdaptorStepDispatchStatus;

/**
 * An adaptor of the component manager (version 2): set up from the component queue's
 * descriptor, it is handed each work item of the queue.
 */
public interface ICCE_CMAdaptor
{
	/**
	 * @param componentDescriptor the settings of the component queue
	 * @param targetObjectClass   the class the adaptor calls, where it calls one
	 */
	void init(ComponentDescriptor componentDescriptor, Class<?> targetObjectClass) throws Exception;

	/**
	 * Processes the step of a work item for the operation.
	 */
	AdaptorStepDispatchStatus execute(VWStepElement se, IPECMStepElementMethod seMethod) throws Exception;

	/**
	 * Ends the adaptor set up by init; execute returns SYSTEM when another system is to complete
	 * the step.
	 */
	void stop() throws Exception;
}
