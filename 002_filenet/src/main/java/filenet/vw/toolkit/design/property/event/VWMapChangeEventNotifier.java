/*
 * Sorts an array of changed map items into four typed arrays: map nodes, routes, text annotations
 * and associations. It then sends a VWMapChangedEvent to each registered IVWMapChangedListener.
 * The arrays are filled before the event is fired, so listeners read them through the getChanged*
 * getters while handling mapChanged. Each non-empty add or remove call overwrites all four arrays.
 * The notifyMapChange overloads fire without touching them, so listeners then see the arrays from
 * the last add or remove.
 */
package filenet.vw.toolkit.design.property.event;

import filenet.vw.api.VWAssociationDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWRouteDefinition;
import filenet.vw.api.VWTextAnnotationDefinition;
import filenet.vw.base.VWDebug;

import java.util.Vector;

import javax.swing.event.EventListenerList;

public class VWMapChangeEventNotifier implements IVWMapChangedEventSource
{
	// ===========================================================================
	// Instance Data
	private EventListenerList	m_mapChangedListeners = null;
	private VWMapNode[]			m_changedMapNodes = null;
	private VWRouteDefinition[] m_changedRoutes = null;
	private VWTextAnnotationDefinition[] m_changedTextAnnotations = null;
	private VWAssociationDefinition[] m_changedAssociations = null;
	
	// ===========================================================================
	// Properties
	public VWMapNode[] getChangedSteps()
	{
		// Null when the last non-empty add or remove call held no map nodes, or after
		// releaseReferences.
		return m_changedMapNodes;
	}
	
	public VWRouteDefinition[] getChangedRoutes()
	{
		return m_changedRoutes;
	}
	
	public VWTextAnnotationDefinition[] getChangedTextAnnotations()
	{
		return m_changedTextAnnotations;
	}
	
	public VWAssociationDefinition[] getChangedAssociations()
	{
		return m_changedAssociations;
	}

	// ===========================================================================
	// Public Methods
	public void notifyItemsAdded(Object[] items)
	{
		// 101: items added
		organizeItemsAndNotify(items, 101);
	}

	/**
	 * Uses the same sorting as notifyItemsAdded; listeners tell the two apart only by the event
	 * ID, 101 or 102.
	 */
	public void notifyItemsRemoved(Object[] items)
	{
		// 102: items removed
		organizeItemsAndNotify(items, 102);
	}
	
	/**
	 * Leaves the changed-item arrays as they are, so a listener reading them gets the data from an
	 * earlier add or remove.
	 */
	public void notifyMapChange(int nEventId)
	{
		fireMapChangedNotification(new VWMapChangedEvent(this, nEventId));
	}
	
	public void notifyMapChange(VWMapChangedEvent event)
	{
		fireMapChangedNotification(event);
	}

	/**
	 * After this, adding a listener creates a new list, and firing does nothing until a listener
	 * has been added.
	 */
	public void releaseReferences()
	{
		m_mapChangedListeners = null;
		m_changedMapNodes = null;
		m_changedRoutes = null;
		m_changedTextAnnotations = null;
		m_changedAssociations = null;
	}

	// ===========================================================================
	// Interface IVWMapChangedEventSource Methods
	@Override
	public void addMapChangedListener(IVWMapChangedListener listener)
	{
		if (m_mapChangedListeners == null)
		{
			m_mapChangedListeners = new EventListenerList();
		}
		// Removing first means that a listener added twice is held once and called once per event.
		removeMapChangedListener(listener);
		m_mapChangedListeners.add(IVWMapChangedListener.class, listener);
	}

	@Override
	public void removeMapChangedListener(IVWMapChangedListener listener)
	{
		if (m_mapChangedListeners != null)
		{
			m_mapChangedListeners.remove(IVWMapChangedListener.class, listener);
		}
	}

	// ===========================================================================
	// Private Methods
	private void organizeItemsAndNotify(Object[] items, int nEventId)
	{
		// A null or empty array leaves the previous arrays in place and fires no event.
		if (items == null || items.length == 0) return;
		
        // Each of the four calls returns null when no item matches its class.
        m_changedMapNodes = (VWMapNode[])
        		getItemsOfClass(items, VWMapNode.class);
        m_changedRoutes = (VWRouteDefinition[])
			getItemsOfClass(items, VWRouteDefinition.class);
        m_changedTextAnnotations = (VWTextAnnotationDefinition[])
			getItemsOfClass(items, VWTextAnnotationDefinition.class);
        m_changedAssociations = (VWAssociationDefinition[])
			getItemsOfClass(items, VWAssociationDefinition.class);
        // Fires only if at least one item matched one of the four classes. A batch with no
        // matching items fires nothing, yet all four arrays have already been reset to null.
        if (m_changedRoutes != null ||
			m_changedMapNodes != null ||
			m_changedTextAnnotations != null ||
			m_changedAssociations != null)
        {
            fireMapChangedNotification(new VWMapChangedEvent(this, nEventId));
        }
	}

	private void fireMapChangedNotification(VWMapChangedEvent event)
	{
		try
		{
			if (event != null &&
				m_mapChangedListeners != null)
			{
				if (m_mapChangedListeners.getListenerCount() > 0)
				{
					Object[] listeners = m_mapChangedListeners.getListenerList();
					// EventListenerList stores flat (class, listener) pairs, so stepping back by
					// two from the end calls listeners in reverse order of adding. For example,
					// with A added then B, the array is [cls, A, cls, B], so i starts at 2 and B
					// is called before A.
					for (int i = listeners.length - 2 ; i >= 0 ; i -= 2)
					{
						if (listeners[i] == IVWMapChangedListener.class)
						{
							((IVWMapChangedListener)listeners[i + 1]).mapChanged(event); 
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// The catch sits outside the loop, so an exception from one listener is logged and the
			// listeners after it in the loop are not called.
			VWDebug.logException(e);
		}
	}

	private Object[] getItemsOfClass(Object[] items, Class aClass)
	{
		Object[] itemArray = null;
		try
		{
			Vector retItems = new Vector();
			for (int index = 0; index < items.length; index++)
			{
				// Matches the exact class or a direct subclass only; a class two levels below
				// aClass is not matched. A null element throws here, is logged, and yields null
				// for this class.
				if (items[index].getClass().getSuperclass() == aClass ||
					items[index].getClass() == aClass)
				{
					retItems.addElement(items[index]);
				}
			}
			if (retItems.size() == 0)
				return null;
			
			// A typed array is built so the caller's cast to, for example, VWMapNode[] succeeds; a
			// plain Object[] would fail that cast. A class outside these four leaves itemArray
			// null.
			if (aClass == VWMapNode.class)
			{
				itemArray = new VWMapNode[retItems.size()];
			}
			else if (aClass == VWRouteDefinition.class)
			{
				itemArray = new VWRouteDefinition[retItems.size()];
			}
			else if (aClass == VWTextAnnotationDefinition.class)
			{
				itemArray = new VWTextAnnotationDefinition[retItems.size()];
			}
			else if (aClass == VWAssociationDefinition.class)
			{
				itemArray = new VWAssociationDefinition[retItems.size()];
			}
			if (itemArray != null)
			{
				retItems.copyInto(itemArray);
			}
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
		return itemArray;
	}
}
