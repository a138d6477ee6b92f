package filenet.vw.apps.taskman.toolkit.dialog;

/**
 * A page of a task manager wizard (a JPanel).
 */
public interface IVWTaskWizardPanel
{
	/** Shows the page's current values. */
	void refresh();

	/** The instructions shown above the page. */
	String getInstructions();

	/** Whether the wizard passes over this page. */
	boolean skipThisPanel();

	/** Checks the page's values before the wizard moves on. */
	void performValidation() throws Exception;

	/** The help page of the page. */
	Object getHelpPath();
}
