package filenet.vw.toolkit.runtime.property;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.property.resources.VWResource;
import filenet.vw.toolkit.utils.event.VWPropertyChangeEvent;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * VWComponentStepPropPanel class displays base properties of a component step
 *
 */
public class VWComponentStepPropPanel extends VWBaseStepPropPanel
{
    
	/**
	 * Ends up as the instruction border itself, not a separate container.
	 */
	private JPanel m_topPanel;
	
	/**
	 * assignment panel for the selected step
	 */
	private VWStepAssignmentPanel	m_assignmentsPanel;

	/**
	 * parameter information panel for the selected step
	 */
	private VWStepParameterPanel	m_parameterPanel;

	
	/**
	 * Constructor
	 *
	 * @param stepPropPanel the owning step property panel
	 * @param parentFrame the parent frame
	 *
	 */
	public VWComponentStepPropPanel(VWStepPropPanel stepPropPanel, Frame parentFrame)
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
		m_parameterPanel = new VWStepParameterPanel(m_parentFrame, this);
		// The inherited field lets base removeReferences release the routing panel.
		m_routingPanel = new VWStepRoutingPanel(m_parentFrame, this);
		
		//////////////////////////////////////////////////////////////
		// 	Add the panels to the vector of tab panels
		//////////////////////////////////////////////////////////////
		m_tabs = new Vector();
		m_tabs.add(m_parameterPanel);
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
		if (m_bLayoutInitialized == true)
		{
			return;
		}
		
		try
		{
			setUpdating();

			// setup description
			setupInstructionBorder(VWResource.s_description);

			// setup top panel
			m_topPanel = m_instructionBorder;
		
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
			add(m_topPanel, BorderLayout.PAGE_START);
	
			// setup tabbed pane
			setupTabbedPane();

			add(m_stepTabbedPane, BorderLayout.CENTER);
	            			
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
				m_stepTabbedPane.addTab(VWResource.s_parameters, null, m_parameterPanel, null);
				m_stepTabbedPane.addTab(VWResource.s_routing, null, m_routingPanel, null);		        
				// This listener is registered a second time, on top of the base registration.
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
				// Code 4 makes initData and updateDisplay reload the description.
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
	}

	/**
	 * clearAllControls - clear all UI control
	 */
	protected void clearAllControls()
	{
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.event.IVWPropertyChangeListener#propertyChange(filenet.vw.toolkit.utils.event.VWPropertyChangeEvent)
	 */
	public void propertyChange(VWPropertyChangeEvent event)
	{
	}	

	/**
	 * updateDisplay - update UI display for the component step panel
	 * 
	 */
	protected void updateDisplay()
	{
		// precondition: data initialized
		if (isTrackerDataInitialized() == false)
		{
			return;
		}
		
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
					// Needs m_instructionsUI from setupTopPanel; codes other than 4 and 5 change
					// nothing.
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
	 * initData - initialize component data
	 * 
	 */
	protected void initData() 
	{
		// precondition: data initialized
	    if (isTrackerDataInitialized() == false)
	    {
	    	return;
	    }
	    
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
						String description = null;
						// Without a definition the description becomes null, which clears the text
						// area.
						VWCompoundStepDefinition def = step.getCompoundStepDefinition();
						if (def != null)
						{
							description = def.getDescription();
						}
						m_instructions = description;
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
			// Marked updated whatever the selection code, so a repeat initData does nothing until
			// the owner clears the flag.
			setDataUpdated(true);
		}
		finally
		{
			doneUpdating();		        
		}
	}
}
