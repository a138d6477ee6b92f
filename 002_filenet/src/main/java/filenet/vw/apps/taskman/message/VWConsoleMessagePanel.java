/*
 * Collects task messages in a read-only text area and drops those whose level intValue is below
 * the console level. writeMessage builds each line on the caller's thread and appends it on the
 * event dispatch thread. Each change of the console level, through setConsoleLevel or the options
 * dialog, goes as a VWConsoleEvent to every registered VWConsoleListener, last registered first.
 * Each setVisible call does the same.
 */
package filenet.vw.apps.taskman.message;

import filenet.vw.base.logging.Level;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * The console message pane of the task manager: the messages of its tasks at or above the
 * console level, each with time, level and source.
 */
public class VWConsoleMessagePanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The choices offered by the options dialog, from SEVERE down to FINEST.
	 */
	private static final Level[] LEVELS = { Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST };

	private final JTextArea m_text = new JTextArea();
	private final EventListenerList m_listeners = new EventListenerList();
	private Level m_level = Level.INFO;

	public VWConsoleMessagePanel()
	{
		super(new BorderLayout());
		m_text.setEditable(false);
		add(new JScrollPane(m_text), BorderLayout.CENTER);
	}

	public void addConsoleListener(VWConsoleListener l)
	{
		m_listeners.add(VWConsoleListener.class, l);
	}

	public Level getConsoleLevel()
	{
		return m_level;
	}

	/**
	 * Shows the message when its level is at least the console level.
	 */
	public void writeMessage(Level level, String message, String source, ImageIcon icon)
	{
		if (level.intValue() < m_level.intValue())
			return;
		// The line is built here, so its time stamp is the time of the call, not of the append. A
		// null source leaves out the "source: " part.
		final String line = DateFormat.getDateTimeInstance().format(new Date()) + " [" + level.toString() + "] "
			+ (source != null ? source + ": " : "") + message + "\n";
		// Any thread may call writeMessage, but the text area itself is changed only on the event
		// dispatch thread.
		SwingUtilities.invokeLater(() -> m_text.append(line));
	}

	public String getText()
	{
		return m_text.getText();
	}

	public void clear()
	{
		m_text.setText("");
	}

	/**
	 * Lets the user choose the console level.
	 */
	public void showOptionsDialog()
	{
		Object choice = JOptionPane.showInputDialog(this, null, null, JOptionPane.PLAIN_MESSAGE, null, LEVELS, m_level);
		// showInputDialog returns null on Cancel, which this check skips, so the level stays as it
		// was.
		if (choice instanceof Level)
			setConsoleLevel((Level) choice);
	}

	public void setConsoleLevel(Level level)
	{
		m_level = level;
		VWConsoleEvent evt = new VWConsoleEvent(this, level.intValue(), isVisible());
		Object[] listeners = m_listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			((VWConsoleListener) listeners[i + 1]).consoleLevelChanged(evt);
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// If the JPanel constructor calls setVisible, this runs before the field initialisers,
		// while m_listeners is still null, so firing is skipped.
		if (m_listeners == null)
			return;
		VWConsoleEvent evt = new VWConsoleEvent(this, m_level.intValue(), visible);
		Object[] listeners = m_listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			((VWConsoleListener) listeners[i + 1]).consoleVisibilityChanged(evt);
	}
}
