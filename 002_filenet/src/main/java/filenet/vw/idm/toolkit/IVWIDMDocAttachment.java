package filenet.vw.idm.toolkit;

/**
 * A document given as a workflow attachment.
 */
public interface IVWIDMDocAttachment extends IVWIDMAttachment
{
}
