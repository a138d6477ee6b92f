package filenet.vw.toolkit.utils.query;

import filenet.vw.api.VWIndexDefinition;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an index of a queue, in a table cell or a list, by its name (its fields as the tool
 * tip); an empty cell shows "none".
 */
public class VWIndexListRenderer extends DefaultTableCellRenderer implements ListCellRenderer<Object>
{
	private static final long serialVersionUID = 1L;

	private final DefaultListCellRenderer m_listRenderer = new DefaultListCellRenderer();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, textOf(value), isSelected, hasFocus, row, column);
		setToolTipText(toolTipOf(value));
		return this;
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		m_listRenderer.getListCellRendererComponent(list, textOf(value), index, isSelected, cellHasFocus);
		m_listRenderer.setToolTipText(toolTipOf(value));
		return m_listRenderer;
	}

	private static String textOf(Object value)
	{
		if (value == null)
			return VWResource.s_none;
		if (value instanceof VWIndexDefinition)
			return ((VWIndexDefinition)value).getName();
		return value.toString();
	}

	private static String toolTipOf(Object value)
	{
		if (!(value instanceof VWIndexDefinition))
			return null;
		String[] fields = ((VWIndexDefinition)value).getFieldNames();
		return (fields == null || fields.length == 0) ? null : String.join(", ", fields); //$NON-NLS-1$
	}
}
