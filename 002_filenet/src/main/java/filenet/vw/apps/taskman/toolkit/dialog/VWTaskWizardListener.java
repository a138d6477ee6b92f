package filenet.vw.apps.taskman.toolkit.dialog;

/**
 * The owner of a wizard's main panel, which does the work when the user presses Finish.
 */
public interface VWTaskWizardListener
{
	/**
	 * Called when Finish is pressed. An exception thrown here reaches the wizard.
	 */
	void handleFinish() throws Exception;
}
