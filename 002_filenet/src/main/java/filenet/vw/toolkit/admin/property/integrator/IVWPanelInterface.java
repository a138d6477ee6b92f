package filenet.vw.toolkit.admin.property.integrator;

import javax.swing.JComponent;

/**
 * A page of the component queue's property dialog: the instructions shown above it, the control
 * that takes the focus first, and a check of its entries before the dialog closes.
 */
public interface IVWPanelInterface
{
	/**
	 * Throws an exception whose message tells the user what is wrong with the entries.
	 */
	void checkForErrors() throws Exception;

	String getInstructions();

	JComponent getInitialFocusComponent();
}
