package filenet.vw.toolkit.runtime.property;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.property.resources.VWResource;
import filenet.vw.toolkit.utils.VWStepUtils;
import filenet.vw.toolkit.utils.event.VWPropertyChangeEvent;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * VWCallStepPropPanel class displays base properties of a call step
 *
 */
public class VWCallStepPropPanel extends VWBaseStepPropPanel
{
	// top panel with description
	private JPanel m_topPanel;
	
	/**
	 * Hides the base m_generalPanel, so base removeReferences never sees this panel.
	 */
	private VWCallStepGeneralPanel m_generalPanel;
	private String m_mapName;
	/**
	 * Created, but never added to a visible container.
	 */
	private JLabel m_mapNameUI;
	
	/**
	 * Constructor
	 *
	 * @param stepPropPanel the owning step property panel
	 * @param parentFrame the parent frame
	 *
	 */
	public VWCallStepPropPanel(VWStepPropPanel stepPropPanel, Frame parentFrame)
	{
		super(stepPropPanel, parentFrame);
	}
	
	/**
	 * createTabs - base class implementation
	 * 
	 */
	protected void createTabs()
	{
		//////////////////////////////////////////////////////////////
		// 	Allocate tab objects
		//////////////////////////////////////////////////////////////
		m_generalPanel = new VWCallStepGeneralPanel(m_parentFrame, this);
		// Assigned to the inherited field, so base removeReferences releases it.
		m_routingPanel = new VWStepRoutingPanel(m_parentFrame, this);
		
		//////////////////////////////////////////////////////////////
		// 	Add the panels to the vector of tab panels
		//////////////////////////////////////////////////////////////
		m_tabs = new Vector();
		m_tabs.add(m_generalPanel);
		m_tabs.add(m_routingPanel);
	}

	/**
	 * initialize 
	 */
	public void initialize()
	{
        if (isTrackerDataInitialized() == true)
        {
        	// initialize selected occurrence
        	updateDataWithSelectedStep();
        }					
	}
	

	/**
	 * setupTopPanel - sets up top panel
	 *
	 */
	protected void setupTopPanel()
	{
		// Called from setupLayout before m_bLayoutInitialized becomes true, so it normally builds
		// the panel.
		if (m_bLayoutInitialized == true)
		{
			return;
		}
		
		try
		{
			setUpdating();

			m_topPanel = new JPanel();
			m_topPanel.setLayout(new BorderLayout());
			
			
			JPanel panel = new JPanel();			
			panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
			

			m_mapNameUI = new JLabel();

			m_topPanel.add(panel,BorderLayout.PAGE_START);
			
			// setup description
			setupInstructionBorder(VWResource.s_description);
			// setupInstructionBorder has just assigned m_instructionBorder.
			m_topPanel.add(m_instructionBorder, BorderLayout.CENTER);
		}
		finally
		{
			doneUpdating();
		}
	}
	
	/**
	 * setupLayout - setup layout of control
	 * 
	 */
	protected void setupLayout()
	{
		if (m_bLayoutInitialized == true)
		{
			return;
		}
		
		try
		{
			setUpdating();

			// setup layout and tabbed pane
			setLayout(new BorderLayout());

			// setup top panel
			setupTopPanel();
			// setupTopPanel must run first, or m_topPanel is null here.
			add(m_topPanel, BorderLayout.PAGE_START);
	
			// setup tabbed pane
			setupTabbedPane();

			add(m_stepTabbedPane, BorderLayout.CENTER);
			
			// Set last; if any earlier step throws, the next updatePanelDisplay tries setupLayout
			// again.
			m_bLayoutInitialized = true;
		}
		finally
		{
			doneUpdating();
		}
	}
	
