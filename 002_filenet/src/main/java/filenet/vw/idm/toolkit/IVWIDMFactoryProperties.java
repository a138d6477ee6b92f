package filenet.vw.idm.toolkit;

/**
 * The settings of a document library factory (session, preferences, logon values), by name.
 */
public interface IVWIDMFactoryProperties
{
	/** The value of a setting, or null when it is not set. */
	public Object getProperty(String name);
}
