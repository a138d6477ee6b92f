/*
 * Holds the task manager's text keys as string constants whose values equal their own names.
 */
package filenet.vw.apps.taskman.resources;

/**
 * The texts of the filenet.vw.apps.taskman classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	/**
	 * These are compile-time constants, so classes that use them get the values inlined when
	 * compiled. Changing a value here means rebuilding those classes. Keep each value equal to its
	 * name, because the class comment's rule that each text is its key depends on it.
	 */
	public static final String About_withHK = "About_withHK";
	public static final String Action_withHK = "Action_withHK";
	public static final String AutomaticallyStarted = "AutomaticallyStarted";
	public static final String Back = "Back";
	public static final String Cancel = "Cancel";
	public static final String CancelMessage = "CancelMessage";
	public static final String Clear_withHK = "Clear_withHK";
	public static final String Close = "Close";
	public static final String Console_withHK = "Console_withHK";
	public static final String EnableAutomaticStartup = "EnableAutomaticStartup";
	public static final String EnableAutomaticStartupToolTip = "EnableAutomaticStartupToolTip";
	public static final String Exit_withHK = "Exit_withHK";
	public static final String File_withHK = "File_withHK";
	public static final String Finish = "Finish";
	public static final String Help = "Help";
	public static final String HelpTopics_withHK = "HelpTopics_withHK";
	public static final String Help_withHK = "Help_withHK";
	public static final String Name = "Name";
	public static final String Next = "Next";
	public static final String OK = "OK";
	public static final String Options_dots_withHK = "Options_dots_withHK";
	public static final String ProcessTaskManager = "ProcessTaskManager";
	public static final String ProcessTaskManagerAlreadyRunning = "ProcessTaskManagerAlreadyRunning";
	public static final String ViewMessages_withHK = "ViewMessages_withHK";
}
