package filenet.vw.toolkit.utils.table;

import java.awt.Component;
import java.util.StringTokenizer;
import java.util.Vector;

import filenet.vw.toolkit.utils.resources.VWResource;

/**
 * Edits a cell that holds a list of field names (a String[], or a text): in place as a
 * comma separated text, or one name a line in a dialog opened by the cell's "..." button.
 * A cell that held a String[] gets a String[] back; blanks around names are dropped.
 */
public class VWFieldsCellEditor extends VWTextDialogCellEditor
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param parent    the container over which the dialog opens
	 * @param bReadOnly true: the names can be seen but not changed
	 */
	public VWFieldsCellEditor(Object parent, boolean bReadOnly)
	{
		// A parent that is not a Component gives no owner. The dialog then opens over the window
		// of the table first edited.
		super(parent instanceof Component ? (Component)parent : null, VWResource.s_fields, null, bReadOnly);
	}

	protected String toText(Object value)
	{
		return VWFieldsCellRenderer.toText(value);
	}

	protected Object fromText(String text, Object originalValue)
	{
		// A text cell stays text; only a cell that held an array is split.
		if (!(originalValue instanceof Object[]))
			return text;
		Vector<String> names = new Vector<String>();
		// The text is split at commas and line breaks, and empty names are dropped. For example, "
		// A, ,B\n" gives {"A", "B"}.
		StringTokenizer tok = new StringTokenizer(text == null ? "" : text, ",\n"); //$NON-NLS-1$ //$NON-NLS-2$
		while (tok.hasMoreTokens())
		{
			String name = tok.nextToken().trim();
			if (name.length() > 0)
				names.addElement(name);
		}
		return names.toArray(new String[names.size()]);
	}

	protected String editInDialog(String text)
	{
		// Commas become lines for the dialog, and lines become ", " again afterwards. A cancelled
		// dialog stays null.
		String lines = super.editInDialog(text == null ? null : text.replaceAll("\\s*,\\s*", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
		return (lines == null) ? null : lines.trim().replaceAll("\\s*\n\\s*", ", "); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
