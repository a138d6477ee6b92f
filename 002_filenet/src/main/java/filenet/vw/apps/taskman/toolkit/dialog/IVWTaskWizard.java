package filenet.vw.apps.taskman.toolkit.dialog;

/**
 * A wizard of the task manager: its panels and the state of its buttons (BUTTON_BACK,
 * BUTTON_NEXT, BUTTON_FINISH, BUTTON_CANCEL, BUTTON_HELP).
 */
public interface IVWTaskWizard
{
	void addWizardPanel(IVWTaskWizardPanel panel);

	void setWizardSummaryPanel(IVWTaskWizardPanel panel);

	void updateButtonState();

	void setConfirmOnCancel(boolean confirm);

	/**
	 * button is one of the BUTTON_* ids.
	 */
	void setButtonVisible(int button, boolean visible);

	void setButtonText(int button, String text);
}
