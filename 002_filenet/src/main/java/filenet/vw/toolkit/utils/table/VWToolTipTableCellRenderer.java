package filenet.vw.toolkit.utils.table;

import filenet.vw.toolkit.utils.VWStringUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell's value as text, with the whole text, wrapped, as its tool tip (the cell may be
 * too narrow for it).
 */
public class VWToolTipTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The base call sets the text, colours and focus border first; only the tool tip is set
		// after it.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = (value == null) ? null : value.toString();
		// A null or empty value clears the tool tip, because this one component draws every cell
		// and would otherwise keep the tip of the cell drawn before.
		setToolTipText(text == null || text.length() == 0 ? null : VWStringUtils.formatToolTip(text, 0));
		return this;
	}
}
