package filenet.vw.toolkit.admin.property.appspace;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;

import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

/**
 * The attributes of a role, one row each: 0 the name, 1 the data type (String, Integer, Long,
 * Boolean or Double), 2 the value. A last, empty row takes the name of a new attribute. Every
 * edit goes straight into the attribute info of the role; a value that does not fit the data
 * type is not taken.
 */
public class VWRoleAttributesTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { VWResource.ColumnName, VWResource.ColumnType, VWResource.ColumnValue };
	private static final String[] TYPES = { "String", "Integer", "Long", "Boolean", "Double" };

	private VWSessionInfo		m_sessionInfo = null;
	private VWAttributeInfo		m_attributes = null;
	private boolean				m_bModified = false;

	public VWRoleAttributesTableModel(VWSessionInfo sessionInfo)
	{
		m_sessionInfo = sessionInfo;
	}

	public void setSelectedRole(VWRoleDefinition roleDef)
	{
		setAttributeInfo(roleDef == null ? null : roleDef.getAttributeInfo());
	}

	/**
	 * Shows and edits the given attributes; null shows an empty table.
	 */
	protected void setAttributeInfo(VWAttributeInfo attributes)
	{
		m_attributes = attributes;
		fireTableDataChanged();
	}

	/**
	 * Read anew on every call, so rows follow the current order of getAttributeNames after each
	 * add, rename or removal.
	 */
	private String[] names()
	{
		return (m_attributes == null) ? new String[0] : m_attributes.getAttributeNames();
	}

	/**
	 * The attributes plus the empty row for a new one.
	 */
	public int getRowCount()
	{
		// With no attribute info there is no empty row either, so nothing can be added.
		return (m_attributes == null) ? 0 : names().length + 1;
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	public Class<?> getColumnClass(int column)
	{
		return String.class;
	}

	public boolean isCellEditable(int row, int column)
	{
		// the empty row only takes a name
		return row < names().length || column == 0;
	}

	public Object getValueAt(int row, int column)
	{
		String[] names = names();
		if (row < 0 || row >= names.length)
			return null;
		Object value = m_attributes.getFieldValue(names[row]);
		switch (column)
		{
			case 0:
				return names[row];
			case 1:
				// The simple class name is what the type combo box lists and what setValueAt
				// compares and converts by.
				return value.getClass().getSimpleName();
			default:
				return value;
		}
	}

	public void setValueAt(Object aValue, int row, int column)
	{
		String[] names = names();
		// row == names.length is the empty row; anything beyond it is ignored.
		if (m_attributes == null || row < 0 || row > names.length)
			return;
		String text = (aValue == null) ? "" : aValue.toString().trim();
		try
		{
			if (row == names.length)
			{
				// a name in the empty row adds a String attribute
				if (column != 0 || text.length() == 0 || m_attributes.getFieldValue(text) != null)
					return;
				// Starts as an empty String, so the new row shows type String until column 1
				// changes it.
				m_attributes.setFieldValue(text, "");
				m_bModified = true;
				fireTableRowsInserted(row, row);
				return;
			}
			Object value = m_attributes.getFieldValue(names[row]);
			switch (column)
			{
				case 0:
					// A blank name, the same name or one already in use is refused, so a rename
					// never overwrites another attribute.
					if (text.length() == 0 || text.equals(names[row]) || m_attributes.getFieldValue(text) != null)
						return;
					// Setting null removes the old name, as deleteItem does; the value then moves
					// under the new name.
					m_attributes.setFieldValue(names[row], null);
					m_attributes.setFieldValue(text, value);
					break;
				case 1:
					if (text.equals(value.getClass().getSimpleName()))
						return;
					Object converted;
					try
					{
						// Converts the current value's text: Long 42 to Integer gives 42.
						// Boolean.valueOf never throws, so any text other than true becomes false.
						converted = toValue(text, value.toString());
					}
					catch (NumberFormatException ex)
					{
						// Text that does not parse, such as 1.5 to Integer or abc to Long, resets
						// the value to 0 or false.
						converted = toValue(text, "Boolean".equals(text) ? "false" : "0");
					}
					m_attributes.setFieldValue(names[row], converted);
					break;
				default:
					// Parsed with the current type; a NumberFormatException reaches the outer
					// catch and the old value stays.
					Object newValue = toValue(value.getClass().getSimpleName(), text);
					// An unchanged value does not mark the model modified.
					if (newValue.equals(value))
						return;
					m_attributes.setFieldValue(names[row], newValue);
					break;
			}
			m_bModified = true;
			fireTableDataChanged();
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	private static Object toValue(String type, String text)
	{
		if ("Integer".equals(type))
			return Integer.valueOf(text);
		if ("Long".equals(type))
			return Long.valueOf(text);
		if ("Boolean".equals(type))
			return Boolean.valueOf(text);
		if ("Double".equals(type))
			return Double.valueOf(text);
		return text;
	}

	/**
	 * Removes the attribute in the given row; the empty last row and -1 are ignored.
	 */
	public void deleteItem(int row)
	{
		String[] names = names();
		if (row < 0 || row >= names.length)
			return;
		m_attributes.setFieldValue(names[row], null);
		m_bModified = true;
		fireTableRowsDeleted(row, row);
	}

	/**
	 * The data types a value can have, as the editor of column 1.
	 */
	public JComboBox<String> getFieldTypeComboBox()
	{
		// A new combo box per call; its entries match getSimpleName of the value classes, which
		// column 1 compares against.
		return new JComboBox<String>(TYPES);
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void resetModifiedFlag()
	{
		m_bModified = false;
	}

	public void releaseReferences()
	{
		m_attributes = null;
		m_sessionInfo = null;
	}
}
