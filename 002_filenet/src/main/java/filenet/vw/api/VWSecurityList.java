package filenet.vw.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of participants granted one kind of access, read both as names and as participants.
 */
class VWSecurityList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<VWParticipant> m_participants = new ArrayList<VWParticipant>();

	/**
	 * Null when nobody is in the list.
	 */
	String[] getNames()
	{
		// An empty list gives null, not an empty array, and the role definition passes that on to
		// its callers.
		if (m_participants.isEmpty())
			return null;
		String[] names = new String[m_participants.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = m_participants.get(i).getParticipantName();
		return names;
	}

	/**
	 * Null when nobody is in the list.
	 */
	VWParticipant[] getParticipants()
	{
		return m_participants.isEmpty() ? null : m_participants.toArray(new VWParticipant[0]);
	}

	/**
	 * Replaces the list; a name given twice is kept once.
	 */
	void setNames(String[] names)
	{
		// Null names are skipped here, and setParticipants drops the duplicates.
		List<VWParticipant> participants = new ArrayList<VWParticipant>();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i] != null)
				participants.add(new VWParticipant(names[i]));
		}
		setParticipants(participants.toArray(new VWParticipant[0]));
	}

	void setParticipants(VWParticipant[] participants)
	{
		List<VWParticipant> newList = new ArrayList<VWParticipant>();
		// Duplicates are judged by participant name, not by object, and the first of a name is
		// kept: a, b, a gives a, b.
		List<String> names = new ArrayList<String>();
		for (int i = 0; participants != null && i < participants.length; i++)
		{
			if (participants[i] != null && !names.contains(participants[i].getParticipantName()))
			{
				names.add(participants[i].getParticipantName());
				newList.add(participants[i]);
			}
		}
		// The list is replaced whole, so arrays returned earlier are not affected.
		m_participants = newList;
	}
}
