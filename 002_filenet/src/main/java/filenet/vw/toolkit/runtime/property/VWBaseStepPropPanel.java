package filenet.vw.toolkit.runtime.property;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.VWTrkDataModel;
import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.table.VWStepNParticipantRenderer;
import filenet.vw.toolkit.utils.event.IVWPropertyChangeListener;
import filenet.vw.toolkit.utils.event.VWPropertyChangeEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.wfdefinition.VWDefaultSessionProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * BaseStepPropPanel class displays base properties of a step.
 *
 */
public abstract class VWBaseStepPropPanel extends JPanel implements ChangeListener, ItemSelectable, ItemListener, IVWPropertyChangeListener
{
	// Member variables
	VWTrkDataModel		m_trackerDataModel = null;
	/**
	 * Owning panel; most state queries below delegate to it and fall back to a fixed default when
	 * it is null.
	 */
	VWStepPropPanel m_stepPropPanel;
	protected Frame				m_parentFrame = null;
	protected VWStepDefinition	m_stepDefinition = null;
	protected boolean			m_bStepView = true;
	protected VWTrkParticipant	m_selectedParticipant = null;
	protected String			m_instructions = null;						// instructions text

	// Tabbed pane management variables
	protected Vector m_tabs = null;										// list of tabs in tabbed pane
	protected JTabbedPane m_stepTabbedPane = null;						// tabbed pane for step tabs

	protected VWStepGeneralPanel		m_generalPanel = null;			// for selected step general info
	protected VWStepRoutingPanel		m_routingPanel = null;			// for selected routing info

	// Renderer for steps and participants
	private VWStepNParticipantRenderer m_stepAndParticipantRenderer = new VWStepNParticipantRenderer();

	// Layout completion variables
	protected boolean m_bLayoutInitialized = false;						// true if UI layout created
	
	// UI for Instructions Border
	protected JTextArea m_instructionsUI = null;						// Instructions UI
	protected VWToolbarBorder m_instructionBorder = null;				// Instructions border	

	// Synchronization flag
	private int m_updatingCount = 0;
	/**
	 * Guards m_updatingCount; removeReferences sets it to null, so isUpdating, setUpdating and
	 * doneUpdating must not run after that.
	 */
	private Object m_countSync = new Object();
	
	// Is rules enabled?
	private boolean m_rulesEnabled = false;
	
	/**
	 * createTabs - create the tab panels
	 * 
	 */
	protected abstract void createTabs();

	/**
	 * initialize
	 */
	public abstract void initialize();
	
	/**
	 * initData - initialize data
	 * 
	 */
	protected abstract void initData();

	/**
	 * setupLayout - setup layout of control
	 * 
	 */
	protected abstract void setupLayout();
	
	/**
	 * updateDisplay - update UI display
	 * 
	 */
	abstract void updateDisplay();
	
	/**
	 * setupTextAreaBorder - method to set up text area border.
	 * @param title title of border.
	 * @param textArea text area to place in the border.
	 */
	protected VWToolbarBorder setupTextAreaBorder(String title, JTextArea textArea)
	{
		// Title plus style 0; the caller's text area is placed into the border's client panel.
		VWToolbarBorder textAreaBorder = new VWToolbarBorder(title, 0);	

		JPanel panel = textAreaBorder.getClientPanel();
		panel.setLayout(new BorderLayout());

		//////////////////////////////////////////////////////////////
		// 	add our UI item to the border
		//////////////////////////////////////////////////////////////				
		textArea.setColumns(5);
		// Word wrapping keeps long instructions inside the narrow five-column area instead of
		// forcing horizontal scrolling.
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// The text is display-only; subclasses fill it from the step definition.
		textArea.setEditable(false);

		JScrollPane dirScrollPane = new JScrollPane(textArea);
		// A small preferred size lets the border layout stretch the scroll pane rather than sizing
		// it to the text.
		dirScrollPane.setPreferredSize(new Dimension(10,50));
		panel.add(dirScrollPane, BorderLayout.CENTER);

		return textAreaBorder;
	}
	
	/**
	 * setupTabbedPane
	 * set up tabbed pane for the display
	 */
	protected void setupTabbedPane()
	{
		// Runs at most once; after layout is built, a second call would create a new pane and lose
		// the tabs already added.
		if (m_bLayoutInitialized == true)
		{
			return;
		}

		m_stepTabbedPane = new JTabbedPane();
		// Subclasses add this listener again after adding their tabs, so stateChanged may fire
		// twice per tab switch.
		m_stepTabbedPane.addChangeListener(this);
	}
	
