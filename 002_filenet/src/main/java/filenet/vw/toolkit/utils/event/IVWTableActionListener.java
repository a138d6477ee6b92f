package filenet.vw.toolkit.utils.event;

import java.util.EventListener;

/**
 * Told of an action on the rows of a table (the event's ID says which).
 */
public interface IVWTableActionListener extends EventListener
{
	/**
	 * Called once for each action; the event's ID says which action it was.
	 */
	public void tableActionPerformed(VWTableActionEvent event);
}
