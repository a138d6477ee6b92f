package filenet.vw.toolkit.runtime.dialog;

import filenet.vw.api.VWException;
import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;

import java.awt.Frame;
import java.util.Vector;

/**
 * Locks the unlocked work of an active step occurrence for the user of the tracker's model.
 */
public class VWLockWork
{
	/**
	 * Locks the work at once.
	 *
	 * @throws VWException when the occurrence is not active.
	 */
	public VWLockWork(Frame parentFrame, VWTrkStepOccurrence occurrence)
	{
		// The check runs before any change, so a null or inactive occurrence throws and leaves
		// every lock as it was.
		if (occurrence == null || !occurrence.isActive())
			throw new VWException("vw.toolkit.runtime.dialog.VWLockWorkNotActive", "Only work at an active step can be locked.");
		String user = occurrence.getStep().getDataModel().getUserName();
		Vector participants = occurrence.getParticipants();
		for (int i = 0; i < participants.size(); i++)
		{
			VWTrkParticipant participant = (VWTrkParticipant) participants.elementAt(i);
			// Work already locked keeps its user. Only unlocked work takes the model's user, and a
			// null user leaves that work unlocked.
			if (participant.getLockedUser() == null)
				participant.setLockedUser(user);
		}
	}
}
