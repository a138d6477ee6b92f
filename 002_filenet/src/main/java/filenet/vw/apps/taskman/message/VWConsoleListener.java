package filenet.vw.apps.taskman.message;

import java.util.EventListener;

/**
 * Listens for changes of the console message pane.
 */
public interface VWConsoleListener extends EventListener
{
	/**
	 * Fired after every setConsoleLevel call, even when the level is unchanged.
	 */
	void consoleLevelChanged(VWConsoleEvent evt);

	/**
	 * Fired on every setVisible call once the panel's listeners exist.
	 */
	void consoleVisibilityChanged(VWConsoleEvent evt);
}
