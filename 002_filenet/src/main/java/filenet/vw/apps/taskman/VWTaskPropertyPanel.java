package filenet.vw.apps.taskman;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * The property panel of a task: Apply (VWTaskActionCommand.APPLY) stores the edited values,
 * Reset shows the stored ones again; each tells the listeners.
 */
public abstract class VWTaskPropertyPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private final EventListenerList m_listeners = new EventListenerList();

	/** Shows the stored values. */
	public abstract void refresh();

	/** Stores the edited values. */
	protected abstract void apply() throws Exception;

	public void addVWTaskPropertyChangedListener(VWTaskPropertyChangedListener l)
	{
		m_listeners.add(VWTaskPropertyChangedListener.class, l);
	}

	/** Subclasses call this when the user edits a value. */
	protected void fireChanged()
	{
		fire(VWTaskPropertyChangedEvent.CHANGED);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Any other action command is ignored.
			if (VWTaskActionCommand.APPLY.equals(e.getActionCommand()))
			{
				// APPLIED is fired only after apply() returns. If it throws, no event is sent and
				// the error is shown instead.
				apply();
				fire(VWTaskPropertyChangedEvent.APPLIED);
			}
			else if (VWTaskActionCommand.RESET.equals(e.getActionCommand()))
			{
				refresh();
				fire(VWTaskPropertyChangedEvent.RESET);
			}
		}
		catch (Exception ex)
		{
			VWTaskCore.getInstance().displayError(ex);
		}
	}

	private void fire(int type)
	{
		VWTaskPropertyChangedEvent evt = new VWTaskPropertyChangedEvent(this, type);
		Object[] listeners = m_listeners.getListenerList();
		// EventListenerList holds (class, listener) pairs, so the listener is at odd indexes.
		// Walking backwards tells the last added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			((VWTaskPropertyChangedListener) listeners[i + 1]).taskPropertyChanged(evt);
	}
}
