package filenet.vw.idm.panagon;

/**
 * How the chooser shows a library item: its name, and whether it opens into its contents.
 */
public class VWIDMItemView
{
	/** The label of the item, or its id when it has none. */
	public static String getName(IDMItem item)
	{
		// A null item shows as empty text.
		if (item == null)
			return "";
		String label = item.getLabel();
		// When the label is null, the id is shown instead.
		return label != null ? label : item.getId();
	}

	/** Whether the chooser opens the item (the neighborhood, libraries and folders). */
	public static boolean isTraversable(IDMItem item)
	{
		// Null is never opened.
		return item != null && item.isDirectory();
	}
}
