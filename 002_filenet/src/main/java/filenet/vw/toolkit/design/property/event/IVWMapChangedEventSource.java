package filenet.vw.toolkit.design.property.event;

/**
 * Sends map changed events to its listeners.
 */
public interface IVWMapChangedEventSource
{
	/**
	 * The listener is told of every later change of the map.
	 */
	public void addMapChangedListener(IVWMapChangedListener listener);

	public void removeMapChangedListener(IVWMapChangedListener listener);
}
