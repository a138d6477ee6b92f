package filenet.vw.toolkit.runtime;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.toolkit.utils.event.IVWPropertyChangeListener;
import filenet.vw.toolkit.utils.event.VWPropertyChangeEvent;

import java.util.Vector;

/**
 * The data a tracker (or a map viewer) shows for one workflow map: a VWTrkStep for each step of
 * the map, in the map's order, each with its run-time occurrences.
 */
public class VWTrkDataModel
{
	/**
	 * May be null. The model then has no steps and getStep always returns null.
	 */
	private VWMapDefinition	m_map = null;
	private Vector			m_steps = new Vector();
	private boolean			m_bTracker = false;
	private String			m_userName = null;
	private PropertyChangeNotifier m_notifier = new PropertyChangeNotifier();

	/**
	 * Builds a step for each step of the map.
	 *
	 * @param map the map shown.
	 * @param bTracker true when the model belongs to a tracker, where work can be locked and unlocked.
	 * @param userName the user who locks work from this model.
	 */
	public VWTrkDataModel(VWMapDefinition map, boolean bTracker, String userName)
	{
		m_map = map;
		m_bTracker = bTracker;
		m_userName = userName;
		// A null map, or a map whose getSteps is null, leaves the step list empty rather than
		// failing. Each VWTrkStep keeps this model, and VWLockWork reaches the user name through
		// it.
		VWMapNode[] nodes = (map == null) ? null : map.getSteps();
		if (nodes != null)
		{
			for (int i = 0; i < nodes.length; i++)
				m_steps.addElement(new VWTrkStep(this, nodes[i]));
		}
	}

	/**
	 * @return the map shown.
	 */
	public VWMapDefinition getMap()
	{
		return m_map;
	}

	/**
	 * @return the VWTrkStep objects of the map.
	 */
	public Vector getStepCollection()
	{
		// The model's own vector is returned, so adding or removing elements through it changes
		// the model's steps.
		return m_steps;
	}

	/**
	 * @return the step with this id, or null.
	 */
	public VWTrkStep getStep(int stepId)
	{
		// Linear search in map order. If two steps share an id, the first one is returned.
		for (int i = 0; i < m_steps.size(); i++)
		{
			VWTrkStep step = (VWTrkStep) m_steps.elementAt(i);
			if (step.getStepId() == stepId)
				return step;
		}
		return null;
	}

	/**
	 * @return true when the model belongs to a tracker.
	 */
	public boolean isTracker()
	{
		return m_bTracker;
	}

	/**
	 * @return the user who locks work from this model.
	 */
	public String getUserName()
	{
		return m_userName;
	}

	/**
	 * @return the notifier that passes the changes of the model's steps (such as another selected
	 *         occurrence) on to the screens showing them.
	 */
	public PropertyChangeNotifier getPropertyChangeNotifier()
	{
		return m_notifier;
	}

	/**
	 * Passes property change events on to its listeners.
	 */
	public static class PropertyChangeNotifier
	{
		private Vector m_listeners = new Vector();

		public void addPropertyChangeListener(IVWPropertyChangeListener listener)
		{
			// A listener added twice is held once, so it is told once per event and a single
			// remove drops it.
			if (!m_listeners.contains(listener))
				m_listeners.addElement(listener);
		}

		public void removePropertyChangeListener(IVWPropertyChangeListener listener)
		{
			m_listeners.removeElement(listener);
		}

		public void notifyPropertyChange(VWPropertyChangeEvent event)
		{
			// The listeners are copied first so that a listener can add or remove listeners while
			// being told without upsetting the loop. A listener added during the call is told from
			// the next event on.
			Object[] listeners = m_listeners.toArray();
			for (int i = 0; i < listeners.length; i++)
				((IVWPropertyChangeListener) listeners[i]).propertyChange(event);
		}
	}
}
