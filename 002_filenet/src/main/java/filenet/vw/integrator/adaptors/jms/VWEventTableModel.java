package filenet.vw.integrator.adaptors.jms;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

/**
 * The events of the JMS adaptor configuration: one row per event (name, description) and a last,
 * blank row in which a name typed adds a new event.
 */
public class VWEventTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private final List<VWEventItem> m_items = new ArrayList<VWEventItem>();
	private boolean m_modified = false;

	public VWEventTableModel(JDialog parent)
	{
	}

	public int getRowCount()
	{
		// One more than the events, for the blank row that adds an event.
		return m_items.size() + 1;
	}

	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName(int column)
	{
		return column == 0 ? "Name" : "Description";
	}

	public boolean isCellEditable(int row, int column)
	{
		// Only names are edited in the table; descriptions change through setValueAt with column
		// 1.
		return column == 0;
	}

	/** The event of the row (null for the blank row). */
	public Object getRowItemAt(int row)
	{
		return (row >= 0 && row < m_items.size()) ? m_items.get(row) : null;
	}

	public Object getValueAt(int row, int column)
	{
		VWEventItem item = (VWEventItem) getRowItemAt(row);
		if (item == null)
			return "";
		return column == 0 ? item.getName() : item.getDescription();
	}

	/**
	 * Sets the name (column 0) or description (column 1) of the row's event; a name in the blank
	 * row adds an event.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		String text = value == null ? "" : value.toString();
		VWEventItem item = (VWEventItem) getRowItemAt(row);
		if (item == null)
		{
			// Only a non-blank name typed in the blank row adds an event; anything else typed
			// there is ignored.
			if (column != 0 || text.trim().length() == 0 || row != m_items.size())
				return;
			m_items.add(new VWEventItem(text.trim(), ""));
			m_modified = true;
			// A new blank row appears below, and the old blank row now shows the added event.
			fireTableRowsInserted(row + 1, row + 1);
			fireTableRowsUpdated(row, row);
			return;
		}
		if (column == 0)
			item.setName(text.trim());
		else
			item.setDescription(text);
		m_modified = true;
		fireTableCellUpdated(row, column);
	}

	/** Appends a copy of the row's event. */
	public void copyItem(int row)
	{
		VWEventItem item = (VWEventItem) getRowItemAt(row);
		if (item == null)
			return;
		// The copy's name gets "_" and the new count: copying "Order" among 3 events gives
		// "Order_4". Names are not checked for duplicates.
		m_items.add(item.copy(item.getName() + "_" + (m_items.size() + 1)));
		m_modified = true;
		// The copy goes at the end, not beside its source.
		fireTableRowsInserted(m_items.size() - 1, m_items.size() - 1);
	}

	public void deleteItem(int row)
	{
		// The blank row and rows out of range are ignored.
		if (getRowItemAt(row) == null)
			return;
		m_items.remove(row);
		m_modified = true;
		fireTableRowsDeleted(row, row);
	}

	public VWEventItem[] getEventItems()
	{
		return m_items.toArray(new VWEventItem[m_items.size()]);
	}

	public boolean isModified()
	{
		return m_modified;
	}
}
