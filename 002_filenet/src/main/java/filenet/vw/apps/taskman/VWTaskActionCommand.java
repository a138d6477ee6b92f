/*
 * String constants used as Swing action commands; the Apply button panel uses APPLY and RESET as
 * both the button label and the command that its action listeners receive.
 */
package filenet.vw.apps.taskman;

/**
 * Action commands of the task manager's menus and buttons.
 */
public class VWTaskActionCommand
{
	public static final String EXIT = "Exit";
	public static final String VIEW_MSG_PANE = "ViewMessagePane";
	public static final String OPTIONS = "Options";
	public static final String CLEAR = "Clear";
	public static final String HELP_TOPICS = "HelpTopics";
	public static final String ABOUT = "About";
	public static final String OK = "OK";
	public static final String CANCEL = "Cancel";
	public static final String APPLY = "Apply";
	public static final String RESET = "Reset";
}
