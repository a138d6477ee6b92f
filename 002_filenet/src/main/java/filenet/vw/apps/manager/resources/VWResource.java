package filenet.vw.apps.manager.resources;

/**
 * The texts of the filenet.vw.apps.manager classes. No message catalogue is shipped with
 * the program, so each text is its key; the texts that the callers format with arguments
 * are VWString objects.
 */
public class VWResource
{
	public static final String s_nameColumnHeader = "s_nameColumnHeader";
}
