/*
 * Keeps a list of IVWTableActionListener objects and sends each one a VWTableActionEvent with the
 * given ID and this notifier as source. Listeners are added to the list, each notifyTableAction
 * call fires one event, and releaseReferences drops the list.
 */
package filenet.vw.toolkit.design.property.event;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.event.IVWTableActionEventSource;
import filenet.vw.toolkit.utils.event.IVWTableActionListener;
import filenet.vw.toolkit.utils.event.VWTableActionEvent;

import javax.swing.event.EventListenerList;

public class VWTableActionEventNotifier implements IVWTableActionEventSource
{
	// ===========================================================================
	// Instance Data
	private EventListenerList	m_tableActionListeners = null;
	
	// ===========================================================================
	// Public Methods
	public void notifyTableAction(int nEventId)
	{
		try
		{
			// No event object is built unless at least one listener is registered.
			if (m_tableActionListeners != null)
			{
				if (m_tableActionListeners.getListenerCount() > 0)
				{
					VWTableActionEvent event = new VWTableActionEvent(this, nEventId);
					Object[] listeners = m_tableActionListeners.getListenerList();
					// Listeners are called in reverse order of adding, because the (class,
					// listener) pairs are walked from the end.
					for (int i = listeners.length - 2 ; i >= 0 ; i -= 2)
					{
						if (listeners[i] == IVWTableActionListener.class)
						{
							((IVWTableActionListener)listeners[i + 1]).tableActionPerformed(event); 
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// An exception from one listener is logged and stops the listeners after it in the
			// loop.
			VWDebug.logException(e);
		}
	}
	
	public void releaseReferences()
	{
		// A later addTableActionListener creates a new list, so the notifier can be used again.
		m_tableActionListeners = null;
	}

	// ===========================================================================
	// Interface IVWTableActionEventSource Methods
	@Override
	public void addTableActionListener(IVWTableActionListener listener)
	{
		if (m_tableActionListeners == null)
		{
			m_tableActionListeners = new EventListenerList();
		}
		// Removing first means a listener added twice is registered once.
		removeTableActionListener(listener);
		m_tableActionListeners.add(IVWTableActionListener.class, listener);
	}

	@Override
	public void removeTableActionListener(IVWTableActionListener listener)
	{
		if (m_tableActionListeners != null)
		{
			m_tableActionListeners.remove(IVWTableActionListener.class, listener);
		}
	}
}
