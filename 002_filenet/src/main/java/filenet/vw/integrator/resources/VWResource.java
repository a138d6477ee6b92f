package filenet.vw.integrator.resources;

/**
 * The texts of the filenet.vw.integrator classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	/**
	 * Each constant's value equals its name, so a lookup with no message catalogue gives back the
	 * key itself.
	 */
	public static final String s_eventDescription = "s_eventDescription";
	public static final String s_events = "s_events";
	public static final String s_parameters = "s_parameters";
	public static final String s_pejmsAdaptorDescription = "s_pejmsAdaptorDescription";
	public static final String s_pejmsAdaptorName = "s_pejmsAdaptorName";
}
