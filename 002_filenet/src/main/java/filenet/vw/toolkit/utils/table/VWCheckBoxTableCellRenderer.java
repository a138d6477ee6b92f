/*
 * A single check box instance paints every cell it is asked for, so each call resets the checked
 * state, colours and enabled state from that cell alone.
 */
package filenet.vw.toolkit.utils.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box; any other value shows unchecked.
 */
public class VWCheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public VWCheckBoxTableCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
		// Opaque, so the background set per cell fills the whole cell.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setSelected(Boolean.TRUE.equals(value));
		if (table != null)
		{
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			// A row or column of -1 skips the editability check and leaves the box enabled;
			// otherwise a read-only cell shows a disabled box.
			setEnabled(row < 0 || column < 0 || table.isCellEditable(row, column));
		}
		return this;
	}
}
