package filenet.vw.toolkit.utils;

import java.awt.event.MouseEvent;

/**
 * Told by VWMouseAdapter of a double click and of a popup menu request (right click).
 */
public interface IVWMouseActionListener
{
	public void doubleClickedItem(MouseEvent event);

	/**
	 * The event is passed on so the menu can open where the click was.
	 */
	public void createPopup(MouseEvent event);
}
