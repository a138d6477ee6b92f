package filenet.vw.toolkit.runtime.property.resources;

/**
 * The texts of the filenet.vw.toolkit.runtime.property classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	public static final String s_description = "s_description";
	public static final String s_general = "s_general";
	public static final String s_parameters = "s_parameters";
	public static final String s_routing = "s_routing";
}
