package filenet.vw.toolkit.utils.event;

/**
 * Sends table action events to its listeners.
 */
public interface IVWTableActionEventSource
{
	/**
	 * A listener added here is told of each table action of this source.
	 */
	public void addTableActionListener(IVWTableActionListener listener);

	public void removeTableActionListener(IVWTableActionListener listener);
}
