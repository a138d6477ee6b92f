package filenet.vw.toolkit.utils.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.EventListenerList;

/**
 * Passes the actions of a map toolbar on to the listeners of the screen.
 */
public class VWToolbarActionNotifier
{
	private EventListenerList m_listeners = new EventListenerList();

	public void addActionListener(ActionListener listener)
	{
		m_listeners.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		m_listeners.remove(ActionListener.class, listener);
	}

	public void notifyToolbarAction(ActionEvent event)
	{
		// The array is a copy, so a listener may remove itself while being told without disturbing
		// this loop.
		ActionListener[] listeners = m_listeners.getListeners(ActionListener.class);
		for (int i = 0; i < listeners.length; i++)
			listeners[i].actionPerformed(event);
	}

	/**
	 * Drops all listeners.
	 */
	public void releaseReferences()
	{
		// A new list drops every listener at once; listeners added later go into the new list.
		m_listeners = new EventListenerList();
	}
}
