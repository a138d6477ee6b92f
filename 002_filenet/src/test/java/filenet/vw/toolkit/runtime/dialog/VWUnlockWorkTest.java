/*
 * Builds a tracker data model over a two-step map for a given user, then locks and unlocks the
 * work of a step occurrence. `VWLockWork`'s constructor locks the participants of the active
 * occurrence for the model's user. `VWUnlockWork` gathers the participants from the step
 * collection and frees only those whose flag is true. The occurrence's lock status then reflects
 * the mix of locked and unlocked participants. A completed occurrence refuses the lock, and the
 * unlock dialog, tested only when a display is present, lists the locked work in a table.
 */
package filenet.vw.toolkit.runtime.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.api.VWException;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.runtime.VWTrkDataModel;
import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;

import java.awt.GraphicsEnvironment;
import java.util.Date;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * Locking and unlocking the work of a tracked map's steps, and the unlock dialog on it.
 */
class VWUnlockWorkTest
{
	private static VWTrkDataModel model()
	{
		VWWorkflowDefinition workflow = new VWWorkflowDefinition("Claims");
		VWMapDefinition map = workflow.createMap("Workflow");
		map.createStep("Review");
		map.createStep("Approve");
		// The last argument is the user name that a lock records on each participant, as the first
		// test's check of the locked user shows.
		return new VWTrkDataModel(map, true, "admin");
	}

	@Test
	void lockTakesTheActiveWorkForTheUserAndUnlockFreesOnlyTheFlaggedParticipants()
	{
		VWTrkDataModel model = model();
		VWTrkStep review = (VWTrkStep) model.getStepCollection().elementAt(0);
		review.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_COMPLETED, new Date(0), new Date(1)));
		VWTrkStepOccurrence occurrence = review.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_ACTIVE, new Date(2), null));
		VWTrkParticipant ann = occurrence.addParticipant(new VWParticipant("ann"), null);
		VWTrkParticipant bob = occurrence.addParticipant(new VWParticipant("bob"), null);
		// With a completed and an active occurrence added, index 1, the active one, is the
		// selected occurrence. With no participant locked, only locking is allowed and no status
		// icon is shown.
		assertEquals(1, review.getSelectedOccurrenceIndex());
		assertEquals(VWTrkStepOccurrence.LOCK_ALLOWED, occurrence.getLockedStatus());
		assertNull(occurrence.getLockedStatusIcon());

		// The constructor performs the lock itself; the object is not kept.
		new VWLockWork(null, occurrence);
		assertEquals("admin", ann.getLockedUser());
		assertEquals(VWTrkStepOccurrence.UNLOCK_ALLOWED, occurrence.getLockedStatus());

		VWUnlockWork unlock = new VWUnlockWork(null, model, model.getStepCollection());
		assertEquals(2, unlock.getParticipants().size());
		// The flags follow the order of `getParticipants`. False keeps the first participant
		// locked, and true frees the second.
		unlock.unlockWork(new boolean[] { false, true });
		assertEquals("admin", ann.getLockedUser());
		assertNull(bob.getLockedUser());
		// One participant is still locked and one is free, so the status combines both flags with
		// a bitwise OR.
		assertEquals(VWTrkStepOccurrence.LOCK_ALLOWED | VWTrkStepOccurrence.UNLOCK_ALLOWED, occurrence.getLockedStatus());

		// completed work cannot be locked
		review.setSelectedOccurrenceIndex(0);
		// Occurrence 0 is completed, and constructing a lock on it throws `VWException`.
		assertThrows(VWException.class, () -> new VWLockWork(null, review.getSelectedOccurrence()));
	}

	@Test
	void unlockDialogListsTheLockedWorkOfTheModel() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWTrkDataModel model = model();
		VWTrkStep approve = (VWTrkStep) model.getStepCollection().elementAt(1);
		VWTrkStepOccurrence occurrence = approve.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_ACTIVE, new Date(), null));
		// The second argument to `addParticipant` is the value that column 3 of the dialog's table
		// shows.
		occurrence.addParticipant(new VWParticipant("carl"), "dora");
		VWUnlockWorkDialog dialog = new VWUnlockWorkDialog(null, model);
		JTable table = find(dialog.getContentPane());
		assertEquals(1, table.getRowCount());
		assertEquals("Approve", table.getModel().getValueAt(0, 1));
		assertEquals("dora", table.getModel().getValueAt(0, 3));
		dialog.dispose();
	}

	/**
	 * Returns the first `JTable` in a depth-first walk, or null when there is none.
	 */
	private static JTable find(java.awt.Container c)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof JTable)
				return (JTable) child;
			if (child instanceof java.awt.Container)
			{
				JTable t = find((java.awt.Container) child);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
