package filenet.vw.toolkit.utils.query;

import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a definition of a queue, in a table cell or a list, by the text and tool tip a subclass
 * gives for it; an empty cell shows "none" and any other value its own text.
 */
abstract class VWNamedObjectRenderer extends DefaultTableCellRenderer implements ListCellRenderer<Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * List cells get their own renderer, so the state this table renderer holds is not mixed into
	 * a list.
	 */
	private final DefaultListCellRenderer m_listRenderer = new DefaultListCellRenderer();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, textOf(value), isSelected, hasFocus, row, column);
		// The tool tip is set on every call, because one component is reused for every cell. A
		// null clears the previous cell's tip.
		setToolTipText(toolTipOf(value));
		return this;
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		m_listRenderer.getListCellRendererComponent(list, textOf(value), index, isSelected, cellHasFocus);
		m_listRenderer.setToolTipText(toolTipOf(value));
		return m_listRenderer;
	}

	private String textOf(Object value)
	{
		// Null is handled here, so nameOf in the subclasses never receives it.
		if (value == null)
			return VWResource.s_none;
		return nameOf(value);
	}

	/**
	 * The name of a definition this renderer shows, the text of any other value (not null).
	 */
	protected abstract String nameOf(Object value);

	/**
	 * The tool tip of a value, or null.
	 */
	protected abstract String toolTipOf(Object value);
}
