package filenet.vw.toolkit.runtime;

import filenet.vw.api.VWParticipant;

import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * One run-time occurrence of a step: its status, the dates and the participants who hold the work,
 * each of whom can have the work locked.
 */
public class VWTrkStepOccurrence
{
	/** The work is at the step. */
	public static final int STATUS_ACTIVE = 1;
	/** The step was completed. */
	public static final int STATUS_COMPLETED = 2;
	/** The step waits (for a timer or a message). */
	public static final int STATUS_WAITING = 3;
	/** The work was ended at the step. */
	public static final int STATUS_TERMINATED = 4;

	/** getLockedStatus bit: the work can be locked. */
	public static final int LOCK_ALLOWED = 1;
	/** getLockedStatus bit: the work is locked and can be unlocked. */
	public static final int UNLOCK_ALLOWED = 2;

	private VWTrkStep	m_step = null;
	/**
	 * Values outside 1 to 4 are stored as given, but createStatusIcon returns null for them, so
	 * they get no status icon.
	 */
	private int			m_status = STATUS_ACTIVE;
	private Date		m_receivedDate = null;
	private Date		m_completionDate = null;
	private Vector		m_participants = new Vector();

	/**
	 * @param status one of the STATUS_ values.
	 * @param receivedDate when the work reached the step.
	 * @param completionDate when the step was completed or ended, or null.
	 */
	public VWTrkStepOccurrence(int status, Date receivedDate, Date completionDate)
	{
		m_status = status;
		m_receivedDate = receivedDate;
		m_completionDate = completionDate;
	}

	/**
	 * Package-private, called by VWTrkStep.addOccurrence. getStep is null until then.
	 */
	void setStep(VWTrkStep step)
	{
		m_step = step;
	}

	public VWTrkStep getStep()
	{
		return m_step;
	}

	public int getStatus()
	{
		return m_status;
	}

	/**
	 * @return true while the work is at the step.
	 */
	public boolean isActive()
	{
		return m_status == STATUS_ACTIVE;
	}

	public Date getReceivedDate()
	{
		return m_receivedDate;
	}

	public Date getCompletionDate()
	{
		return m_completionDate;
	}

	/**
	 * Adds a participant who holds the work at this occurrence.
	 *
	 * @param lockedUser the user who has the participant's work locked, or null.
	 */
	public VWTrkParticipant addParticipant(VWParticipant participant, String lockedUser)
	{
		// No duplicate check: the same participant added twice gets two entries.
		VWTrkParticipant trkParticipant = new VWTrkParticipant(this, participant, lockedUser);
		m_participants.addElement(trkParticipant);
		return trkParticipant;
	}

	/**
	 * @return the VWTrkParticipant objects of the occurrence.
	 */
	public Vector getParticipants()
	{
		return m_participants;
	}

	/**
	 * @return LOCK_ALLOWED when an active occurrence has unlocked work, plus UNLOCK_ALLOWED when some
	 *         of its work is locked.
	 */
	public int getLockedStatus()
	{
		// The bits combine. An active occurrence with one locked and one unlocked participant
		// returns LOCK_ALLOWED | UNLOCK_ALLOWED = 3. No participants returns 0.
		int status = 0;
		for (int i = 0; i < m_participants.size(); i++)
		{
			VWTrkParticipant participant = (VWTrkParticipant) m_participants.elementAt(i);
			if (participant.getLockedUser() == null)
			{
				// Unlocked work can be locked only while the occurrence is active. Locked work can
				// be unlocked whatever the status.
				if (isActive())
					status |= LOCK_ALLOWED;
			}
			else
				status |= UNLOCK_ALLOWED;
		}
		return status;
	}

	/**
	 * @return the lock icon when some work of the occurrence is locked, else null.
	 */
	public ImageIcon getLockedStatusIcon()
	{
		// A new icon is drawn on every call.
		return ((getLockedStatus() & UNLOCK_ALLOWED) != 0) ? VWTrkIconHelper.createLockIcon() : null;
	}

	public Icon getStatusIcon()
	{
		return VWTrkIconHelper.createStatusIcon(m_status);
	}
}
