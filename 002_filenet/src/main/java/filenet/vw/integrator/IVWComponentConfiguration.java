package filenet.vw.integrator;

import javax.swing.JDialog;

/**
 * Configuration module of a component adaptor that offers the operations a component queue can
 * import.
 */
public interface IVWComponentConfiguration
{
	/**
	 * Lets the user pick operations (with the dialog as parent) and returns their descriptors.
	 *
	 * @param parent the dialog the selection is shown over
	 * @param componentDescriptor the component descriptor of the queue
	 * @param loader the class loader of the component's classes
	 */
	String[] getOperationDescriptors(JDialog parent, Object componentDescriptor, ClassLoader loader);
}
