package filenet.vw.toolkit.design.visio;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a designer object a Visio master is mapped to, in the mapping table and in the combo box
 * that edits it; an unmapped master shows empty.
 */
@SuppressWarnings("serial")
public class VWItemTypeListCellRenderer extends DefaultListCellRenderer implements TableCellRenderer
{
	private Object[] m_designerObjects = null;
	private JList<Object> m_tableList = new JList<Object>();

	/**
	 * @param mappingLists the designer objects a master can be mapped to (an Object[])
	 */
	public VWItemTypeListCellRenderer(Object mappingLists)
	{
		m_designerObjects = (mappingLists instanceof Object[]) ? (Object[]) mappingLists : new Object[0];
	}

	/**
	 * @return a new combo box listing the designer objects.
	 */
	public JComboBox getDesignerObjectComboBox()
	{
		return new JComboBox<Object>(m_designerObjects);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		m_tableList.setBackground(table.getBackground());
		m_tableList.setForeground(table.getForeground());
		m_tableList.setSelectionBackground(table.getSelectionBackground());
		m_tableList.setSelectionForeground(table.getSelectionForeground());
		return getListCellRendererComponent(m_tableList, (value == null) ? "" : value, row, isSelected, hasFocus);
	}
}
