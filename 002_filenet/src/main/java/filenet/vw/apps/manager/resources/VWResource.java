package filenet.vw.apps.manager.resources;

/**
 * The texts of the filenet.vw.apps.manager classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	/**
	 * The value equals the name, so the header shows this key.
	 */
	public static final String s_nameColumnHeader = "s_nameColumnHeader";
}
