package filenet.vw.integrator.adaptors.jms;

/**
 * Base of the JMS adaptor's configuration modules: the component manager version they are
 * written for.
 */
public class VWJMSConfigurationModule
{
	/**
	 * Component manager version; 1 unless a subclass sets another.
	 */
	protected int cmVersion = 1;
}
