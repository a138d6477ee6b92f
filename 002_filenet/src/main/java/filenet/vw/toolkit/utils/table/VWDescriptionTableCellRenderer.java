package filenet.vw.toolkit.utils.table;

import filenet.vw.toolkit.utils.VWStringUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a description cell on one line (line breaks as blanks), the whole text wrapped as its
 * tool tip.
 */
public class VWDescriptionTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		String text = (value == null) ? "" : value.toString(); //$NON-NLS-1$
		// Both break characters become blanks, so "a\r\nb" shows as "a  b" with two blanks.
		super.getTableCellRendererComponent(table, text.replace('\n', ' ').replace('\r', ' '), isSelected, hasFocus, row, column);
		// The tool tip keeps the original line breaks. An empty text gets no tool tip.
		setToolTipText(text.length() == 0 ? null : VWStringUtils.formatToolTip(text, 0));
		return this;
	}
}
