package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapNode;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;

import javax.swing.JPanel;

/**
 * The property sheet of a kind of system step: init keeps the workflow's data and the step and
 * builds the sheet's controls (initUIControls); setSelectedStep shows another step.
 */
@SuppressWarnings("serial")
public abstract class VWBaseStepPropertiesPanel extends JPanel
{
	protected VWAuthPropertyData	m_authPropertyData	= null;
	protected VWMapNode				m_currentMapNode	= null;

	public void init(VWAuthPropertyData authPropertyData, VWMapNode mapNode)
	{
		m_authPropertyData = authPropertyData;
		// The fields are set before initUIControls, because subclasses build their controls from
		// them.
		m_currentMapNode = mapNode;
		initUIControls();
	}

	/**
	 * Builds the controls of the sheet for m_authPropertyData and m_currentMapNode.
	 */
	protected abstract void initUIControls();

	public abstract void setSelectedStep(VWMapNode mapNode);

	public abstract void displayHelpPage();

	public void releaseReferences()
	{
		// Removes every control. A sheet reused after this needs init again to rebuild them.
		removeAll();
		m_authPropertyData = null;
		m_currentMapNode = null;
	}
}
