package filenet.vw.toolkit.utils.uicontrols.border;

import java.util.EventListener;

/**
 * Told when a button of a VWToolbarBorder is pressed.
 */
public interface IVWToolbarBorderActionListener extends EventListener
{
	/**
	 * @param event its source is the toolbar border, its ID the value of the button pressed
	 */
	public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event);
}
