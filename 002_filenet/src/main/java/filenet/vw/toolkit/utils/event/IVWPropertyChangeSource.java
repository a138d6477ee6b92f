package filenet.vw.toolkit.utils.event;

/**
 * An item whose property changes are passed on to the property change listeners of its
 * screen.
 */
public interface IVWPropertyChangeSource
{
	/**
	 * Tells the listeners that a property of this item has changed.
	 */
	public void notifyPropertyChange();
}