	/**
	 * setupInstructionBorder
	 * @param sTitle title of the border
	 */
	protected void setupInstructionBorder(String sTitle)
	{
		// The existing text area is kept, so a rebuilt border shows the same component and text.
		if (m_instructionsUI == null)
			m_instructionsUI = new JTextArea();
		m_instructionBorder = setupTextAreaBorder(sTitle, m_instructionsUI);
	}
	
	/**
	 * The first call builds the layout; later calls refresh what is shown.
	 */
	protected void updatePanelDisplay()
	{
		if (m_bLayoutInitialized == false)
		{
			setupLayout();
		}
		else
		{
			updateDisplay();
		}
	}
	
	/**
	 * Refreshes every tab panel, then re-initializes only the visible one.
	 */
	protected void refreshTabs()
	{
		// precondition: data initialized
	    if (isTrackerDataInitialized() == false)
	    {
	    	return;
	    }

		Object obj = null;
		// m_tabs is created by createTabs in the constructor, so it is non-null here unless
		// removeReferences has run.
		for (int i = 0; i < m_tabs.size(); i++)
		{
			obj = m_tabs.elementAt(i);

			if (obj == null)
			{
				continue;
			}

			else if (obj instanceof VWStepPropTabPanel)
			{
				((VWStepPropTabPanel)obj).refresh();
			}
		}
		// Runs even if a refresh changed nothing, so the selected tab always shows current data.
		updateSelectedTabNow();
	}

	protected abstract void updateDataWithSelectedStep();
	
	/**
	 * @see IVWPropertyChangeListener
	 */
	public abstract void propertyChange(VWPropertyChangeEvent evt);

	/**
	 * Constructor
	 *
	 * @param stepPropPanel the owning step property panel
	 * @param parentFrame the parent frame
	 *
	 */
	public VWBaseStepPropPanel(VWStepPropPanel stepPropPanel, Frame parentFrame)
	{
		m_stepPropPanel = stepPropPanel;
		m_parentFrame = parentFrame;

		if (stepPropPanel != null)
		{
			m_trackerDataModel = stepPropPanel.getDataModel();
		}
		
		// Reads the rules flag before createTabs so tab constructors can already query
		// getAreRulesEnabled.
		getRulesSystemFlag();
		// Runs during super construction, so subclass field initializers have not yet run; fields
		// assigned here must not have initializers that reset them.
		createTabs();
		
		if (!m_bLayoutInitialized)
		{
			// setupLayout is a subclass override and is called before the subclass constructor
			// body runs.
			setupLayout();
		}
	}
	
	protected boolean isTrackerDataInitialized()
	{
		if (m_stepPropPanel != null)
		{
			return m_stepPropPanel.isTrackerDataInitialized();
		}
		return false;
	}
	
