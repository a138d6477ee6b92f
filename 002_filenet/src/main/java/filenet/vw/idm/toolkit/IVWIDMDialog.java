/*
 * Declares a library item dialog: setters for its title, file name and button, showDialog over a
 * parent container, and getters of the selected item and mode.
 */
package filenet.vw.idm.toolkit;

import filenet.vw.api.VWException;

import java.awt.Container;

/**
 * A dialog that browses, opens or adds library items.
 */
public interface IVWIDMDialog
{
	public int getMode();

	public IVWIDMItem getSelectedItem();

	public void setTitle(String title);

	public void setButtonText(String buttonText);

	public void setButtonMnemonic(String buttonMnemonic);

	public void setButtonTooltip(String buttonToolTip);

	public void setFilename(String fileName) throws VWException;

	public int showDialog(Container parent) throws VWException;
}
