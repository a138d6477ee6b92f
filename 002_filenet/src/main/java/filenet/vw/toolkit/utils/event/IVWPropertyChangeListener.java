package filenet.vw.toolkit.utils.event;

import java.util.EventListener;

/**
 * Told when a property of a shown item (a step of a map, a field table) has changed.
 */
public interface IVWPropertyChangeListener extends EventListener
{
	/**
	 * Called with the changed item as source and the kind of change as ID.
	 */
	public void propertyChange(VWPropertyChangeEvent evt);
}