	protected void setDataUpdated(boolean bUpdated)
	{
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.setDataUpdated(bUpdated);
		}		
	}
	
	protected boolean isDataUpdated()
	{
		if (m_stepPropPanel != null)
		{
			return m_stepPropPanel.isDataUpdated();
		}		
		// With no owner, data and display count as already updated, so initData and updateDisplay
		// do nothing.
		return true;
	}
	
	protected boolean isDisplayUpdated()
	{
		if (m_stepPropPanel != null)
		{
			return m_stepPropPanel.isDisplayUpdated();
		}
		return true;
	}

	protected void setDisplayUpdated(boolean bUpdated)
	{
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.setDisplayUpdated(bUpdated);
		}		
	}

	protected void setSelectionChanged(int flag)
	{
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.setSelectionChanged(flag);
		}
	}
	
	protected void propagateSelectionChanged(int flag)
	{
		if (m_tabs != null)
		{
			Object obj = null;
			for (int i = 0; i < m_tabs.size(); i++)
			{
				obj = m_tabs.elementAt(i);

				if (obj == null)
				{
					continue;
				}

				else if (obj instanceof VWStepPropTabPanel)
				{
					((VWStepPropTabPanel)obj).setSelectionChanged(flag);
				}
			}
		}
	}
	
	boolean isSelectionChanged()
	{
		if (m_stepPropPanel != null)
		{
			return m_stepPropPanel.isSelectionChanged();
		}
		return false;
	}
		
	protected int getSelectionChanged()
	{
		if (m_stepPropPanel != null)
		{
			return m_stepPropPanel.getSelectionChanged();
		}
		return 0;
	}

	/**
	 * init - method to initialize the data
	 * 
	 */
	public void init()
	{
        if (m_stepPropPanel != null)
        {
        	m_stepPropPanel.init();
        }
	}


	// ItemListener methods
	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent arg0)
	{
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.itemStateChanged(arg0);
		}        
	}
	
	// Getter methods
	/** 
	 * Method to get selected step occurrence index 
	 */
	public int getSelectedOccurrenceIndex()
	{
		if (m_stepPropPanel != null)
		{
	    	return m_stepPropPanel.getSelectedOccurrenceIndex();
		}
		// -1 means no owner, and so no selected occurrence.
		return -1;
    }
		
	/**
	 * Method to get selected step occurrence
	 */
	public VWTrkStepOccurrence getSelectedOccurrence()
	{
		if (m_stepPropPanel != null)
		{
	        return m_stepPropPanel.getSelectedOccurrence();
		}
		return null;
    }
	
	public VWTrkParticipant getSelectedParticipant()
	{
	    return m_selectedParticipant;
	}
	
	/**
	 * Allow the user to get the objects we're listening to
	 * 
	 * @return array of objects being listened to
	 */
	public Object[] getSelectedObjects()
	{
 		if (m_stepPropPanel != null)
 		{
 	        return m_stepPropPanel.getSelectedObjects();
 		}
		return null;
	}

	/**
	 * getLockedStatusIcon
	 */
	public ImageIcon getLockedStatusIcon()
	{
		if (m_stepPropPanel != null)
		{
	        return m_stepPropPanel.getLockedStatusIcon();
		}
		return null;
	}

	/**
	 * clearAllData - sub classes override
	 * 
	 */
	protected void clearAllData()
	{
		m_instructions = "";
	}
	
	/**
	 * clearAllControls - sub classes override
	 * 
	 */
	protected void clearAllControls() {}
	
	/**
	 * getItemsChanged
	 * Method to get list of items changed 
	 * 
	 * @return List of items changed
	 */
	public Vector getItemsChanged()
	{
		if (isTrackerDataInitialized() == false)
		{
			return null;
		}

		Vector steps = new Vector();
		// The list holds only the selected step, which may be null if nothing is selected.
		steps.addElement(getSelectedStep());
		return steps;
		
	}
	
	/**
	 * 
	 * getSteps - get step definitions array
	 * 
	 */
	protected Vector getSteps()
	{
		if (m_stepPropPanel != null)
		{
	    	return m_stepPropPanel.getSteps();
		}
		return null;
	}
	
	/**
	 * getSelectedSteps - method to return selected steps
	 * 
	 */
	protected Vector getSelectedSteps()
	{
		if (m_stepPropPanel != null)
		{
	    	return m_stepPropPanel.getSelectedSteps();
		}
		return null;
	}

	/**
	 * getStepDefinition - method to get current step definition
	 * 
	 */
	protected VWStepDefinition getStepDefinition()
	{
		if (m_stepPropPanel != null)
		{
	    	return m_stepPropPanel.getStepDefinition();
		}
		return null;
	}

	/**
	 * Method to get selected step object
	 */
	protected VWTrkStep getSelectedStep()
	{
		if (m_stepPropPanel != null)
		{
	        return m_stepPropPanel.getSelectedStep();
		}
		return null;
    }
	
	
	protected void setSelectedStep(VWTrkStep step)
	{
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.setSelectedStep(step);
		}		
	}
	
	/**
	 * updateSelectedTabNow
	 * immediate update of selected tab
	 */
	protected void updateSelectedTabNow()
	{
		// precondition: data initialized and layout initialized
	    if ((m_bLayoutInitialized == false) || (isTrackerDataInitialized() == false))
	    {
	    	return;
	    }

		// Safe only after layout exists, which the precondition above checks.
		Component component = m_stepTabbedPane.getSelectedComponent();

		if ((component != null) && (component instanceof VWStepPropTabPanel))
		{
			VWStepPropTabPanel panel = (VWStepPropTabPanel)component;

			// An exception from a tab init is logged, so one failing tab does not break the
			// display update.
			try
			{
				panel.init();
			}
			catch (Exception e)
			{
				VWDebug.logException(e);
			}
		}
	}
	
	/**
	 * updateTabs
	 * update tabs with current selection
	 * 
	 */
	protected void updateTabs()
	{
		// precondition: data initialized
	    if (isTrackerDataInitialized() == false)
	    {
	    	return;
	    }

		try
		{
			// The result is discarded; the call is kept only for any side effect in the owner.
			getSelectedOccurrence();

			Object obj = null;
			for (int i = 0; i < m_tabs.size(); i++)
			{
				obj = m_tabs.elementAt(i);

				if (obj == null)
				{
					continue;
				}
				else if (obj instanceof VWStepPropTabPanel)
				{
					((VWStepPropTabPanel)obj).setSelection();
				}
			}

		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	/**
	 * Method called by tabbed pane when state changed
	 * ChangeListener.stateChanged implementation
	 * Determine the selected tab and see if we must update it
	 */
	public void stateChanged(ChangeEvent e)
	{
		// precondition: data initialized
	    if (isTrackerDataInitialized() == false)
	    {
	    	return;
	    }

	    // Ignores tab changes caused by our own addTab or setup calls while an update is in
	    // progress.
	    if (isUpdating() == true)
	    	return;

		Object source = e.getSource();

		if (source instanceof JTabbedPane)	// tabbed pane
		{
			JTabbedPane tabPane = (JTabbedPane)source;
			Component component = tabPane.getSelectedComponent();
			if (component instanceof VWStepPropTabPanel)
			{
				VWStepPropTabPanel panel = (VWStepPropTabPanel)component;

				try
				{
					panel.init();
				}
				catch (Exception ex)
				{
					VWDebug.logException(ex);
				}
			}
		}
	}

	// ItemSelectable methods
	/**
	 * Methods uses to maintain lists of "selection" listeners
	 */
	public synchronized void addItemListener(ItemListener l)
	{
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.addItemListener(l);
		}
	}
	public synchronized void removeItemListener(ItemListener l)
	{
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.removeItemListener(l);
		}
	}

	protected void notifySelectListeners()
	{
		int stateChange = ItemEvent.SELECTED;
		// The event names this panel as both source and selected item, with id 0.
		ItemEvent ie = new ItemEvent(this, 0, this, stateChange);
		if (m_stepPropPanel != null)
		{
			m_stepPropPanel.notifySelectListeners(ie);
		}
	}
	
	/**
	 * 
	 * isRuntimeStep - is this running in runtime mode?
	 * 
	 */
	protected boolean isRuntimeStep()
	{
		if (m_stepPropPanel != null)
		{
	    	return m_stepPropPanel.isRuntimeStep();
		}
		return false;
	}
	
	/**
	 * 
	 * isStepView
	 * 
	 * @return true if this is showing step view
	 */
	protected boolean isStepView()
	{
		return m_bStepView;
	}
	
	VWTrkDataModel getDataModel()
	{
		return m_trackerDataModel;
	}
	
	protected boolean isUpdating()
	{
		synchronized(m_countSync)
		{
			// A counter rather than a boolean so nested setUpdating/doneUpdating pairs, such as
			// setupLayout calling setupTabbedPane, stay marked until the outermost pair finishes.
			if (m_updatingCount > 0)
			{
				return true;
			}
			return false;
		}
	}
	
	protected void setUpdating()
	{
		synchronized(m_countSync)
		{
			m_updatingCount++;
		}
	}
	
	protected void doneUpdating()
	{
		synchronized(m_countSync)
		{
			// Never drops below zero, so an extra doneUpdating cannot leave the count negative.
			if (m_updatingCount > 0)
			{
				m_updatingCount--;
			}
		}		
	}
	
	/**
	 * Is rules enabled on this system?
	 * @return Returns the m_rulesEnabled.
	 */
	protected boolean getAreRulesEnabled()
	{
		return m_rulesEnabled;
	}
	
	/**
	 * Read the rules system flag
	 */
	private void getRulesSystemFlag()
	{
		try
		{
			VWSession serviceSession = VWDefaultSessionProxy.getSession();
			// Flag 1024 is queried as given; with no session or on any exception, rules stay
			// disabled.
			if (serviceSession != null)
				m_rulesEnabled = serviceSession.checkSystemWideFlagSetting(1024);
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	/**
	 * Breaks references so the panel and its children can be collected; the panel is unusable
	 * afterwards.
	 */
	public void removeReferences()
	{
		m_trackerDataModel = null;

		m_stepPropPanel = null;
		m_parentFrame = null;
		m_selectedParticipant = null;

		if (m_tabs != null)
		{
			m_tabs.removeAllElements();
			m_tabs = null;
		}

		if (m_stepTabbedPane != null)
		{
			m_stepTabbedPane.removeChangeListener(this);
			m_stepTabbedPane.removeAll();
			m_stepTabbedPane = null;
		}

		if (m_generalPanel != null)
		{
			m_generalPanel.removeReferences();
			m_generalPanel = null;
		}

		if (m_routingPanel != null)
		{
			m_routingPanel.removeReferences();
			m_routingPanel = null;
		}

		m_stepAndParticipantRenderer = null;	
		m_instructionsUI = null;

		if (m_instructionBorder != null)
		{
			m_instructionBorder.removeReferences();
			m_instructionBorder = null;
		}
		
		// After this, any isUpdating call throws NullPointerException on synchronized(null).
		m_countSync = null;
	}
}
