package filenet.vw.toolkit.utils.dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A dialog that blocks its application while it is shown: setVisible(true) returns when the
 * dialog is hidden. The subclass records how it was left in m_nExitStatus (0 OK, 1 cancel; a
 * dialog closed by its window button or by Escape is cancelled).
 */
public class VWModalDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	public static final int EXIT_STATUS_OK = 0;
	public static final int EXIT_STATUS_CANCEL = 1;

	protected int m_nExitStatus = EXIT_STATUS_CANCEL;
	/** The frame of the owner, over which the dialog is placed. */
	protected Frame m_parent = null;

	public VWModalDialog(Window owner)
	{
		// The dialog is application-modal: every window of the application is blocked while it is
		// shown.
		super(owner, ModalityType.APPLICATION_MODAL);
		m_parent = getParentFrameUsingContainer(owner);
		// Escape anywhere in the dialog runs the cancel action registered below.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "VWModalDialog.cancel"); //$NON-NLS-1$
		getRootPane().getActionMap().put("VWModalDialog.cancel", new AbstractAction() //$NON-NLS-1$
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				// Cancel is recorded before hiding, since hiding is what returns setVisible(true)
				// to the caller.
				m_nExitStatus = EXIT_STATUS_CANCEL;
				setVisible(false);
			}
		});
	}

	/**
	 * Shows the dialog over its owner and blocks until it is hidden. Every showing starts as
	 * cancelled; setVisible(true) and the older show() both come here.
	 */
	@SuppressWarnings("deprecation")
	public void show()
	{
		// Only a dialog not yet shown resets its status and position; showing a visible dialog
		// again changes neither.
		if (!isVisible())
		{
			m_nExitStatus = EXIT_STATUS_CANCEL;
			// The dialog is centred over its owner unless the platform places the window.
			if (m_parent != null && !isLocationByPlatform())
				setLocationRelativeTo(getOwner());
		}
		super.show();
	}

	/**
	 * How the dialog was left: EXIT_STATUS_OK or EXIT_STATUS_CANCEL.
	 */
	public int getExitStatus()
	{
		return m_nExitStatus;
	}

	/**
	 * The frame that holds the container (the container itself when it is a frame), or null.
	 */
	public static Frame getParentFrameUsingContainer(Container container)
	{
		if (container == null)
			return null;
		Window w = (container instanceof Window) ? (Window)container : SwingUtilities.getWindowAncestor(container);
		// This walks up the owners until a frame is found: a dialog owned by a dialog owned by a
		// frame gives that frame.
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		return (Frame)w;
	}

	/**
	 * Lets the dialog go: its window listeners and contents are removed and it is disposed.
	 */
	public void removeReferences()
	{
		// Listeners and contents are dropped before dispose, so nothing they hold stays reachable
		// through this dialog.
		WindowListener[] listeners = getWindowListeners();
		for (int i = 0; i < listeners.length; i++)
			removeWindowListener(listeners[i]);
		getContentPane().removeAll();
		m_parent = null;
		dispose();
	}
}
