package filenet.vw.toolkit.utils.ws;

/**
 * Marks a page of the business entry screens (names, descriptions) that edits a
 * VWUDDIBusinessItem and saves into it on update.
 */
public interface IVWUDDIPanelOperation
{
}
