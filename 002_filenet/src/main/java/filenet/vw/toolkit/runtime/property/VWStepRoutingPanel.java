/*
 * Builds the routing tab: one row per occurrence of the owner's selected step, first occurrence
 * first, numbered from one, with status text and formatted dates. Its statusText helper also
 * serves the general tabs.
 */
package filenet.vw.toolkit.runtime.property;

import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.property.resources.VWResource;

import java.awt.Frame;
import java.util.Vector;

/**
 * The routing tab of a step: how the work passed the step, one row per occurrence with its
 * status and the dates it arrived and left.
 */
public class VWStepRoutingPanel extends VWStepPropTabPanel
{
	/**
	 * Indexed by the VWTrkStepOccurrence STATUS_ values 1 to 4; slot 0 is never read.
	 */
	private static final String[] STATUS = { "", "Active", "Completed", "Waiting", "Terminated" };

	public VWStepRoutingPanel(Frame parentFrame, VWBaseStepPropPanel owner)
	{
		super(parentFrame, owner, new String[] { VWResource.s_occurrence, VWResource.s_status, VWResource.s_received, VWResource.s_completed });
	}

	static String statusText(int status)
	{
		// Statuses outside the table fall back to their number: 3 gives Waiting, while 0 or 7 give
		// "0" or "7".
		return (status > 0 && status < STATUS.length) ? STATUS[status] : Integer.toString(status);
	}

	protected Object[][] loadRows()
	{
		VWTrkStep step = m_owner.getSelectedStep();
		if (step == null)
			return null;
		Vector occurrences = step.getOccurrenceCollection();
		Object[][] rows = new Object[occurrences.size()][];
		for (int i = 0; i < rows.length; i++)
		{
			VWTrkStepOccurrence occurrence = (VWTrkStepOccurrence) occurrences.elementAt(i);
			rows[i] = new Object[] { Integer.valueOf(i + 1), statusText(occurrence.getStatus()),
				VWStepGeneralPanel.text(occurrence.getReceivedDate()), VWStepGeneralPanel.text(occurrence.getCompletionDate()) };
		}
		return rows;
	}
}
