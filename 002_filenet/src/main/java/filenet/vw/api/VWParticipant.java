package filenet.vw.api;

import java.io.Serializable;

/**
 * A participant of the process system: a user or a group of the directory, as the server names
 * it. Security lists of queues and application spaces and the members of roles are held as
 * participants.
 */
public class VWParticipant implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_participantName;
	private String m_displayName;
	private boolean m_isGroup;

	/**
	 * Creates a participant with the given name; its display name is the name itself.
	 */
	public VWParticipant(String participantName)
	{
		// A participant made from a name alone is a user, not a group.
		this(participantName, participantName, false);
	}

	public VWParticipant(String participantName, String displayName, boolean isGroup)
	{
		m_participantName = participantName;
		// A null display name falls back to the participant name; an empty one is kept.
		m_displayName = (displayName == null) ? participantName : displayName;
		m_isGroup = isGroup;
	}

	/**
	 * The name by which the server knows this participant.
	 */
	public String getParticipantName()
	{
		return m_participantName;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public boolean isGroup()
	{
		return m_isGroup;
	}

	@Override
	public String toString()
	{
		// Gives the server name, not the display name.
		return m_participantName;
	}
}
