package filenet.vw.integrator;

/**
 * Configuration module of a component adaptor: its name and description for the configuration
 * screens, the adaptor class to load and the component manager version it is written for.
 */
public interface IPEComponentConfiguration
{
	String getName();

	String getDescription();

	String getAdaptorClass();

	/**
	 * Component manager version the adaptor is written for; ICCE_CMAdaptor is version 2.
	 */
	int getCMVersion();
}
