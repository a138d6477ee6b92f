/*
 * Fills the general tab of a call step with name/value rows: the step's name and the map its
 * compound definition calls, plus the selected occurrence's status and received and completed
 * dates when the step was reached. The tab base calls loadRows on init or refresh and copies the
 * returned rows into its read-only table.
 */
package filenet.vw.toolkit.runtime.property;

import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.property.resources.VWResource;
import filenet.vw.toolkit.utils.VWStepUtils;

import java.awt.Frame;

/**
 * The general tab of a call step: its name, the map it calls and the selected occurrence's
 * status and dates.
 */
public class VWCallStepGeneralPanel extends VWStepPropTabPanel
{
	public VWCallStepGeneralPanel(Frame parentFrame, VWCallStepPropPanel owner)
	{
		super(parentFrame, owner, new String[] { VWResource.s_name, VWResource.s_value });
	}

	protected Object[][] loadRows()
	{
		VWTrkStep step = m_owner.getSelectedStep();
		if (step == null)
			return null;
		VWTrkStepOccurrence occurrence = m_owner.getSelectedOccurrence();
		String mapName = VWStepUtils.getCalledMapName(step.getCompoundStepDefinition());
		// A step without a selected occurrence was not reached, so only the two definition rows
		// are shown.
		if (occurrence == null)
			return new Object[][] {
				{ VWResource.s_name, step.getStepName() },
				{ VWResource.s_calledMap, mapName } };
		return new Object[][] {
			{ VWResource.s_name, step.getStepName() },
			{ VWResource.s_calledMap, mapName },
			{ VWResource.s_status, VWStepRoutingPanel.statusText(occurrence.getStatus()) },
			{ VWResource.s_received, VWStepGeneralPanel.text(occurrence.getReceivedDate()) },
			{ VWResource.s_completed, VWStepGeneralPanel.text(occurrence.getCompletionDate()) } };
	}
}
