package filenet.vw.toolkit.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

/**
 * The key handling shared by the controls of the screens: Enter presses a focused button,
 * check box or radio button, and Tab / Shift+Tab move the focus out of a text area (which would
 * otherwise take the tab as text).
 */
public class VWKeyAdapter extends KeyAdapter
{
	/**
	 * The adapter keeps no state, so one shared instance can be added to every control.
	 */
	public static final KeyListener s_keyAdapter = new VWKeyAdapter();

	public void keyPressed(KeyEvent e)
	{
		Component c = e.getComponent();
		// Only a plain Enter clicks; with any modifier held, the key is passed on untouched.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && c instanceof AbstractButton && e.getModifiersEx() == 0)
		{
			AbstractButton button = (AbstractButton)c;
			if (button.isEnabled())
			{
				button.doClick();
				// The key is consumed only when a click happened, so Enter on a disabled button
				// reaches the other listeners.
				e.consume();
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_TAB && c instanceof JTextComponent && !e.isControlDown())
		{
			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			if (e.isShiftDown())
				manager.focusPreviousComponent(c);
			else
				manager.focusNextComponent(c);
			e.consume();
		}
	}
}
