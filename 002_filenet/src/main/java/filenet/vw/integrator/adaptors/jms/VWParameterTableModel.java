package filenet.vw.integrator.adaptors.jms;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

/**
 * The parameters of the selected event: one row per parameter (name, type) and a last, blank row
 * in which a name typed adds a parameter.
 */
public class VWParameterTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** The types a parameter can have. */
	public static final String[] TYPES = { "String", "Integer", "Float", "Boolean", "Time" };

	private List<String[]> m_parameters = new ArrayList<String[]>();
	private boolean m_modified = false;

	public VWParameterTableModel(JDialog parent)
	{
	}

	/**
	 * Shows the parameters of the event (a VWEventItem; null: none).
	 */
	public void refresh(Object eventItem)
	{
		// Holds the event's own list, so edits go straight into the VWEventItem; otherwise a fresh
		// empty list tied to no event.
		m_parameters = (eventItem instanceof VWEventItem) ? ((VWEventItem) eventItem).getParameters() : new ArrayList<String[]>();
		fireTableDataChanged();
	}

	/** The editor of the type column. */
	public JComboBox getParameterTypeComboBox()
	{
		return new JComboBox(TYPES);
	}

	public int getRowCount()
	{
		return m_parameters.size() + 1;
	}

	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName(int column)
	{
		return column == 0 ? "Name" : "Type";
	}

	public boolean isCellEditable(int row, int column)
	{
		// The type is editable only for existing parameters; the blank row takes only a name.
		return column == 0 || row < m_parameters.size();
	}

	public Object getValueAt(int row, int column)
	{
		if (row < 0 || row >= m_parameters.size())
			return "";
		return m_parameters.get(row)[column];
	}

	/**
	 * Sets the name or type of the row's parameter; a name in the blank row adds a String
	 * parameter.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		// Names and types are both trimmed.
		String text = value == null ? "" : value.toString().trim();
		if (row == m_parameters.size())
		{
			if (column != 0 || text.length() == 0)
				return;
			// New parameters start with the first type, "String".
			m_parameters.add(new String[] { text, TYPES[0] });
			m_modified = true;
			fireTableRowsInserted(row + 1, row + 1);
			fireTableRowsUpdated(row, row);
			return;
		}
		// Negative rows are ignored.
		if (row < 0 || row > m_parameters.size())
			return;
		// The type is stored as given; it is not checked against TYPES.
		m_parameters.get(row)[column] = text;
		m_modified = true;
		fireTableCellUpdated(row, column);
	}

	public void deleteItem(int row)
	{
		if (row < 0 || row >= m_parameters.size())
			return;
		m_parameters.remove(row);
		m_modified = true;
		fireTableRowsDeleted(row, row);
	}

	public boolean isModified()
	{
		return m_modified;
	}
}
