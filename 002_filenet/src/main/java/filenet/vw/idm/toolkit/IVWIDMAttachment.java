package filenet.vw.idm.toolkit;

/**
 * A library item given as a workflow attachment (for example one opened through a web page).
 */
public interface IVWIDMAttachment
{
}
