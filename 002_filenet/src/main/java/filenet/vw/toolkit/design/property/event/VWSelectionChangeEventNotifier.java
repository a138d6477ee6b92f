/*
 * Acts as an ItemSelectable that holds the current selection and broadcasts it to registered
 * ItemListeners. A notify call first stores the selection, either one item or an array, and then
 * fires an ItemEvent whose item is the first selected object. Listeners that need the whole
 * selection call getSelectedObjects on the event source.
 */
package filenet.vw.toolkit.design.property.event;

import filenet.vw.base.VWDebug;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.EventListenerList;

public class VWSelectionChangeEventNotifier implements ItemSelectable
{
	// ===========================================================================
	// Instance Data
	private EventListenerList	m_selectionChangeListeners = null;
	private Object[]			m_items = null;
	
	// ===========================================================================
	// Public Methods
	public void notifySelectionChange(int nStateChange, Object item)
	{
		try
		{
			if (item == null)
			{
				// A null item clears the selection instead of storing a one-element array that
				// holds null.
				m_items = null;
			}
			else
			{
				m_items = new Object[1];
				m_items[0] = item;
			}
			fireSelectionChangeNotification(nStateChange);
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	public void notifySelectionChange(int nStateChange, Object[] items)
	{
		try
		{
			// The caller's array reference is kept, so later changes to that array show through
			// getSelectedObjects.
			m_items = items;
			fireSelectionChangeNotification(nStateChange);
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	public void releaseReferences()
	{
		m_selectionChangeListeners = null;
		m_items = null;
	}

	// ===========================================================================
	// Interface ItemSelectable Methods
	@Override
	public void addItemListener(ItemListener listener)
	{
		if (m_selectionChangeListeners == null)
		{
			m_selectionChangeListeners = new EventListenerList();
		}
		// Removing first keeps one registration per listener, so each listener is called once per
		// event.
		removeItemListener(listener);
		m_selectionChangeListeners.add(ItemListener.class, listener);
	}

	@Override
	public void removeItemListener(ItemListener listener)
	{
		if (m_selectionChangeListeners != null)
		{
			m_selectionChangeListeners.remove(ItemListener.class, listener);
		}
	}

	@Override
	public Object[] getSelectedObjects()
	{
		return m_items;
	}

	// ===========================================================================
	// Private Methods
	private void fireSelectionChangeNotification(int nStateChange)
	{
		try
		{
			if (m_selectionChangeListeners != null)
			{
				if (m_selectionChangeListeners.getListenerCount() > 0)
				{
					Object selectedItem = null;
					// A null or empty selection sends null as the event's item.
					if (m_items != null && m_items.length > 0)
					{
						selectedItem = m_items[0];
					}
					// The event ID is 0, and nStateChange is passed through without checking.
					ItemEvent event = new ItemEvent(this,
						0, selectedItem, nStateChange);

					Object[] listeners = m_selectionChangeListeners.getListenerList();
					// Walks the (class, listener) pairs from the end, so the most recently added
					// listener is called first.
					for (int i = listeners.length - 2 ; i >= 0 ; i -= 2)
					{
						if (listeners[i] == ItemListener.class)
						{
							((ItemListener)listeners[i + 1]).itemStateChanged(event); 
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}
}
