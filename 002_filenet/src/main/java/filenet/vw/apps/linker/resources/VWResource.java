package filenet.vw.apps.linker.resources;

/**
 * The texts of the filenet.vw.apps.linker classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	/**
	 * Each value equals its constant's name, so the key itself is the text the user sees. Changing
	 * a value changes the displayed text.
	 */
	public static final String DocClassName = "DocClassName";
	public static final String Document = "Document";
	public static final String DocumentClass = "DocumentClass";
	public static final String LaunchType = "LaunchType";
	public static final String LinkName = "LinkName";
	public static final String Manual = "Manual";
	public static final String OnAdd = "OnAdd";
	public static final String OnCheckin = "OnCheckin";
	public static final String Type = "Type";
	public static final String Version = "Version";
	public static final String WorkflowSubject = "WorkflowSubject";
}