	/**
	 * setupTabbedPane
	 * set up tabbed pane for base step
	 */
	protected void setupTabbedPane()
	{
		if (m_bLayoutInitialized == true)
		{
			return;
		}
		
		try
		{
			setUpdating();

			super.setupTabbedPane();
	
			if (m_stepTabbedPane != null)
			{
				m_stepTabbedPane.addTab(VWResource.s_general, null, m_generalPanel, null);
				m_stepTabbedPane.addTab(VWResource.s_routing, null, m_routingPanel, null);
				// The base setupTabbedPane already registered this listener; this adds a second
				// registration.
				m_stepTabbedPane.addChangeListener(this);
			}
		}
		finally
		{
			doneUpdating();
		}
	}

/////////////////////////////////////////////////////////////////////////
//
// 	Object data management methods
//
/////////////////////////////////////////////////////////////////////////
	
	/**
	 * updateDataWithSelectedStep
	 * method to initialize data with the selected step
	 */
	protected void updateDataWithSelectedStep()
	{
		// precondition: data initialized
	    if (isTrackerDataInitialized() == false)
	    {
	    	return;
	    }

		try
		{
			setUpdating();
			if (getSelectedStep() != null)
			{
				// Selection code 4 marks a new selected step; updateDisplay and initData act only
				// on codes 4 and 5.
				setSelectionChanged(4);
				init();
			}
		}
		finally
		{
			doneUpdating();
		}
	}
	
	
	/**
	 * clearAllData - clear all data fields
	 */
	protected void clearAllData()
	{
		m_mapName		= null;
	}

	/**
	 * clearAllControls - clear all UI control
	 */
	protected void clearAllControls()
	{
		// Throws if called before setupTopPanel has created the label.
		m_mapNameUI.setText(null);
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.event.IVWPropertyChangeListener#propertyChange(filenet.vw.toolkit.utils.event.VWPropertyChangeEvent)
	 */
	public void propertyChange(VWPropertyChangeEvent event)
	{
	}	

	/**
	 * updateDisplay - update UI display for the call step panel
	 * 
	 */
	protected void updateDisplay()
	{
		// precondition: data initialized
		if (isTrackerDataInitialized() == false)
		{
			return;
		}
		
		// The display-updated flag lives in the owning panel, so one refresh per change is shared
		// across panels.
		if (isDisplayUpdated())
		{
			return;
		}

		try
		{
			setUpdating();
			switch(getSelectionChanged())
			{
				case 4:
				case 5:
				{
					// Assumes layout has built m_instructionsUI; other selection codes leave the
					// text as is.
					m_instructionsUI.setText(m_instructions);
					break;
				}
				default:
					break;
			}
			
			updateSelectedTabNow();
			setDisplayUpdated(true);
		}
		finally
		{
			doneUpdating();
		}
	}

	/**
	 * initData - initialize call data
	 * 
	 */
	protected void initData() 
	{
		// precondition: data initialized
	    if (isTrackerDataInitialized() == false)
	    {
	    	return;
	    }
	    
	    // Skips the reload when the owner says data is current; with no owner it is always treated
	    // as current.
	    if (isDataUpdated())
	    {
	    	return;
	    }
	    
		try
		{
			setUpdating();
			switch(getSelectionChanged())
	        {
	            case 4:
	            case 5:
		        {
					VWTrkStep step = getSelectedStep();
					if (step != null)
					{
						String mapName = null;
						String description = null;
						
						// With no compound definition, the map name and description are cleared to
						// null.
						VWCompoundStepDefinition def = step.getCompoundStepDefinition();
						if (def != null)
						{
							description = def.getDescription();
							mapName = VWStepUtils.getCalledMapName(def);
						}
						
						m_mapName = mapName;
						m_instructions = description;
						
						if (m_mapNameUI != null)
							m_mapNameUI.setText(m_mapName);
						if (m_instructionsUI != null)
							m_instructionsUI.setText(m_instructions);
					}
					break;
				}
		        default:
				{
					break;
				}
		   }

			updateTabs();
			// Marked updated even when no step is selected or the code is not 4 or 5.
			setDataUpdated(true);
		}
		finally
		{
			doneUpdating();		        
		}
	}

	
	/**
	 * Does not call super, so base fields, tabs and listeners remain referenced.
	 */
	public void removeReferences()
	{
		m_topPanel = null;
		
		if (m_generalPanel != null)
		{
			m_generalPanel.removeReferences();
			m_generalPanel = null;
		}
		
		m_mapName = null;
		m_mapNameUI = null;
	}
}
