/*
 * Builds the name/value rows of a step's general tab from the owner's selected step and
 * occurrence; its date formatter is shared with the call step and routing tabs.
 */
package filenet.vw.toolkit.runtime.property;

import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.property.resources.VWResource;

import java.awt.Frame;
import java.util.Date;

/**
 * The general tab of a step: the selected occurrence's status and dates.
 */
public class VWStepGeneralPanel extends VWStepPropTabPanel
{
	public VWStepGeneralPanel(Frame parentFrame, VWBaseStepPropPanel owner)
	{
		super(parentFrame, owner, new String[] { VWResource.s_name, VWResource.s_value });
	}

	protected Object[][] loadRows()
	{
		VWTrkStep step = m_owner.getSelectedStep();
		VWTrkStepOccurrence occurrence = m_owner.getSelectedOccurrence();
		if (step == null || occurrence == null)
			return null;
		// The occurrence row counts from one: a selected index of 0 shows as 1.
		return new Object[][] {
			{ VWResource.s_name, step.getStepName() },
			{ VWResource.s_occurrence, Integer.valueOf(step.getSelectedOccurrenceIndex() + 1) },
			{ VWResource.s_status, VWStepRoutingPanel.statusText(occurrence.getStatus()) },
			{ VWResource.s_received, text(occurrence.getReceivedDate()) },
			{ VWResource.s_completed, text(occurrence.getCompletionDate()) } };
	}

	/**
	 * Formats a date in the default locale's date-time style; a null date, such as a missing
	 * completion date, gives an empty cell.
	 */
	static String text(Date date)
	{
		return (date == null) ? "" : java.text.DateFormat.getDateTimeInstance().format(date);
	}
}
