package filenet.vw.apps.taskman;

/**
 * A node's actions for the Action menu.
 */
public interface IVWTaskMenuInfo
{
	/** The action commands ("Add Separator" for a separator). */
	String[] getActions();

	/**
	 * Whether the menu item of that command is enabled.
	 */
	boolean isActionEnabled(String actionCMD);
}
