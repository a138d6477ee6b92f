package filenet.vw.toolkit.utils.mapui;

/**
 * An item of a shown map that can be selected and have the focus (a step, a route, a text
 * annotation).
 */
public interface IVWSelectWorkflowItem
{
}
