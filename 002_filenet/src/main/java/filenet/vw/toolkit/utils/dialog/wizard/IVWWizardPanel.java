package filenet.vw.toolkit.utils.dialog.wizard;

/**
 * Marks a panel that is a page of a wizard dialog.
 */
public interface IVWWizardPanel
{
}
