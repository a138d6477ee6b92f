/*
 * Shows the property tabs for a reply step, one whose first instruction is a VWReplyInstruction:
 * General (wrapping a VWReplyGeneralPanel), Routing, Attributes and Description. A Correlation Set
 * panel is also built, but it becomes a tab only in advanced mode. setSelectedStep caches the
 * instruction and gives it to the message and correlation panels, while the other tabs are given
 * the map node. The basic and advanced switches remove or insert the correlation tab by title, so
 * they need the pane built by initUIControls and can be repeated without changing the result.
 */
package filenet.vw.toolkit.design.property.steps.systeminstructions;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWInstructionDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWReplyInstruction;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.dialog.IVWWebServiceParamPanel;
import filenet.vw.toolkit.design.property.dialog.VWReplyCorrelationSetsPanel;
import filenet.vw.toolkit.design.property.dialog.VWReplyGeneralPanel;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.design.property.steps.VWBaseStepPropertiesPanel;
import filenet.vw.toolkit.design.property.steps.VWStepAttributesTab;
import filenet.vw.toolkit.design.property.steps.VWStepDescriptionTab;
import filenet.vw.toolkit.design.property.steps.VWStepRoutingTab;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.uicontrols.tabbedPane.VWCustomTabbedPane;
import filenet.ws.api.WSOperation;

import java.awt.BorderLayout;
import java.awt.Frame;

