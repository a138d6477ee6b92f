package filenet.vw.toolkit.utils.table;

/**
 * An item that VWQubbleSort orders by its name.
 */
public interface IVWSortItem
{
	/**
	 * The name may be null; the items here return null when they hold no participant.
	 */
	public String getName();
}
