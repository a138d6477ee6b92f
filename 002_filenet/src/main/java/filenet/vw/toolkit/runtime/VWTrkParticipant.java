package filenet.vw.toolkit.runtime;

import filenet.vw.api.VWParticipant;

/**
 * A participant who holds the work of a step occurrence, and the user who has that work locked.
 */
public class VWTrkParticipant
{
	private VWTrkStepOccurrence	m_occurrence = null;
	private VWParticipant		m_participant = null;
	private String				m_lockedUser = null;

	/**
	 * VWTrkStepOccurrence.addParticipant makes participants through this constructor and passes
	 * itself as the occurrence.
	 */
	VWTrkParticipant(VWTrkStepOccurrence occurrence, VWParticipant participant, String lockedUser)
	{
		m_occurrence = occurrence;
		m_participant = participant;
		m_lockedUser = lockedUser;
	}

	public VWTrkStepOccurrence getOccurrence()
	{
		return m_occurrence;
	}

	/**
	 * @return the step of the occurrence.
	 */
	public VWTrkStep getStep()
	{
		// Null while the occurrence has not been added to a step.
		return m_occurrence.getStep();
	}

	public VWParticipant getParticipant()
	{
		return m_participant;
	}

	/**
	 * @return the user who has the work locked, or null when it is not locked.
	 */
	public String getLockedUser()
	{
		return m_lockedUser;
	}

	/**
	 * @param lockedUser the user who locks the work, or null to unlock it.
	 */
	public void setLockedUser(String lockedUser)
	{
		// getLockedStatus reads this value afresh on every call, so the change shows at once.
		m_lockedUser = lockedUser;
	}
}
