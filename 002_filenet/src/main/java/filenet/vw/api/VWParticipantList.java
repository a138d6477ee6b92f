package filenet.vw.api;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * An ordered list of participants that is read front to back with hasNext and next.
 */
public class VWParticipantList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private VWParticipant[] m_participants;
	private int m_position = 0;

	/**
	 * A null array gives an empty list.
	 */
	VWParticipantList(VWParticipant[] participants)
	{
		// The array is kept as passed, not copied.
		m_participants = (participants == null) ? new VWParticipant[0] : participants;
	}

	public boolean hasNext()
	{
		return m_position < m_participants.length;
	}

	/**
	 * Returns the next VWParticipant of the list.
	 */
	public Object next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		// The position only moves forward, so the list is read once. size counts every
		// participant, read or not.
		return m_participants[m_position++];
	}

	public int size()
	{
		return m_participants.length;
	}
}
