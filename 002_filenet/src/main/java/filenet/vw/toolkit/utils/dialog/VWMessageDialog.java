package filenet.vw.toolkit.utils.dialog;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal message boxes over a component of the screens.
 * <p>
 * The kind of message: ERROR_MESSAGE (1), WARNING_MESSAGE (2), QUESTION_MESSAGE (3); any other
 * value is an information message. A confirmation offers Yes, No and Cancel and answers YES (1),
 * NO (2) or CANCEL (3; also when the box is closed).
 */
public class VWMessageDialog
{
	public static final int ERROR_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;

	public static final int YES = 1;
	public static final int NO = 2;
	public static final int CANCEL = 3;

	public static void showOptionDialog(Component parent, Object message, int messageKind)
	{
		showOptionDialog(parent, message, null, messageKind);
	}

	/**
	 * Shows the message with an OK button and waits until it is closed.
	 */
	public static void showOptionDialog(Component parent, Object message, Object title, int messageKind)
	{
		JOptionPane pane = new JOptionPane(message, toOptionPaneType(messageKind), JOptionPane.DEFAULT_OPTION);
		show(pane, parent, title);
	}

	/**
	 * Asks the question with Yes, No and Cancel buttons and waits for the answer.
	 *
	 * @return YES, NO or CANCEL
	 */
	public static int showConfirmDialog(Component parent, Object message, Object title, int messageKind)
	{
		JOptionPane pane = new JOptionPane(message, toOptionPaneType(messageKind), JOptionPane.YES_NO_CANCEL_OPTION);
		Object value = show(pane, parent, title);
		return toAnswer(value);
	}

	/**
	 * Any value but Yes or No, from the Cancel button or from a box closed without a choice,
	 * answers CANCEL.
	 */
	static int toAnswer(Object value)
	{
		if (value instanceof Integer)
		{
			switch (((Integer)value).intValue())
			{
			case JOptionPane.YES_OPTION:
				return YES;
			case JOptionPane.NO_OPTION:
				return NO;
			}
		}
		return CANCEL;
	}

	/**
	 * This class's kinds are mapped onto JOptionPane's constants, whose numbers differ
	 * (JOptionPane.ERROR_MESSAGE is 0).
	 */
	static int toOptionPaneType(int messageKind)
	{
		switch (messageKind)
		{
		case ERROR_MESSAGE:
			return JOptionPane.ERROR_MESSAGE;
		case WARNING_MESSAGE:
			return JOptionPane.WARNING_MESSAGE;
		case QUESTION_MESSAGE:
			return JOptionPane.QUESTION_MESSAGE;
		default:
			return JOptionPane.INFORMATION_MESSAGE;
		}
	}

	private static Object show(JOptionPane pane, Component parent, Object title)
	{
		JDialog dialog = pane.createDialog(parent, title == null ? null : title.toString());
		// The box is application-modal, so setVisible returns only when it is closed and the rest
		// of the application waits.
		dialog.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
		dialog.setVisible(true);
		dialog.dispose();
		// The answer is kept by the pane, so it can still be read after the dialog is disposed.
		return pane.getValue();
	}
}
