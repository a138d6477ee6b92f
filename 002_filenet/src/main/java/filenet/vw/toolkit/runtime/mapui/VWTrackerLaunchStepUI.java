package filenet.vw.toolkit.runtime.mapui;

import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.utils.mapui.VWLaunchStepUI;
import filenet.vw.toolkit.utils.mapui.VWMapNodeUIToolkit;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * This class provides the UI for a tracker launch step.
 * 
 */
public class VWTrackerLaunchStepUI extends VWLaunchStepUI implements IVWTrackerStepUI
{
	// The tracker step UI
	private VWTrackerStepUI m_trackerStepUI = null;


	/**
	 * Construct a tracker launch step UI object.
	 * 
	 * @param parentFrame
	 *            The parent frame.
	 * @param step
	 *            The tracker step object.
	 * @param vwMapNodeUIToolkit
	 *            The node UI toolkit object.
	 */
	public VWTrackerLaunchStepUI(Frame parentFrame, VWTrkStep step, VWMapNodeUIToolkit vwMapNodeUIToolkit)
	{
		// Call the base class constructor
		super(step.getStepDefinition(), vwMapNodeUIToolkit);

		// Create the tracker step UI helper object
		m_trackerStepUI = new VWTrackerStepUI(parentFrame, this, step, true, (VWTrackerMapAttribs) vwMapNodeUIToolkit.getMapAttribs());
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getStepData()
	 */
	public VWTrkStep getStepData()
	{
		// The helper is null only after removeReferences, so every delegating method here falls
		// back to a neutral value instead of throwing.
		if (m_trackerStepUI != null)
			return m_trackerStepUI.getStepData();

		return null;
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getId()
	 */
	public int getId()
	{
		if (m_trackerStepUI != null)
			return m_trackerStepUI.getId();

		// -1 matches the helper's "no occurrence selected" value, so callers can treat a released
		// UI like an unselected one.
		return -1;
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getName()
	 */
	public String getName()
	{
		if (m_trackerStepUI != null)
			return m_trackerStepUI.getName();

		return null;
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getStepOccurrenceNum()
	 */
	public int getStepOccurrenceNum()
	{
		if (m_trackerStepUI != null)
			return m_trackerStepUI.getStepOccurrenceNum();

		// 0 is returned rather than -1 here, so this fallback differs from the helper's own
		// initial occurrence number of -1.
		return 0;
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#updateStepOccurrence()
	 */
	public void updateStepOccurrence()
	{
		if (m_trackerStepUI != null)
			m_trackerStepUI.updateStepOccurrence();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#updateLockStatusIcon()
	 */
	public void updateLockStatusIcon()
	{
		if (m_trackerStepUI != null)
			m_trackerStepUI.updateLockStatusIcon();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.mapui.VWLaunchStepUI#paintComponent(java.awt.Graphics)
	 */
	public void paintComponent(Graphics g)
	{
		// Call the base class paintComponent method
		super.paintComponent(g);

		// Call the tracker step UI to paint the component
		if (m_trackerStepUI != null)
			m_trackerStepUI.paintComponent(g);
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#getBounds()
	 */
	public Rectangle getBounds()
	{
		// Return the tracker step UI bounds
		if (m_trackerStepUI != null)
			return m_trackerStepUI.getBounds(super.getBounds());

		// An empty rectangle keeps a released node from occupying or repainting any area of the
		// map.
		return new Rectangle();
	}


	/*
	 * (non-Javadoc)
	 * @see
	 * filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#createPopup(java.awt.Container, java.awt.event.MouseEvent
	 * )
	 */
	public void createPopup(Container container, MouseEvent evt)
	{
		if (m_trackerStepUI != null)
			m_trackerStepUI.createPopup(container, evt);
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#notifyPropertyChange()
	 */
	public void notifyPropertyChange()
	{
		if (m_trackerStepUI != null)
			m_trackerStepUI.notifyPropertyChange();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getItemsChanged()
	 */
	public Vector getItemsChanged()
	{
		if (m_trackerStepUI != null)
			return m_trackerStepUI.getItemsChanged();

		// Callers must accept null here; the helper itself always returns a one-element vector.
		return null;
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.mapui.VWLaunchStepUI#removeReferences()
	 */
	public void removeReferences()
	{
		if (m_trackerStepUI != null)
		{
			m_trackerStepUI.removeReferences();
			// Clearing the field makes later calls take the null fallbacks and lets the step and
			// popup objects be collected.
			m_trackerStepUI = null;
		}
	}
}
