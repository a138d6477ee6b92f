/*
 * Shows the property tabs for a receive step, one whose first instruction is a
 * VWReceiveInstruction: General (wrapping a VWReceiveGeneralPanel), Advanced, Correlation Set,
 * Routing, Attributes and Description. initUIControls builds them and ends with setSelectedStep,
 * which casts and caches the instruction and hands it to the three instruction panels, while the
 * other tabs are given the map node. As an IVWWebServiceParamPanel, its basic and advanced
 * switches change the correlation panel's own mode and leave the set of tabs unchanged.
 * releaseReferences nulls every field, after which the null-checked methods do nothing.
 */
package filenet.vw.toolkit.design.property.steps.systeminstructions;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWInstructionDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWReceiveInstruction;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.dialog.IVWWebServiceParamPanel;
import filenet.vw.toolkit.design.property.dialog.VWReceiveAdvancedPanel;
import filenet.vw.toolkit.design.property.dialog.VWReceiveCorrelationSetsPanel;
import filenet.vw.toolkit.design.property.dialog.VWReceiveGeneralPanel;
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

public class VWReceivePropertiesPanel extends VWBaseStepPropertiesPanel
												implements IVWWebServiceParamPanel
{
	private VWCustomTabbedPane   m_tabbedPane = null;
	private VWGeneralTab         m_generalTab = null;
	private VWReceiveGeneralPanel m_messagePanel = null;
	private VWReceiveAdvancedPanel m_advancedPanel = null;
	private VWReceiveCorrelationSetsPanel m_correlationSetsPanel = null;
	private VWStepRoutingTab     m_routingTab = null;
	private VWStepAttributesTab  m_attributesTab = null;
	private VWStepDescriptionTab m_descriptionTab = null;
	/**
	 * Typed as VWReceiveInstruction so the three instruction panels receive the cast value. It is
	 * also the cache that setSelectedStep compares against, null until the first accepted step.
	 */
	private VWReceiveInstruction m_instructionDef = null;

	/**
	 * Constructor
	 */
	public VWReceivePropertiesPanel()
	{
		
	}

	/**
	 * Display the current help page for this panel.
	 */
	public void displayHelpPage()
	{
		// The help page is chosen by the selected tab's title. A title that matches none of the
		// listed strings gets the receive page in the last branch.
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
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh108.htm");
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
			// instruction that is not a receive instruction) returns silently and leaves the tabs
			// on the previous step.
			if (vwMapNode == null)
				return;

			if (!(vwMapNode instanceof VWCompoundStepDefinition))
				return;

			VWCompoundStepDefinition stepDef = (VWCompoundStepDefinition) vwMapNode;
			VWInstructionDefinition[] instructions = stepDef.getInstructions();

			if (instructions == null || instructions.length <= 0)
				return;

			VWInstructionDefinition instructionDef = instructions[0];

			// A receive step is recognised by the class of its first instruction rather than by an
			// action code; later instructions are ignored.
			if (instructionDef == null ||
				!(instructionDef instanceof VWReceiveInstruction))
				return;

			// equals(null) is false, so the first accepted step always passes. The cache is set
			// before the panels are updated, so if one throws, the later panels keep the old step
			// and a retry with the same instruction is skipped.
			if (!instructionDef.equals(m_instructionDef))
			{
				m_instructionDef = (VWReceiveInstruction) instructionDef;

				if (m_generalTab != null)
					m_generalTab.setSelectedStep(vwMapNode);

				// The message, advanced and correlation panels are never given the map node; in
				// this class this is the only place they receive an instruction.
				if (m_messagePanel != null)
					m_messagePanel.setInstructionDefinition(m_instructionDef);

				if (m_advancedPanel != null)
					m_advancedPanel.setInstructionDefinition(m_instructionDef);
				
				if (m_correlationSetsPanel != null)
					m_correlationSetsPanel.setInstructionDefinition(m_instructionDef);

				// The remaining tabs work from the map node, not from the instruction.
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
		// The pane is released before the tabs it contains. Each field is nulled, so repeating the
		// call only reaches the superclass.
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

		// These three panels are only dropped here, with no release call of their own.
		if (m_messagePanel != null)
			m_messagePanel = null;
		
		if (m_advancedPanel != null)
			m_advancedPanel = null;
		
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
	 * @param wsOperation the operation
	 */
	public void setOperation(WSOperation wsOperation)
	{
	}

	/**
	 * Switch the mode of correlation set panel to "BASIC MODE".
	 */
	public void switchCSPanelBasicMode()
	{
		// Delegates to the correlation panel's own mode. The tab stays in the pane, whereas the
		// reply panel inserts or removes its tab instead.
		if (m_correlationSetsPanel != null)
			m_correlationSetsPanel.switchToBasicMode();
	}

	/**
	 * Switch the mode of correlation set panel to "ADVANCED MODE".
	 */
	public void switchCSPanelAdvancedMode()
	{
		if (m_correlationSetsPanel != null)
			m_correlationSetsPanel.switchToAdvancedMode();
	}	
	
	//**********************************************************************
	
	/**
	 * Reinitialize the correlation parameter list.
	 */
	public void reinitializeCorrelationParamList()
	{
		// Null-safe, so it does nothing before initUIControls or after releaseReferences.
		if (m_correlationSetsPanel != null)
			m_correlationSetsPanel.reinitialize();
	}
	
	/**
	 * Initialize the UI controls used for displaying the properties of a
	 * receive step.
	 */
	protected void initUIControls()
	{
		setLayout(new BorderLayout());
		m_tabbedPane = new VWCustomTabbedPane(0);
		
		// m_authPropertyData is inherited and must be set before this runs; its main container
		// becomes the parent frame of the message and advanced panels.
		Frame parentFrame = m_authPropertyData.getMainContainer();
		m_messagePanel = new VWReceiveGeneralPanel(parentFrame, this, m_authPropertyData, 0);
		m_generalTab = new VWGeneralTab(m_messagePanel);
		m_generalTab.init(m_authPropertyData, m_currentMapNode);
		m_tabbedPane.addTab(VWResource.s_mainTabStr, m_generalTab);
		
		// The advanced and correlation panels get no init call with the map node; the
		// setSelectedStep call at the end gives them the instruction.
		m_advancedPanel = new VWReceiveAdvancedPanel(parentFrame, m_authPropertyData);
		m_tabbedPane.addTab(VWResource.s_advanced, m_advancedPanel);
		
		m_correlationSetsPanel = new VWReceiveCorrelationSetsPanel(m_authPropertyData);
		m_tabbedPane.addTab(VWResource.s_correlationSet, m_correlationSetsPanel);

		// These tabs come after Correlation Set, in the order added here.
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
		
		// Runs once every tab exists, so the current node's receive instruction reaches all three
		// instruction panels.
		setSelectedStep(m_currentMapNode);
	}
}
