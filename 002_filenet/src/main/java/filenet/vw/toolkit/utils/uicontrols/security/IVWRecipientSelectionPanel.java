package filenet.vw.toolkit.utils.uicontrols.security;

import filenet.vw.api.VWParticipant;

import java.awt.event.ActionListener;

/**
 * A panel on which a user picks one recipient (a user or group), in a combo box or from a
 * filtered list. The action listeners are told when the choice changes.
 */
public interface IVWRecipientSelectionPanel
{
	public void addActionListener(ActionListener listener);

	public void removeActionListener(ActionListener listener);

	/** The number of recipients offered. */
	public int getItemCount();

	/** The recipient chosen, or null. */
	public VWParticipant getSelectedValue();

	/**
	 * Sets the choice that getSelectedValue returns afterwards.
	 */
	public void setSelectedValue(VWParticipant participant);

	/** True when a recipient (not a placeholder entry) is chosen. */
	public boolean hasValidSelection();

	/** Clears the choice. */
	public void reset();

	/**
	 * Releases what the panel holds once it is no longer shown.
	 */
	public void removeReferences();
}
