package filenet.vw.toolkit.admin.property.region;

import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the locations of a step processor (a Hashtable by kind of application) as
 * "application: location" pairs separated by semicolons, in the order of the application names;
 * the text is also the tool tip.
 */
public class VWConfigStepProcessorInfoCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		String text = toText(value);
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		// Empty text gives a null tool tip, so no empty tip pops up.
		setToolTipText(text.length() == 0 ? null : text);
		return this;
	}

	static String toText(Object value)
	{
		// Values that are not maps are shown by toString, and null is shown as empty.
		if (!(value instanceof Map))
			return (value == null) ? "" : value.toString(); //$NON-NLS-1$
		StringBuilder buf = new StringBuilder();
		// The TreeMap sorts by key, so {B=y, A=x} shows as "A: x; B: y". The keys must be mutually
		// comparable or the copy throws.
		for (Map.Entry<?, ?> location : new TreeMap<Object, Object>((Map<?, ?>)value).entrySet())
		{
			if (buf.length() > 0)
				buf.append("; "); //$NON-NLS-1$
			buf.append(location.getKey()).append(": ").append(location.getValue()); //$NON-NLS-1$
		}
		return buf.toString();
	}
}
