package filenet.vw.apps.taskman;

import java.util.EventListener;

/**
 * Listens for changes of a task's properties.
 */
public interface VWTaskPropertyChangedListener extends EventListener
{
	/**
	 * Called once for every change, apply or reset of a panel the listener was added to.
	 */
	void taskPropertyChanged(VWTaskPropertyChangedEvent evt);
}
