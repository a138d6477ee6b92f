/*
 * Lists one row per participant of the owner's selected occurrence, with the participant's display
 * name and the user who has its work locked; the tab base turns these rows into its read-only
 * table.
 */
package filenet.vw.toolkit.runtime.property;

import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.property.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWParticipantItem;

import java.awt.Frame;
import java.util.Vector;

/**
 * The assignments tab of a step: the participants who hold the work of the selected occurrence
 * and who has it locked.
 */
public class VWStepAssignmentPanel extends VWStepPropTabPanel
{
	public VWStepAssignmentPanel(Frame parentFrame, VWBaseStepPropPanel owner)
	{
		super(parentFrame, owner, new String[] { VWResource.s_participants, VWResource.s_lockedBy });
	}

	protected Object[][] loadRows()
	{
		VWTrkStepOccurrence occurrence = m_owner.getSelectedOccurrence();
		// With no occurrence, loadRows returns null, and the tab base then shows an empty table.
		if (occurrence == null)
			return null;
		Vector participants = occurrence.getParticipants();
		Object[][] rows = new Object[participants.size()][];
		for (int i = 0; i < rows.length; i++)
		{
			VWTrkParticipant participant = (VWTrkParticipant) participants.elementAt(i);
			// An unlocked participant shows an empty lock column rather than null.
			rows[i] = new Object[] { new VWParticipantItem(participant.getParticipant()).getDisplayName(),
				participant.getLockedUser() == null ? "" : participant.getLockedUser() };
		}
		return rows;
	}
}
