/*
 * Shows the property tabs for a step whose first instruction carries the log action code: General,
 * Routing, Attributes and Description, built by initUIControls. The General tab wraps a
 * VWLogParamPanel, which is given the instruction itself, while the other tabs are given the map
 * node. setSelectedStep checks the node, caches its first instruction, and refreshes the tabs only
 * when that instruction changes. releaseReferences nulls every tab field, so the null-checked code
 * does nothing after it.
 */
package filenet.vw.toolkit.design.property.steps.systeminstructions;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWInstructionDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.dialog.VWLogParamPanel;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.design.property.steps.VWBaseStepPropertiesPanel;
import filenet.vw.toolkit.design.property.steps.VWStepAttributesTab;
import filenet.vw.toolkit.design.property.steps.VWStepDescriptionTab;
import filenet.vw.toolkit.design.property.steps.VWStepRoutingTab;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.uicontrols.tabbedPane.VWCustomTabbedPane;

import java.awt.BorderLayout;

public class VWLogEventPropertiesPanel extends VWBaseStepPropertiesPanel
{
	private VWCustomTabbedPane m_tabbedPane = null;
	private VWGeneralTab       m_generalTab = null;
	private VWLogParamPanel    m_paramPanel = null;
	private VWStepRoutingTab   m_routingTab = null;
	private VWStepAttributesTab m_attributesTab = null;
	private VWStepDescriptionTab m_descriptionTab = null;
	/**
	 * The instruction last pushed to the tabs; setSelectedStep compares against it so that
	 * selecting the same step again does no work. It is null until the first accepted step.
	 */
	private VWInstructionDefinition m_instructionDef = null;

	/**
	 * Constructor
	 */
	public VWLogEventPropertiesPanel()
	{
		
	}

	/**
	 * Display the current help page for this panel.
	 */
	public void displayHelpPage()
	{
		// The help page is chosen from the selected tab's title, not its index, so the mapping
		// does not depend on the order in which tabs were added.
		String tabTitle = m_tabbedPane.getTitleAt(m_tabbedPane.getSelectedIndex());

		// Titles are compared through VWStringUtils.compare; a title that matches none of the
		// listed resource strings falls through to this panel's own page in the last branch.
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
			VWHelp.displayPage(VWHelp.Help_Process_Designer + "bpfdh107.htm");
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
			// Each rejected input (null node, non-compound node, no instructions, null first
			// instruction or another action code) returns silently and leaves the tabs showing the
			// previous step.
			if (vwMapNode == null)
				return;

			if (!(vwMapNode instanceof VWCompoundStepDefinition))
				return;

			VWCompoundStepDefinition stepDef = (VWCompoundStepDefinition) vwMapNode;
			VWInstructionDefinition[] instructions = stepDef.getInstructions();

			if (instructions == null || instructions.length <= 0)
				return;

			// Only the first instruction is examined, and the step is recognised by it alone; any
			// further instructions are ignored here.
			VWInstructionDefinition instructionDef = instructions[0];

			if (instructionDef == null ||
				instructionDef.getAction() != 38)
				return;

			// equals(null) is false, so the first accepted step always passes. The cache is set
			// before the tabs are updated, so if a tab throws, the later tabs keep the old step
			// and a retry with the same instruction is skipped.
			if (!instructionDef.equals(m_instructionDef))
			{
				m_instructionDef = instructionDef;

				// Before initUIControls has built the tabs, each field is null and skipped, and
				// only the cache is set.
				if (m_generalTab != null)
					m_generalTab.setSelectedStep(vwMapNode);

				if (m_paramPanel != null)
					m_paramPanel.setInstructionDefinition(m_instructionDef);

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
			// Exceptions are logged rather than thrown, so a caller cannot tell a failed update
			// from a rejected node.
			VWDebug.logException(ex);
		}
	}

	/**
	 * Release all references held by this panel.
	 */
	public void releaseReferences()
	{
		// The pane is released before the tabs it holds. Each field is nulled, so a second call
		// only reaches the superclass.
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

		if (m_paramPanel != null)
		{
			// The param panel is only dropped; the General tab that wraps it was released above.
			m_paramPanel = null;
		}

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

	/**
	 * Initialize the UI controls used for displaying the properties of a
	 * log event step.
	 */
	protected void initUIControls()
	{
		setLayout(new BorderLayout());

		m_tabbedPane = new VWCustomTabbedPane(0);
		
		// The param panel must exist and be initialised before the General tab is built, because
		// the tab takes it as its constructor argument.
		m_paramPanel = new VWLogParamPanel();
		m_paramPanel.init(m_authPropertyData);

		m_generalTab = new VWGeneralTab(m_paramPanel);
		m_generalTab.init(m_authPropertyData, m_currentMapNode);
		m_tabbedPane.addTab(VWResource.s_mainTabStr, m_generalTab);

		// Tabs appear in the order they are added here.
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
		
		// Runs once every tab exists, so the current node's instruction reaches the param panel;
		// the other tabs were already given the node through init.
		setSelectedStep(m_currentMapNode);
	}
}
