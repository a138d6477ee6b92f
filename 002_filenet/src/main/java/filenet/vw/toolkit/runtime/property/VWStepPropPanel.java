package filenet.vw.toolkit.runtime.property;

import filenet.vw.api.VWStepDefinition;
import filenet.vw.toolkit.runtime.VWTrkDataModel;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The run-time property panel of a tracked map's steps: it holds the selected step and the state
 * of the selection, and shows the property panel of the step's kind (VWComponentStepPropPanel for
 * the steps of the map). The panels it shows ask it for their data and tell it what they have
 * loaded and shown. Selecting another step (also through an item event naming a VWTrkStep) tells
 * the item listeners.
 */
public class VWStepPropPanel extends JPanel implements ItemSelectable, ItemListener
{
	/** Selection changes: another step, another occurrence of the step. */
	public static final int SELECTION_STEP = 4;
	public static final int SELECTION_OCCURRENCE = 5;

	private Frame				m_parentFrame = null;
	private VWTrkDataModel		m_dataModel = null;
	private boolean				m_bRuntimeStep = true;
	private VWTrkStep			m_selectedStep = null;
	private int					m_selectionChanged = 0;
	private boolean				m_bDataUpdated = true;
	private boolean				m_bDisplayUpdated = true;
	private Vector				m_itemListeners = new Vector();
	private VWBaseStepPropPanel	m_stepPanel = null;

	/**
	 * @param dataModel the tracked map.
	 * @param bRuntimeStep true when the steps are shown at run time (a tracker), false for a map
	 *            viewer.
	 */
	public VWStepPropPanel(Frame parentFrame, VWTrkDataModel dataModel, boolean bRuntimeStep)
	{
		super(new BorderLayout());
		m_parentFrame = parentFrame;
		m_dataModel = dataModel;
		m_bRuntimeStep = bRuntimeStep;
	}

	public VWTrkDataModel getDataModel()
	{
		return m_dataModel;
	}

	public boolean isTrackerDataInitialized()
	{
		return m_dataModel != null;
	}

	public boolean isRuntimeStep()
	{
		return m_bRuntimeStep;
	}

	/**
	 * @return the panel showing the selected step.
	 */
	public VWBaseStepPropPanel getStepPanel()
	{
		return m_stepPanel;
	}

	/**
	 * Shows another step and tells the item listeners.
	 */
	public void setSelectedStep(VWTrkStep step)
	{
		m_selectedStep = step;
		if (m_stepPanel == null && step != null)
		{
			m_stepPanel = new VWComponentStepPropPanel(this, m_parentFrame);
			add(m_stepPanel, BorderLayout.CENTER);
		}
		setSelectionChanged(SELECTION_STEP);
		if (m_stepPanel != null)
		{
			m_stepPanel.propagateSelectionChanged(SELECTION_STEP);
			m_stepPanel.initialize();
		}
		notifySelectListeners(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, step, ItemEvent.SELECTED));
	}

	/**
	 * Selects another occurrence of the selected step.
	 */
	public void setSelectedOccurrenceIndex(int index)
	{
		if (m_selectedStep == null)
			return;
		m_selectedStep.setSelectedOccurrenceIndex(index);
		setSelectionChanged(SELECTION_OCCURRENCE);
		if (m_stepPanel != null)
		{
			m_stepPanel.propagateSelectionChanged(SELECTION_OCCURRENCE);
			init();
		}
	}

	public VWTrkStep getSelectedStep()
	{
		return m_selectedStep;
	}

	public VWStepDefinition getStepDefinition()
	{
		return (m_selectedStep != null && m_selectedStep.getStepDefinition() instanceof VWStepDefinition)
			? (VWStepDefinition) m_selectedStep.getStepDefinition() : null;
	}

	public Vector getSteps()
	{
		return (m_dataModel == null) ? null : m_dataModel.getStepCollection();
	}

	public Vector getSelectedSteps()
	{
		Vector steps = new Vector();
		if (m_selectedStep != null)
			steps.addElement(m_selectedStep);
		return steps;
	}

	public int getSelectedOccurrenceIndex()
	{
		return (m_selectedStep == null) ? -1 : m_selectedStep.getSelectedOccurrenceIndex();
	}

	public VWTrkStepOccurrence getSelectedOccurrence()
	{
		return (m_selectedStep == null) ? null : m_selectedStep.getSelectedOccurrence();
	}

	public ImageIcon getLockedStatusIcon()
	{
		VWTrkStepOccurrence occurrence = getSelectedOccurrence();
		return (occurrence == null) ? null : occurrence.getLockedStatusIcon();
	}

	/**
	 * The selection changed: the panels load their data and refresh their display again.
	 */
	public void setSelectionChanged(int flag)
	{
		m_selectionChanged = flag;
		m_bDataUpdated = false;
		m_bDisplayUpdated = false;
	}

	public int getSelectionChanged()
	{
		return m_selectionChanged;
	}

	public boolean isSelectionChanged()
	{
		return m_selectionChanged != 0;
	}

	public boolean isDataUpdated()
	{
		return m_bDataUpdated;
	}

	public void setDataUpdated(boolean bUpdated)
	{
		m_bDataUpdated = bUpdated;
	}

	public boolean isDisplayUpdated()
	{
		return m_bDisplayUpdated;
	}

	public void setDisplayUpdated(boolean bUpdated)
	{
		m_bDisplayUpdated = bUpdated;
	}

	/**
	 * Loads the data of the selection into the step panel and shows it.
	 */
	public void init()
	{
		if (m_stepPanel == null)
			return;
		m_stepPanel.initData();
		m_stepPanel.updatePanelDisplay();
	}

	public Object[] getSelectedObjects()
	{
		return (m_selectedStep == null) ? null : new Object[] { m_selectedStep };
	}

	/**
	 * An item event naming a VWTrkStep selects that step.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		if (event.getStateChange() == ItemEvent.SELECTED && event.getItem() instanceof VWTrkStep && event.getItem() != m_selectedStep)
			setSelectedStep((VWTrkStep) event.getItem());
	}

	public synchronized void addItemListener(ItemListener listener)
	{
		if (!m_itemListeners.contains(listener))
			m_itemListeners.addElement(listener);
	}

	public synchronized void removeItemListener(ItemListener listener)
	{
		m_itemListeners.removeElement(listener);
	}

	public void notifySelectListeners(ItemEvent event)
	{
		Object[] listeners = m_itemListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((ItemListener) listeners[i]).itemStateChanged(event);
	}
}
