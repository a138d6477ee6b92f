/*
 * Keeps the parameter definitions of one operation in an array that refresh replaces and that
 * every getter and setter indexes by row. A description edited in column 2 is passed to the
 * definition in that row and sets the modified flag, which nothing in this class clears.
 */
package filenet.vw.toolkit.admin.property.integrator;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWParameterDefinition;
import filenet.vw.toolkit.admin.resources.VWResource;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

/**
 * The parameters of the selected operation, one row each (name, type, description). Name and
 * type come from the component; only the description can be changed.
 */
public class VWParameterTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { VWResource.ColumnName, VWResource.ColumnType, VWResource.Description };

	private VWParameterDefinition[] m_parameters = new VWParameterDefinition[0];
	private boolean m_bModified = false;

	public VWParameterTableModel(JDialog parentDialog)
	{
	}

	/**
	 * Shows the parameters of the operation (a VWOperationDefinition; null: none).
	 */
	public void refresh(Object operation)
	{
		// Any argument that is not a VWOperationDefinition, null included, leaves the table with
		// no rows; the full redraw follows in either case.
		m_parameters = (operation instanceof VWOperationDefinition) ? ((VWOperationDefinition) operation)
				.getParameterDefinitions() : new VWParameterDefinition[0];
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return m_parameters.length;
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

	public boolean isCellEditable(int nRow, int column)
	{
		return column == 2;
	}

	public Object getValueAt(int nRow, int column)
	{
		if (nRow < 0 || nRow >= m_parameters.length)
			return null;
		VWParameterDefinition parameter = m_parameters[nRow];
		switch (column)
		{
		case 0:
			return parameter.getName();
		case 1:
			// An array parameter gets "[]" after the localized type name, the same suffix an
			// operation descriptor uses, so an array of strings shows as the localized string name
			// followed by "[]".
			return VWFieldType.getLocalizedString(parameter.getDataType()) + (parameter.getIsArray() ? "[]" : "");
		default:
			return parameter.getDescription();
		}
	}

	public void setValueAt(Object value, int nRow, int column)
	{
		// Rows out of range and every column but the description are ignored, which matches
		// isCellEditable.
		if (column != 2 || nRow < 0 || nRow >= m_parameters.length)
			return;
		// The cast needs a String or null; any other value type throws ClassCastException here.
		m_parameters[nRow].setDescription((String) value);
		m_bModified = true;
		fireTableCellUpdated(nRow, column);
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void releaseResources()
	{
		// Until the next refresh the table has no rows, so no getter reaches a released
		// definition.
		m_parameters = new VWParameterDefinition[0];
	}
}
