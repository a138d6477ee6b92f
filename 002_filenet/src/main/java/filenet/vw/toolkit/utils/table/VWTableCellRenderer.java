package filenet.vw.toolkit.utils.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell's value as text; a cell that cannot be edited is shown in the disabled text
 * colour. The text is also the cell's tool tip.
 */
public class VWTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Selected cells keep the selection colour from super. Others get the inactive colour or
		// the table's colour back, since the reused component would otherwise carry the last
		// colour on.
		if (!isSelected && table != null && row >= 0 && column >= 0 && !table.isCellEditable(row, column))
			setForeground(UIManager.getColor("textInactiveText")); //$NON-NLS-1$
		else if (!isSelected && table != null)
			setForeground(table.getForeground());
		String text = getText();
		setToolTipText(text == null || text.length() == 0 ? null : text);
		return this;
	}
}
