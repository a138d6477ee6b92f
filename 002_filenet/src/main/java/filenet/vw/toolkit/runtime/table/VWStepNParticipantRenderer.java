package filenet.vw.toolkit.runtime.table;

import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.utils.table.VWParticipantItem;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a tracked step by its name and a participant of a step occurrence as "step: participant".
 */
public class VWStepNParticipantRenderer extends DefaultListCellRenderer
{
	/**
	 * @return the text shown for a VWTrkStep, a VWTrkParticipant or another value.
	 */
	public static String toText(Object value)
	{
		if (value instanceof VWTrkStep)
			return ((VWTrkStep) value).getStepName();
		if (value instanceof VWTrkParticipant)
		{
			VWTrkParticipant participant = (VWTrkParticipant) value;
			// A participant of step "Review" shows as "Review: " followed by the participant's
			// display name.
			return participant.getStep().getStepName() + ": " + new VWParticipantItem(participant.getParticipant()).getDisplayName();
		}
		// null shows as an empty cell rather than "null".
		return (value == null) ? "" : value.toString();
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// Only the text is handed on, so the default renderer draws a plain label.
		return super.getListCellRendererComponent(list, toText(value), index, isSelected, cellHasFocus);
	}
}
