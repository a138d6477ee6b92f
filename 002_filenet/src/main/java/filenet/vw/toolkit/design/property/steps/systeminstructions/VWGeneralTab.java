/*
 * Shows a row with the step's name at the top and, in the center, the instruction panel passed to
 * the constructor. init builds the layout. setSelectedStep changes only the name label and leaves
 * the instruction panel untouched.
 */
package filenet.vw.toolkit.design.property.steps.systeminstructions;

import filenet.vw.api.VWMapNode;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.design.property.steps.IVWPropertyTab;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The main tab of a system step: the step's name above the panel that edits the step's
 * instruction.
 */
@SuppressWarnings("serial")
public class VWGeneralTab extends JPanel implements IVWPropertyTab
{
	private JLabel		m_nameLabel		= new JLabel();
	private Component	m_paramPanel	= null;

	/**
	 * @param paramPanel the panel editing the step's instruction (a Component)
	 */
	public VWGeneralTab(Object paramPanel)
	{
		super(new BorderLayout(5, 5));
		// A null or non-Component argument leaves the tab with only the name row.
		m_paramPanel = (paramPanel instanceof Component) ? (Component) paramPanel : null;
	}

	public void init(VWAuthPropertyData authPropertyData, VWMapNode mapNode)
	{
		JPanel namePanel = new JPanel(new BorderLayout(5, 0));
		namePanel.add(new JLabel(VWResource.s_stepName), BorderLayout.LINE_START);
		namePanel.add(m_nameLabel, BorderLayout.CENTER);
		add(namePanel, BorderLayout.PAGE_START);
		if (m_paramPanel != null)
			add(m_paramPanel, BorderLayout.CENTER);
		setSelectedStep(mapNode);
	}

	public void setSelectedStep(VWMapNode mapNode)
	{
		// A null node blanks the name label.
		m_nameLabel.setText((mapNode == null) ? "" : mapNode.getName());
	}

	public void releaseReferences()
	{
		removeAll();
		// After a release, a later init adds only the name row, because the instruction panel
		// reference is gone.
		m_paramPanel = null;
	}
}
