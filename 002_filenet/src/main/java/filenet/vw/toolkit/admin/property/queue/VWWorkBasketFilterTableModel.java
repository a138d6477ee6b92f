/*
 * Reads the filter definitions from the work basket on every call, so rows follow the basket's
 * current order. setValueAt writes a name, field or operator only when the value changes it.
 * Prompt and tool tip are always written. findFilter keeps names unique on rename and also picks
 * the numbered names of new and copied filters. Every change sets the modified flag, which only
 * resetModifiedFlag clears.
 */
package filenet.vw.toolkit.admin.property.queue;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.api.VWWorkBasketFilterDefinition;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;

import javax.swing.table.AbstractTableModel;

/**
 * The filters of a work basket, one row each: 0 the name, 1 the exposed field searched,
 * 2 the operator (an Integer from 0 to 7), 3 the prompt, 4 the tool tip. Every edit goes
 * straight into the filter definitions of the work basket.
 */
class VWWorkBasketFilterTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { VWResource.ColumnName, VWResource.ColumnField,
		VWResource.ColumnOperator, VWResource.ColumnPrompt, VWResource.ToolTip };

	private VWSessionInfo			m_sessionInfo = null;
	private VWWorkBasketDefinition	m_workBasketDef = null;
	private boolean					m_bModified = false;

	public VWWorkBasketFilterTableModel(VWSessionInfo sessionInfo)
	{
		m_sessionInfo = sessionInfo;
	}

	public void setWorkBasketDefinition(VWWorkBasketDefinition workBasketDef)
	{
		m_workBasketDef = workBasketDef;
		fireTableDataChanged();
	}

	private VWWorkBasketFilterDefinition[] filters()
	{
		return (m_workBasketDef == null) ? new VWWorkBasketFilterDefinition[0] : m_workBasketDef.getWorkBasketFilterDefinitions();
	}

	public int getRowCount()
	{
		return filters().length;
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
		// The field and operator columns are Object, so they are not treated as text.
		return (column == 0 || column == 3) ? String.class : Object.class;
	}

	public boolean isCellEditable(int row, int column)
	{
		// Every cell is editable, the name included.
		return true;
	}

	/**
	 * The filter definition shown in the given row.
	 */
	public Object getRowItemAt(int row)
	{
		// No range check is made; a row out of range throws ArrayIndexOutOfBoundsException.
		return filters()[row];
	}

	public Object getValueAt(int row, int column)
	{
		// The row must be in range, as in getRowItemAt.
		VWWorkBasketFilterDefinition filter = filters()[row];
		switch (column)
		{
			case 0:
				return filter.getName();
			case 1:
				return filter.getSearchField();
			case 2:
				return Integer.valueOf(filter.getOperator());
			case 3:
				return filter.getPrompt();
			default:
				return filter.getToolTip();
		}
	}

	public void setValueAt(Object value, int row, int column)
	{
		VWWorkBasketFilterDefinition filter = filters()[row];
		switch (column)
		{
			case 0:
				String name = (value == null) ? "" : value.toString().trim();
				// The name is trimmed, and it is rejected when blank, unchanged or already used by
				// another filter. Renaming to " Filter1 " while Filter1 exists does nothing.
				if (name.length() == 0 || name.equals(filter.getName()) || findFilter(name) != null)
					return;
				filter.setName(name);
				break;
			case 1:
				// Only an exposed field object is taken, so null cannot clear the field here. The
				// same object is skipped by identity, but an equal yet different object is
				// written.
				if (!(value instanceof VWExposedFieldDefinition) || value == filter.getSearchField())
					return;
				filter.setSearchField((VWExposedFieldDefinition)value);
				break;
			case 2:
				// A value that is not an Integer, or that equals the current operator, is ignored.
				if (!(value instanceof Integer) || ((Integer)value).intValue() == filter.getOperator())
					return;
				filter.setOperator(((Integer)value).intValue());
				break;
			case 3:
				// The prompt and tool tip are written without a change check, so setting the same
				// text still marks the table modified.
				filter.setPrompt((value == null) ? null : value.toString());
				break;
			default:
				filter.setToolTip((value == null) ? null : value.toString());
				break;
		}
		m_bModified = true;
		fireTableCellUpdated(row, column);
	}

	private VWWorkBasketFilterDefinition findFilter(String name)
	{
		for (VWWorkBasketFilterDefinition filter : filters())
		{
			// The match is exact and case sensitive.
			if (filter.getName().equals(name))
				return filter;
		}
		return null;
	}

	/**
	 * A name made of the given base and the first number that no filter uses yet.
	 */
	private String newName(String base)
	{
		// The loop ends because only finitely many names are taken. With Filter1 and Filter3
		// present, newName("Filter") gives Filter2.
		for (int n = 1; ; n++)
		{
			if (findFilter(base + n) == null)
				return base + n;
		}
	}

	/**
	 * Appends a filter that searches no field yet.
	 */
	public void addNewWorkBasketFilter()
	{
		if (m_workBasketDef == null)
			return;
		m_workBasketDef.createWorkBasketFilterDefinition(newName("Filter"));
		m_bModified = true;
		// The new filter is taken to be the last row.
		int row = getRowCount() - 1;
		fireTableRowsInserted(row, row);
	}

	/**
	 * Appends a filter with the field, operator, prompt and tool tip of the filter in the given row.
	 */
	public void copyWorkBasketFilterAtIndex(int row)
	{
		VWWorkBasketFilterDefinition[] filters = filters();
		if (row < 0 || row >= filters.length)
			return;
		// The base is the source's whole name, so copying Filter1 gives Filter11 when that name is
		// free.
		VWWorkBasketFilterDefinition copy = m_workBasketDef.createWorkBasketFilterDefinition(newName(filters[row].getName()));
		copy.setSearchField(filters[row].getSearchField());
		copy.setOperator(filters[row].getOperator());
		copy.setPrompt(filters[row].getPrompt());
		copy.setToolTip(filters[row].getToolTip());
		m_bModified = true;
		int newRow = getRowCount() - 1;
		fireTableRowsInserted(newRow, newRow);
	}

	public void deleteWorkBasketFilterAtIndex(int row)
	{
		VWWorkBasketFilterDefinition[] filters = filters();
		if (row < 0 || row >= filters.length)
			return;
		// The filter is deleted by its definition object, not by its name.
		m_workBasketDef.deleteWorkBasketFilterDefinition(filters[row]);
		m_bModified = true;
		fireTableRowsDeleted(row, row);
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
		// After release the table shows no rows until a basket is set again.
		m_workBasketDef = null;
		m_sessionInfo = null;
	}
}
