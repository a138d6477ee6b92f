package filenet.vw.toolkit.admin.property.integrator;

import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWModeType;
import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.toolkit.admin.resources.VWResource;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

/**
 * The operations of a component queue, one row each (name, description). Imported operations
 * and deletions go straight to the queue definition.
 * <p>
 * An operation descriptor, as the configuration modules give them, is the operation's name
 * followed by its parameters in parentheses, each a field type name (VWFieldType, "[]" for an
 * array) and the parameter name: <code>sendMail(string to, string[] cc, int priority)</code>.
 */
public class VWOperationTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { VWResource.ColumnName, VWResource.Description };

	private VWQueueDefinition m_queueDefinition = null;
	private VWOperationDefinition[] m_operations = new VWOperationDefinition[0];
	private boolean m_bModified = false;

	public VWOperationTableModel(JDialog parentDialog, Object queueDefinition)
	{
		initialize(queueDefinition);
	}

	/**
	 * Shows the operations of the queue definition (null: none).
	 */
	public void initialize(Object queueDefinition)
	{
		// Anything that is not a VWQueueDefinition shows no operations.
		m_queueDefinition = (queueDefinition instanceof VWQueueDefinition) ? (VWQueueDefinition) queueDefinition : null;
		reload();
		// Cleared after reload, so showing a new definition starts unmodified.
		m_bModified = false;
		fireTableDataChanged();
	}

	/**
	 * Adds the operation the descriptor describes to the queue definition.
	 */
	public void addItem(String descriptor)
	{
		int open = descriptor.indexOf('(');
		int close = descriptor.lastIndexOf(')');
		// Needs a name before '(' (open of 0 or -1 fails) and a ')' after it; lastIndexOf takes
		// the last ')'.
		if (open <= 0 || close < open)
			throw new VWException("vw.toolkit.admin.property.integrator.BadOperationDescriptor", "{0} is no operation descriptor.", descriptor);

		// The operation exists before its parameters are read, hence the removal in the catch.
		VWOperationDefinition operation = m_queueDefinition.createOperationDefinition(descriptor.substring(0, open).trim(), null);
		try
		{
			// For sendMail(string to, string[] cc, int priority) the name is sendMail and the
			// parameters are "string to", "string[] cc" and "int priority".
			String parameters = descriptor.substring(open + 1, close).trim();
			if (parameters.length() > 0)
			{
				for (String parameter : parameters.split(","))
				{
					String[] parts = parameter.trim().split("\\s+");
					// Exactly a type and a name, split on whitespace.
					if (parts.length != 2)
						throw new VWException("vw.toolkit.admin.property.integrator.BadOperationDescriptor", "{0} is no operation descriptor.", descriptor);
					boolean bArray = parts[0].endsWith("[]");
					// string[] gives type string and an array parameter.
					String typeName = bArray ? parts[0].substring(0, parts[0].length() - 2) : parts[0];
					int type = VWFieldType.stringToType(typeName);
					// stringToType gives 0 for a name it does not know.
					if (type == 0)
						throw new VWException("vw.toolkit.admin.property.integrator.UnknownParameterType", "{0} is no field type.", typeName);
					operation.createParameterDefinition(parts[1], VWModeType.MODE_TYPE_IN, type, bArray);
				}
			}
		}
		catch (RuntimeException ex)
		{
			// a descriptor that cannot be read leaves no half-made operation behind
			m_queueDefinition.deleteOperationDefinition(operation.getName());
			// VWException is thrown here without a throws clause, so it is unchecked and the catch
			// above covers this method's own errors too.
			throw ex;
		}

		// Reloaded first so the row count includes the new operation.
		reload();
		m_bModified = true;
		fireTableRowsInserted(m_operations.length - 1, m_operations.length - 1);
	}

	public void deleteItem(int nRow)
	{
		if (nRow < 0 || nRow >= m_operations.length)
			return;
		m_queueDefinition.deleteOperationDefinition(m_operations[nRow].getName());
		reload();
		m_bModified = true;
		fireTableRowsDeleted(nRow, nRow);
	}

	/**
	 * The operation (a VWOperationDefinition) of the row, or null.
	 */
	public Object getRowItemAt(int nRow)
	{
		return (nRow < 0 || nRow >= m_operations.length) ? null : m_operations[nRow];
	}

	public int getRowCount()
	{
		return m_operations.length;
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

	/**
	 * Only the description can be changed.
	 */
	public boolean isCellEditable(int nRow, int column)
	{
		return column == 1;
	}

	public Object getValueAt(int nRow, int column)
	{
		if (nRow < 0 || nRow >= m_operations.length)
			return null;
		return (column == 0) ? m_operations[nRow].getName() : m_operations[nRow].getDescription();
	}

	public void setValueAt(Object value, int nRow, int column)
	{
		if (column != 1 || nRow < 0 || nRow >= m_operations.length)
			return;
		m_operations[nRow].setDescription((String) value);
		m_bModified = true;
		fireTableCellUpdated(nRow, column);
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void releaseResources()
	{
		m_queueDefinition = null;
		m_operations = new VWOperationDefinition[0];
	}

	private void reload()
	{
		m_operations = (m_queueDefinition == null) ? new VWOperationDefinition[0] : m_queueDefinition.getOperationDefinitions();
	}
}
