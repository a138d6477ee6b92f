package filenet.vw.integrator;

import filenet.vw.api.VWStepElement;

/**
 * An adaptor of the component manager: set up from the component descriptor (XML), it calls the
 * operation a signature names with the parameters of a work item's step.
 */
public interface IVWAdaptor
{
	void init(String componentDescriptor) throws Exception;

	/**
	 * The signature names the operation; its parameters come from the step element se.
	 */
	void execute(VWStepElement se, String signature) throws Exception;

	void stop() throws Exception;
}
