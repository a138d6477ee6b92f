package filenet.vw.server;

/**
 * The administration settings of an isolated region, by name.
 */
public class VWRegionAdminInfo extends VWNamedValues
{
	/**
	 * All behaviour comes from VWNamedValues, so a null value removes the setting.
	 */
	private static final long serialVersionUID = 1L;
}
