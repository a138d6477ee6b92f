package filenet.vw.toolkit.utils.table;

import filenet.vw.api.VWParticipant;

/**
 * A user or group as the lists and tables show it: by its display name, or its name where it
 * has none. Items sort by the shown name.
 */
public class VWParticipantItem implements IVWSortItem
{
	private VWParticipant m_participant;

	public VWParticipantItem(VWParticipant participant)
	{
		m_participant = participant;
	}

	public VWParticipant getVWParticipant()
	{
		return m_participant;
	}

	/** The name of the participant (its short name). */
	public String getShortName()
	{
		return (m_participant == null) ? null : m_participant.getParticipantName();
	}

	/** The display name, or the short name where there is none. */
	public String getDisplayName()
	{
		if (m_participant == null)
			return null;
		String name = m_participant.getDisplayName();
		// An empty display name falls back to the short name, just like a missing one.
		return (name == null || name.length() == 0) ? m_participant.getParticipantName() : name;
	}

	public String getName()
	{
		// The sort key is the shown name, so lists sort by what they display.
		return getDisplayName();
	}

	public String toString()
	{
		String name = getDisplayName();
		return (name == null) ? "" : name; //$NON-NLS-1$
	}
}
