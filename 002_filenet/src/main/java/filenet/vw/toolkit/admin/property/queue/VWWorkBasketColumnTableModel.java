/*
 * Reads the column definitions from the work basket definition on every call, so rows always
 * follow the basket's current order. The queue definition is used only to find the index shown in
 * column 3. Each setter fires a full redraw, and adds, deletes and moves change the basket before
 * they fire their row event. Every change sets the modified flag, which only resetModifiedFlag
 * clears.
 */
package filenet.vw.toolkit.admin.property.queue;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;

import javax.swing.table.AbstractTableModel;

/**
 * The columns of a work basket, one row each: 0 the field shown, 1 its prompt (the column
 * title), 2 whether the user can sort by it, 3 the queue index that holds the field (read only).
 * Every edit goes straight into the work basket definition; moving a column re-creates the
 * basket's columns in the new order.
 */
class VWWorkBasketColumnTableModel extends AbstractTableModel
{
	private static final String[] COLUMNS = { VWResource.ColumnField, VWResource.ColumnPrompt,
		VWResource.ColumnSortable, VWResource.ColumnIndex };

	private VWSessionInfo			m_sessionInfo = null;
	private VWQueueDefinition		m_queueDef = null;
	private VWWorkBasketDefinition	m_workBasketDef = null;
	private boolean					m_bModified = false;

	public VWWorkBasketColumnTableModel(VWSessionInfo sessionInfo)
	{
		m_sessionInfo = sessionInfo;
	}

	public void setQueueDefinition(VWQueueDefinition queueDef)
	{
		m_queueDef = queueDef;
		fireTableDataChanged();
	}

	public void setWorkBasketDefinition(VWWorkBasketDefinition workBasketDef)
	{
		m_workBasketDef = workBasketDef;
		fireTableDataChanged();
	}

	/**
	 * With no work basket set this returns an empty array, so the row count is zero and no row
	 * getter is reached.
	 */
	private VWWorkBasketColumnDefinition[] columns()
	{
		return (m_workBasketDef == null) ? new VWWorkBasketColumnDefinition[0] : m_workBasketDef.getWorkBasketColumnDefinitions();
	}

	public int getRowCount()
	{
		return columns().length;
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	public Class getColumnClass(int column)
	{
		// Column 2 is Boolean so the table shows it as a check box. The field and index columns
		// are Object and are shown through their toString.
		return (column == 2) ? Boolean.class : (column == 1) ? String.class : Object.class;
	}

	public Object getValueAt(int row, int column)
	{
		// The row must be in range; no check is made, so a bad row throws
		// ArrayIndexOutOfBoundsException.
		VWWorkBasketColumnDefinition def = columns()[row];
		switch (column)
		{
			case 0:		return def.getColumn();
			case 1:		return def.getPrompt();
			case 2:		return Boolean.valueOf(def.isSortable());
			// The index is looked up by the column definition's name, while column 0 shows the
			// object from getColumn.
			default:	return indexOf(def.getName());
		}
	}

	/**
	 * @return the first index of the queue over the field, or the "none" entry.
	 */
	private Object indexOf(String fieldName)
	{
		try
		{
			// With no queue definition set, or when reading the indexes fails (logged), the result
			// is the "none" entry.
			VWIndexDefinition[] indexes = (m_queueDef == null) ? null : m_queueDef.getIndexes();
			for (int i = 0; indexes != null && i < indexes.length; i++)
			{
				String[] names = indexes[i].getFieldNames();
				for (int j = 0; names != null && j < names.length; j++)
				{
					// Indexes are searched in the order the queue returns them, and the first one
					// naming the field wins.
					if (fieldName.equals(names[j]))
						return indexes[i];
				}
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
		return VWResource.s_none;
	}

	public boolean isCellEditable(int row, int column)
	{
		// The field and index columns are read only.
		return column == 1 || column == 2;
	}

	public void setValueAt(Object value, int row, int column)
	{
		VWWorkBasketColumnDefinition def = columns()[row];
		if (column == 1)
			def.setPrompt((value == null) ? null : value.toString());
		else if (column == 2)
			def.setSortable(Boolean.TRUE.equals(value));
		else
			return;
		m_bModified = true;
		fireTableCellUpdated(row, column);
	}

	/**
	 * Adds a column for the field, titled with the field's name; a field already shown is not
	 * added again.
	 */
	public void addNewWorkBasketColumn(VWExposedFieldDefinition field)
	{
		// Duplicates are found by the field's name. A call with no basket set or with a null field
		// does nothing.
		if (m_workBasketDef == null || field == null || m_workBasketDef.getWorkBasketColumnDefinition(field.getName()) != null)
			return;
		// The field's name is both the column's name and its prompt, and the new column starts
		// sortable.
		m_workBasketDef.createWorkBasketColumnDefinition(field.getName(), field.getName(), true);
		m_bModified = true;
		// The new column is taken to be the last row of the basket.
		int row = getRowCount() - 1;
		fireTableRowsInserted(row, row);
	}

	public void deleteWorkBasketColumnAtIndex(int row)
	{
		VWWorkBasketColumnDefinition[] columns = columns();
		if (row < 0 || row >= columns.length)
			return;
		m_workBasketDef.deleteWorkBasketColumnDefinition(columns[row].getName());
		m_bModified = true;
		fireTableRowsDeleted(row, row);
	}

	public void moveWorkBasketColumnUp(int row)
	{
		// Moving row 0 up gives first = -1, and moving the last row down gives second = length;
		// swap ignores both.
		swap(row - 1, row);
	}

	public void moveWorkBasketColumnDown(int row)
	{
		swap(row, row + 1);
	}

	private void swap(int first, int second)
	{
		VWWorkBasketColumnDefinition[] columns = columns();
		if (first < 0 || second >= columns.length)
			return;
		// The swap is only in the local array. It reaches the basket because all columns are
		// deleted and then all are created again in array order, each with its prompt and sortable
		// flag. For example, rows A, B, C after moveWorkBasketColumnDown(0) become B, A, C.
		VWWorkBasketColumnDefinition moved = columns[first];
		columns[first] = columns[second];
		columns[second] = moved;
		for (int i = 0; i < columns.length; i++)
			m_workBasketDef.deleteWorkBasketColumnDefinition(columns[i].getName());
		for (int i = 0; i < columns.length; i++)
			m_workBasketDef.createWorkBasketColumnDefinition(columns[i].getName(), columns[i].getPrompt(), columns[i].isSortable());
		m_bModified = true;
		// Only the two swapped rows are redrawn.
		fireTableRowsUpdated(first, second);
	}

	/**
	 * @return the fields the basket shows.
	 */
	public VWExposedFieldDefinition[] getSelectedFields()
	{
		VWWorkBasketColumnDefinition[] columns = columns();
		// There is one entry per column, in row order.
		VWExposedFieldDefinition[] fields = new VWExposedFieldDefinition[columns.length];
		for (int i = 0; i < columns.length; i++)
			fields[i] = columns[i].getColumn();
		return fields;
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void resetModifiedFlag()
	{
		m_bModified = false;
	}

	public void releaseResources()
	{
		// After release the row count is zero until a basket is set again.
		m_workBasketDef = null;
		m_queueDef = null;
		m_sessionInfo = null;
	}
}
