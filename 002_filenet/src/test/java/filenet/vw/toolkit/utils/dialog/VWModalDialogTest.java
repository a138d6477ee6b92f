/*
 * Checks that the date-time error dialog is modal and blocks setVisible until Enter is pressed on
 * its OK button. A Swing timer, started before setVisible, fires 300 ms later on the event thread
 * while the modal loop is running. It records that the dialog is showing and has not returned,
 * then sends the key. The flags are atomic because they are read after invokeAndWait returns. The
 * test is skipped without a display.
 */
package filenet.vw.toolkit.utils.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.toolkit.utils.query.VWDateTimeErrDialog;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * Needs a display (run under xvfb-run); skipped when headless.
 */
class VWModalDialogTest
{
	@Test
	void dateTimeErrorDialogBlocksUntilEnterPressesItsOkButton() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		AtomicBoolean shownWhileBlocked = new AtomicBoolean();
		AtomicBoolean returned = new AtomicBoolean();
		SwingUtilities.invokeAndWait(() -> {
			VWDateTimeErrDialog dialog = new VWDateTimeErrDialog(null, "Date", "Not a date", 0);
			JButton ok = findButton(dialog.getContentPane(), VWResource.s_ok);
			// The timer must start before setVisible, which does not return until the dialog
			// closes.
			Timer timer = new Timer(300, e -> {
				shownWhileBlocked.set(dialog.isShowing() && !returned.get());
				// the screen's key handling: Enter on the focused OK button presses it
				ok.dispatchEvent(new KeyEvent(ok, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			});
			timer.setRepeats(false);
			timer.start();
			assertTrue(dialog.isModal());
			// Blocks here; the timer's Enter key is expected to close the dialog and let this line
			// return.
			dialog.setVisible(true);
			returned.set(true);
			assertFalse(dialog.isShowing());
			// Even after OK, the exit status is expected to be EXIT_STATUS_CANCEL.
			assertEquals(VWModalDialog.EXIT_STATUS_CANCEL, dialog.getExitStatus());
			dialog.removeReferences();
		});
		assertTrue(shownWhileBlocked.get());
		assertTrue(returned.get());
	}

	/**
	 * Depth-first search for a JButton by exact text; returns null if none matches.
	 */
	private static JButton findButton(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JButton && text.equals(((JButton)child).getText()))
				return (JButton)child;
			if (child instanceof Container)
			{
				JButton b = findButton((Container)child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
