package filenet.vw.apps.taskman.toolkit.dialog;

/**
 * A wizard page that also decides whether the wizard's buttons may be enabled.
 */
public interface IVWTaskWizardControl extends IVWTaskWizardPanel
{
	/**
	 * @param button a VWTaskWizardMainPanel.BUTTON_* id
	 */
	boolean allowButtonToBeEnabled(int button);
}
