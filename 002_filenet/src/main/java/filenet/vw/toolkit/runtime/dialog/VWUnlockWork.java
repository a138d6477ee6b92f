package filenet.vw.toolkit.runtime.dialog;

import filenet.vw.toolkit.runtime.VWTrkDataModel;
import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;

import java.awt.Frame;
import java.util.Vector;

/**
 * Unlocks locked work: it collects the participants whose work is locked, for some steps of a
 * tracker's model, for one step occurrence or for one participant, and unlocks all or some of them.
 */
public class VWUnlockWork
{
	private Frame	m_parentFrame = null;
	private Vector	m_participants = new Vector();

	/**
	 * Collects the locked work of the selected occurrence of each of the steps.
	 *
	 * @param steps VWTrkStep objects of the model.
	 */
	public VWUnlockWork(Frame parentFrame, VWTrkDataModel dataModel, Vector steps)
	{
		m_parentFrame = parentFrame;
		if (steps != null)
		{
			for (int i = 0; i < steps.size(); i++)
				addLocked(((VWTrkStep) steps.elementAt(i)).getSelectedOccurrence());
		}
	}

	/**
	 * Collects the locked work of a VWTrkStepOccurrence, or a VWTrkParticipant when its work is locked.
	 */
	public VWUnlockWork(Frame parentFrame, Object item)
	{
		// Any other item, and a participant whose work is not locked, leave the list empty.
		m_parentFrame = parentFrame;
		if (item instanceof VWTrkStepOccurrence)
			addLocked((VWTrkStepOccurrence) item);
		else if (item instanceof VWTrkParticipant && ((VWTrkParticipant) item).getLockedUser() != null)
			m_participants.addElement(item);
	}

	private void addLocked(VWTrkStepOccurrence occurrence)
	{
		if (occurrence == null)
			return;
		Vector participants = occurrence.getParticipants();
		for (int i = 0; i < participants.size(); i++)
		{
			VWTrkParticipant participant = (VWTrkParticipant) participants.elementAt(i);
			// The list is fixed at construction. Work locked later is not in it, and unlockWork
			// clears every collected participant.
			if (participant.getLockedUser() != null)
				m_participants.addElement(participant);
		}
	}

	/**
	 * @return the VWTrkParticipant objects whose work is locked.
	 */
	public Vector getParticipants()
	{
		return m_participants;
	}

	/**
	 * Unlocks all the collected work.
	 */
	public void unlockWork()
	{
		for (int i = 0; i < m_participants.size(); i++)
			((VWTrkParticipant) m_participants.elementAt(i)).setLockedUser(null);
	}

	/**
	 * Unlocks the work of the participants whose flag (by index in getParticipants) is set.
	 *
	 * @param selected the flags; null unlocks nothing.
	 */
	public void unlockWork(boolean[] selected)
	{
		if (selected == null)
			return;
		// Indexes follow getParticipants, and flags past either length are ignored. For example,
		// three flags with two participants use only the first two.
		for (int i = 0; i < selected.length && i < m_participants.size(); i++)
		{
			if (selected[i])
				((VWTrkParticipant) m_participants.elementAt(i)).setLockedUser(null);
		}
	}

	/**
	 * Drops the references to the model's data.
	 */
	public void removeReferences()
	{
		// The vector is replaced rather than cleared, so a vector already returned by
		// getParticipants keeps its contents.
		m_participants = new Vector();
		m_parentFrame = null;
	}
}
