package filenet.vw.toolkit.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Turns the mouse events of a component into the calls of an IVWMouseActionListener: a double
 * click with the left button calls doubleClickedItem, the popup trigger of the platform (on a
 * press or a release) calls createPopup.
 */
public class VWMouseAdapter extends MouseAdapter
{
	private IVWMouseActionListener m_listener;

	/**
	 * @param listener an IVWMouseActionListener; any other object gets no calls
	 */
	public VWMouseAdapter(Object listener)
	{
		// Any other object leaves the listener null, and then every handler below does nothing.
		m_listener = (listener instanceof IVWMouseActionListener) ? (IVWMouseActionListener)listener : null;
	}

	public void mouseClicked(MouseEvent e)
	{
		if (m_listener != null && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
			m_listener.doubleClickedItem(e);
	}

	/**
	 * The popup trigger comes on the press on some platforms and on the release on others, so both
	 * are checked.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (m_listener != null && e.isPopupTrigger())
			m_listener.createPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		if (m_listener != null && e.isPopupTrigger())
			m_listener.createPopup(e);
	}
}
