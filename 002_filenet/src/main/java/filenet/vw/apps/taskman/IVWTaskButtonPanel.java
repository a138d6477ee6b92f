package filenet.vw.apps.taskman;

import java.awt.event.ActionListener;

/**
 * A button panel under a task's properties: its buttons are enabled while there are changes.
 */
public interface IVWTaskButtonPanel
{
	/**
	 * Enables the buttons because there are unsaved changes. clearDirty disables them again.
	 */
	void setDirty();

	void clearDirty();

	void addActionListener(ActionListener al);
}
