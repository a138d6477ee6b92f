package filenet.vw.toolkit.design.property.event;

import java.util.EventListener;

/**
 * Told when items of a map (steps, routes, text annotations, associations) were added or removed
 * or the map otherwise changed.
 */
public interface IVWMapChangedListener extends EventListener
{
	/**
	 * getID tells the kind of change.
	 */
	public void mapChanged(VWMapChangedEvent event);
}
