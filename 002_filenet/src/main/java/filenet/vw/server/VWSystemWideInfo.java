package filenet.vw.server;

/**
 * The system-wide settings of a process server, by name.
 */
public class VWSystemWideInfo extends VWNamedValues
{
	/**
	 * All behaviour comes from VWNamedValues, so a null value removes the setting.
	 */
	private static final long serialVersionUID = 1L;
}