public class VWReplyPropertiesPanel extends VWBaseStepPropertiesPanel
											implements IVWWebServiceParamPanel
{
	/**
	 * Tab positions; TAB_CORRELATION_SET is the index at which advanced mode inserts the
	 * correlation tab, directly after General at 0.
	 */
	protected final static int TAB_GENERAL = 0;
	protected final static int TAB_CORRELATION_SET = 1;
	protected final static int TAB_ROUTING = 2;
	protected final static int TAB_RULES = 3;
	protected final static int TAB_ATTRIBUTES = 4;
	protected final static int TAB_SIMULATION = 5;
	protected final static int TAB_DESCRIPTION = 6;
	
	private VWCustomTabbedPane   m_tabbedPane = null;
	private VWGeneralTab         m_generalTab = null;
	private VWReplyGeneralPanel m_messagePanel = null;
	/**
	 * Kept even while its tab is absent from the pane, so the same panel, holding the current
	 * instruction, is reinserted each time.
	 */
	private VWReplyCorrelationSetsPanel m_correlationSetsPanel = null;
	private VWStepRoutingTab     m_routingTab = null;
	private VWStepAttributesTab  m_attributesTab = null;
	private VWStepDescriptionTab m_descriptionTab = null;
	/**
	 * Cache compared by setSelectedStep, typed as VWReplyInstruction for the two instruction
	 * panels. It is null until the first accepted step.
	 */
	private VWReplyInstruction m_instructionDef = null;
	
	/**
	 * Constructor
	 */
	public VWReplyPropertiesPanel()
	{
		
	}

	/**
	 * Display the current help page for this panel.
	 */
	public void displayHelpPage()
	{
		// The help page is chosen by the selected tab's title, so the inserted correlation tab
		// shifting the indexes does not affect it. Unmatched titles get the reply page in the last
		// branch.
		String tabTitle = m_tabbedPane.getTitleAt(m_tabbedPane.getSelectedIndex());

		
		if (VWStringUtils.compare(tabTitle, VWResource.s_routingTabStr) == 0)
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh087.htm");
		else if (VWStringUtils.compare(tabTitle, VWResource.s_rules) == 0)
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh088.htm");
		else if (VWStringUtils.compare(tabTitle, VWResource.s_attributes) == 0)
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh084.htm");
		else if (VWStringUtils.compare(tabTitle, VWResource.s_simulation) == 0)
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh089.htm");
		else if (VWStringUtils.compare(tabTitle, VWResource.s_descriptionStr) == 0)
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh085.htm");
		else
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh109.htm");
		
	}

	/**
	 * Set the currently selected step for which this property page panel is displaying
	 * properties.
	 * 
	 * @param vwMapNode
	 *			The currently selected MapNode.
	 */
	public void setSelectedStep(VWMapNode vwMapNode)
	{
		try
		{
			// Each rejected input (null node, non-compound node, no instructions, or a first
			// instruction that is not a reply instruction) returns silently and leaves the tabs on
			// the previous step.
			if (vwMapNode == null)
				return;

			if (!(vwMapNode instanceof VWCompoundStepDefinition))
				return;

			VWCompoundStepDefinition stepDef = (VWCompoundStepDefinition) vwMapNode;
			VWInstructionDefinition[] instructions = stepDef.getInstructions();

			if (instructions == null || instructions.length <= 0)
				return;

			VWInstructionDefinition instructionDef = instructions[0];

			if (instructionDef == null ||
					!(instructionDef instanceof VWReplyInstruction))
				return;

			// equals(null) is false, so the first accepted step always passes. The cache is set
			// before the panels are updated, so a panel that throws leaves the later ones stale,
			// and a retry with the same instruction is skipped.
			if (!instructionDef.equals(m_instructionDef))
			{
				m_instructionDef = (VWReplyInstruction) instructionDef;

				if (m_generalTab != null)
					m_generalTab.setSelectedStep(vwMapNode);

				if (m_messagePanel != null)
					m_messagePanel.setInstructionDefinition(m_instructionDef);

				// Updated whether or not its tab is currently in the pane, so inserting it later
				// shows the current instruction.
				if (m_correlationSetsPanel != null)
					m_correlationSetsPanel.setInstructionDefinition(m_instructionDef);

				if (m_routingTab != null)
					m_routingTab.setSelectedStep(vwMapNode);

				if (m_attributesTab != null)
					m_attributesTab.setSelectedStep(vwMapNode);

				if (m_descriptionTab != null)
					m_descriptionTab.setSelectedStep(vwMapNode);
			}
		}
		catch (Exception ex)
		{
			// Failures are logged and swallowed, so the caller sees the same result as for a
			// rejected node.
			VWDebug.logException(ex);
		}
	}

	/**
	 * Release all references held by this panel.
	 */
	public void releaseReferences()
	{
		// The pane is released before its tabs. Each field is nulled, so repeating the call only
		// reaches the superclass.
		if (m_tabbedPane != null)
		{
			m_tabbedPane.releaseReferences();
			m_tabbedPane = null;
		}

		if (m_generalTab != null)
		{
			m_generalTab.releaseReferences();
			m_generalTab = null;
		}

		// The message and correlation panels are only dropped, with no release call of their own.
		if (m_messagePanel != null)
			m_messagePanel = null;
		
		if (m_correlationSetsPanel != null)
			m_correlationSetsPanel = null;
		
		if (m_routingTab != null)
		{
			m_routingTab.releaseReferences();
			m_routingTab = null;
		}

		if (m_attributesTab != null)
		{
			m_attributesTab.releaseReferences();
			m_attributesTab = null;
		}

		if (m_descriptionTab != null)
		{
			m_descriptionTab.releaseReferences();
			m_descriptionTab = null;
		}

		// Clearing the cache makes the next setSelectedStep treat any instruction as new.
		m_instructionDef = null;
		
		super.releaseReferences();
	}
	
	//********************* IVWWebServiceParamPanel functions *****************

	/**
	 * Not used by this panel.
	 * 
	 * @param operation the operation
	 */
	public void setOperation(WSOperation operation)
	{
	}

	/**
	 * Switch the mode of correlation set panel to "BASIC MODE".
	 */
	public void switchCSPanelBasicMode()
	{
		// Before initUIControls or after releaseReferences there is no pane, and nothing happens.
		if (m_tabbedPane == null)
			return;
		
		// The tab is found by title, and -1 means it is absent, so repeated basic-mode calls
		// change nothing. Example: General, Correlation Set, Routing, Attributes, Description
		// loses index 1 and becomes General, Routing, Attributes, Description.
		int nTabIndex = m_tabbedPane.indexOfTab(VWResource.s_correlationSet);
		if ( nTabIndex != -1 )
		{
			m_tabbedPane.removeTabAt(nTabIndex);
			return;
		}
	}

	/**
	 * Switch the mode of correlation set panel to "ADVANCED MODE".
	 */
	public void switchCSPanelAdvancedMode()
	{
		if (m_tabbedPane == null)
			return;

		int nTabIndex = m_tabbedPane.indexOfTab(VWResource.s_correlationSet);
		// The tab is inserted only when absent, so it is never added twice. Example: General,
		// Routing, Attributes, Description becomes General, Correlation Set, Routing, Attributes,
		// Description, with no icon and no tooltip.
		if ( nTabIndex == -1 )
		{
			m_tabbedPane.insertTab(VWResource.s_correlationSet, null, m_correlationSetsPanel, null, TAB_CORRELATION_SET);
			return;
		}
	}	
	
	//**********************************************************************
	
	/**
	 * Reinitialize the correlation parameter list.
	 */
	public void reinitializeCorrelationParamList()
	{
		// Null-safe, and works whether or not the correlation tab is showing, since the panel
		// exists from initUIControls until releaseReferences.
		if (m_correlationSetsPanel != null)
			m_correlationSetsPanel.reinitialize();
	}
	
	/**
	 * Initialize the UI controls used for displaying the properties of a
	 * reply step.
	 */
	protected void initUIControls()
	{
		setLayout(new BorderLayout());
		
		m_tabbedPane = new VWCustomTabbedPane(0);
		
		// m_authPropertyData is inherited and must be set before this runs; its main container is
		// the parent frame of the message panel.
		Frame parentFrame = m_authPropertyData.getMainContainer();
		m_messagePanel = new VWReplyGeneralPanel(parentFrame, this, m_authPropertyData, 0);
		m_generalTab = new VWGeneralTab(m_messagePanel);
		m_generalTab.init(m_authPropertyData, m_currentMapNode);
		
		m_tabbedPane.addTab(VWResource.s_mainTabStr, m_generalTab);
		
		// the correlation set tab is only added in advanced mode
		m_correlationSetsPanel = new VWReplyCorrelationSetsPanel(m_authPropertyData);
		
		// The pane starts with General, Routing, Attributes and Description at indexes 0 to 3,
		// which TAB_CORRELATION_SET relies on when inserting at 1.
		m_routingTab = new VWStepRoutingTab(false, true);
		m_routingTab.init(m_authPropertyData, m_currentMapNode);
		m_tabbedPane.addTab(VWResource.s_routingTabStr, m_routingTab);

		m_attributesTab = new VWStepAttributesTab();
		m_attributesTab.init(m_authPropertyData, m_currentMapNode);
		m_tabbedPane.addTab(VWResource.s_attributes, m_attributesTab);
		
		m_descriptionTab = new VWStepDescriptionTab();
		m_descriptionTab.init(m_authPropertyData, m_currentMapNode);
		m_tabbedPane.addTab(VWResource.s_descriptionStr, m_descriptionTab);
		
		add(m_tabbedPane, BorderLayout.CENTER);
		
		// Runs once every panel exists, so the reply instruction reaches both the message panel
		// and the not yet shown correlation panel.
		setSelectedStep(m_currentMapNode);
	}
}
