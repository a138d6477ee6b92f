package filenet.vw.toolkit.admin.property.appspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.admin.VWConfigRegionNode;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dialog that names a new application space.
 */
class VWNewAppSpaceDialogTest
{
	@Test
	void createFollowsTheNameAsTypedOneKeyAtATime() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWNewAppSpaceDialog dialog = new VWNewAppSpaceDialog(null, new VWConfigRegionNode(null, "CP1", 1, new VWSystemConfiguration()));
		JTextField name = dialog.m_nameTextField;
		assertFalse(dialog.m_createButton.isEnabled());

		// the field's own bindings apply the key, between KEY_TYPED and KEY_RELEASED
		key(name, KeyEvent.VK_A, 'a');
		assertEquals("a", name.getText());
		assertTrue(dialog.m_createButton.isEnabled());

		key(name, KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals("", name.getText());
		assertFalse(dialog.m_createButton.isEnabled());
		dialog.dispose();
	}

	/**
	 * Pressed, typed and released straight to the field, as if it had the focus, on the event
	 * thread (the caret follows the text only there).
	 */
	private static void key(JTextField field, int code, char c) throws Exception
	{
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		SwingUtilities.invokeAndWait(() -> {
			focus.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
			focus.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			focus.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}
}
