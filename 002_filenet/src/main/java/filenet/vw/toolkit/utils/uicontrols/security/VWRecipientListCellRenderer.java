package filenet.vw.toolkit.utils.uicontrols.security;

import filenet.vw.api.VWParticipant;
import filenet.vw.toolkit.utils.images.VWImageLoader;
import filenet.vw.toolkit.utils.table.VWParticipantItem;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a recipient with the image of a user or of a group, its display name as the text and
 * its short name as the tool tip.
 */
public class VWRecipientListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The base call sets the text from the value's toString and the selection colours; the
		// icon and tip are set after.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Takes a VWParticipantItem or a VWParticipant; any other value gets no icon and no tip.
		VWParticipant participant = (value instanceof VWParticipantItem) ? ((VWParticipantItem)value).getVWParticipant()
				: (value instanceof VWParticipant) ? (VWParticipant)value : null;
		if (participant != null)
		{
			setIcon(VWImageLoader.createImageIcon(participant.isGroup() ? "type/group16.gif" : "type/user16.gif")); //$NON-NLS-1$ //$NON-NLS-2$
			setToolTipText(participant.getParticipantName());
		}
		else
		{
			// Cleared because one component draws every row and would otherwise keep the last
			// row's icon and tip.
			setIcon(null);
			setToolTipText(null);
		}
		return this;
	}
}
