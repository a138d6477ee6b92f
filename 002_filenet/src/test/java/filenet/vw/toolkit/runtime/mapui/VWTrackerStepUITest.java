/*
 * Checks a tracker step's map UI against a one-step model built in the test. The step gets a
 * completed and then an active occurrence, and the UI is expected to pick up the active one. Its
 * popup menu is shown over a visible frame and driven by clicking items found by their text. The
 * model's property-change notifier is recorded so the test can count what the popup actions fire.
 * All Swing work runs in one invokeAndWait on the event thread, and the test is skipped without a
 * display.
 */
package filenet.vw.toolkit.runtime.mapui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.runtime.VWTrkDataModel;
import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.resources.VWResource;
import filenet.vw.toolkit.utils.event.VWPropertyChangeEvent;
import filenet.vw.toolkit.utils.mapui.VWMapNodeUIToolkit;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tracker's step on the map: its occurrence and its popup menu (lock, occurrences). Needs a
 * display (run under xvfb-run); skipped when headless.
 */
class VWTrackerStepUITest
{
	@Test
	void popupLocksTheActiveWorkAndSelectsAnotherOccurrence() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWWorkflowDefinition workflow = new VWWorkflowDefinition("Claims");
		VWMapDefinition map = workflow.createMap("Workflow");
		map.createStep("Review");
		VWTrkDataModel model = new VWTrkDataModel(map, true, "admin");
		VWTrkStep step = (VWTrkStep) model.getStepCollection().elementAt(0);
		// Occurrences keep the order they are added in, so the completed one is index 0 and the
		// active one index 1; ann joins only the active one.
		step.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_COMPLETED, new Date(0), new Date(1)));
		VWTrkParticipant ann = step.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_ACTIVE, new Date(2), null))
			.addParticipant(new VWParticipant("ann"), null);
		List<VWPropertyChangeEvent> events = new ArrayList<VWPropertyChangeEvent>();
		model.getPropertyChangeNotifier().addPropertyChangeListener(events::add);

		SwingUtilities.invokeAndWait(() -> {
			VWTrackerGeneralStepUI stepUI = new VWTrackerGeneralStepUI(null, step, new VWMapNodeUIToolkit(new VWTrackerMapAttribs()));
			stepUI.updateStepOccurrence();
			// Index 1 is expected: the active occurrence, not the earlier completed one.
			assertEquals(1, stepUI.getStepOccurrenceNum());
			JFrame frame = new JFrame();
			JPanel map1 = new JPanel();
			frame.setContentPane(map1);
			frame.setSize(200, 200);
			frame.setVisible(true);
			// find searches the frame's layered pane, so the frame must be visible for the popup's
			// items to be reachable there.
			stepUI.createPopup(map1, new MouseEvent(map1, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true));
			find(frame.getLayeredPane(), VWResource.s_lock).doClick();
			assertEquals("admin", ann.getLockedUser());
			// The item labelled "1" is expected to select the first occurrence, which is index 0.
			find(frame.getLayeredPane(), "1").doClick();
			assertEquals(0, step.getSelectedOccurrenceIndex());
			// Exactly one change is expected across both the lock and the selection.
			assertEquals(1, events.size());
			frame.dispose();
		});
	}

	/**
	 * Depth-first search for the first JMenuItem whose text equals text; it returns null when none
	 * matches, so a missing item makes the caller's doClick throw NullPointerException.
	 */
	private static JMenuItem find(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText()))
				return (JMenuItem) child;
			if (child instanceof Container)
			{
				JMenuItem item = find((Container) child, text);
				if (item != null)
					return item;
			}
		}
		return null;
	}
}
