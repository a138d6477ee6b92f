package filenet.vw.toolkit.utils.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell that holds a list (an array) as its items separated by commas, any other value
 * as its text; the text is also the tool tip.
 */
public class VWFieldsCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		String text = toText(value);
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		setToolTipText(text.length() == 0 ? null : text);
		return this;
	}

	/**
	 * The editor starts from this text too, so an edit begins with what the cell shows.
	 */
	static String toText(Object value)
	{
		if (value == null)
			return ""; //$NON-NLS-1$
		if (!(value instanceof Object[]))
			return value.toString();
		StringBuilder buf = new StringBuilder();
		Object[] items = (Object[])value;
		for (int i = 0; i < items.length; i++)
		{
			// Null items are skipped, so {"A", null, "B"} gives "A, B".
			if (items[i] == null)
				continue;
			if (buf.length() > 0)
				buf.append(", "); //$NON-NLS-1$
			buf.append(items[i].toString());
		}
		return buf.toString();
	}
}
