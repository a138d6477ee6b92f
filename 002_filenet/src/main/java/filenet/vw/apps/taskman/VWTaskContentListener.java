package filenet.vw.apps.taskman;

import java.util.EventListener;

/**
 * Listens for changes of the node whose content is shown.
 */
public interface VWTaskContentListener extends EventListener
{
	/**
	 * The event carries the node whose content is now shown.
	 */
	void taskContentChanged(VWTaskContentEvent evt);
}
