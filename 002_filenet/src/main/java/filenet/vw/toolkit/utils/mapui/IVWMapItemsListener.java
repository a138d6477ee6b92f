package filenet.vw.toolkit.utils.mapui;

import java.util.EventListener;

/**
 * Told when steps or routes are added to or removed from a shown workflow map.
 */
public interface IVWMapItemsListener extends EventListener
{
	/**
	 * Called when steps or routes are added; itemsRemoved is called when they are taken away.
	 */
	public void itemsAdded(VWMapItemsEvent event);

	public void itemsRemoved(VWMapItemsEvent event);
}
