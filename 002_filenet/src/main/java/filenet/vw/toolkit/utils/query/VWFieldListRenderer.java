package filenet.vw.toolkit.utils.query;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an exposed field of a queue, in a table cell or a list, by its name (its authored name
 * as the tool tip where it differs); an empty cell shows "none".
 */
public class VWFieldListRenderer extends DefaultTableCellRenderer implements ListCellRenderer<Object>
{
	private static final long serialVersionUID = 1L;

	private final javax.swing.DefaultListCellRenderer m_listRenderer = new javax.swing.DefaultListCellRenderer();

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

	static String textOf(Object value)
	{
		if (value == null)
			return VWResource.s_none;
		if (value instanceof VWExposedFieldDefinition)
			return ((VWExposedFieldDefinition)value).getName();
		return value.toString();
	}

	private static String toolTipOf(Object value)
	{
		if (!(value instanceof VWExposedFieldDefinition))
			return null;
		VWExposedFieldDefinition field = (VWExposedFieldDefinition)value;
		String authored = field.getAuthoredName();
		return (authored == null || authored.equals(field.getName())) ? null : authored;
	}
}
