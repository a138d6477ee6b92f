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
	public static final String s_occurrence = "s_occurrence";
	public static final String s_status = "s_status";
	public static final String s_received = "s_received";
	public static final String s_completed = "s_completed";
	public static final String s_participants = "s_participants";
	public static final String s_name = "s_name";
	public static final String s_mode = "s_mode";
	public static final String s_value = "s_value";
	public static final String s_lockedBy = "s_lockedBy";
}
