package filenet.vw.toolkit.design.property.workflow;

import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWParameterDefinition;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.tables.IVWFieldTableModel;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.event.IVWPropertyChangeSource;
import filenet.vw.toolkit.utils.table.VWQubbleSort;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the derived field table panels like attachments, fields and
 * attributes. This class takes care of implementing a sort algorithm
 * to order the items and also updates step parameters when fields change.
 */
public abstract class VWBaseFieldTableModel extends AbstractTableModel 
        										 implements IVWFieldTableModel,
        										 IVWPropertyChangeSource
{
	// private data
	private static final int UPDATE_CHANGE = 0;
	/**
	 * These codes select the branch taken in updateParameters.
	 */
	private static final int UPDATE_REMOVE = 1;
	private static final int UPDATE_RENAME = 2;

	// Array symbol string
	protected static final String ARRAY_SYMBOL  = "[ ]";

	// table item storage
	protected Vector m_rowData = null;
	
	// Reference to the property data object
	protected VWAuthPropertyData m_authPropertyData = null;
   	
   	// List used to store the items that were changed while editing the
   	// table.
   	protected Vector m_changedItems = null;

	/**
	 * This is subtracted from logical column indexes. It is 0 when the inherited-property column
	 * is shown and 1 when it is hidden. For example, with the column hidden, logical column 4 maps
	 * to model column 3.
	 */
	protected int m_nColumnIndexOffset = 1;

	/**
	 * Create a table model for the given property data
	 *
	 * @param authPropertyData
	 */
	public VWBaseFieldTableModel(VWAuthPropertyData authPropertyData)
	{
		super();

		try
		{
			m_authPropertyData = authPropertyData;
			reinitialize();
		}
		catch (Exception exception)
		{
			VWDebug.logException(exception);
		}
	}

    public void copyItem(int nRowIndex)
    {
    }

    public abstract void deleteItem(int nRowIndex);
    
	public void addItem(int nRowIndex, Object aValue)
	{
	}
	
	/**
	 * Sorts the table items in ascending order.
	 */
	public void sortAscending() throws Exception
	{
		// An empty model is left alone and fires no events.
		if (m_rowData.size() > 0)
		{
			VWTableItemWrapper[] tempArray = new VWTableItemWrapper[m_rowData.size()];
			m_rowData.copyInto(tempArray);
			VWQubbleSort.sort(tempArray);
			m_rowData = new Vector();

			for (int i = 0; i < tempArray.length; i++)
			{
				m_rowData.addElement(tempArray[i]);
			}

			fireTableDataChanged();

			// After a sort, the last index is always the "New" row, which is not part of
			// m_rowData.
			int nRowIndex = getRowCount() - 1;
			fireTableRowsInserted(nRowIndex, nRowIndex);
		}
	}
   	
   	public void reinitialize()
   	{
		// The offset is re-read from the property data on each call, so column mapping follows the
		// current show-inherited setting.
		if (m_authPropertyData.getShowInheritedProperties() == true)
			m_nColumnIndexOffset = 0;
		else
			m_nColumnIndexOffset = 1;

		// create a grid container object to hold the data
	   	if (m_rowData == null)
	   		m_rowData = new Vector();

		// This always ends with no stored rows. Only the "New" row remains until the rows are
		// filled again.
		m_rowData.removeAllElements();
   	}

	/**
	 * Finds the row of the field with the given name.
	 *
	 * @param fieldName
	 *
	 * @return the row index, or -1 if not found
	 */
	public int findIndex(String fieldName)
	{
		// A null or empty name, or an empty model, gives -1. When names repeat, the first matching
		// row wins.
		int nRowIndex = -1;
		int nSize     = m_rowData.size();
		
		// check if the name is valid and the storage contains items
		if ((nSize > 0) && (fieldName != null) && (fieldName.length() > 0))
		{
			for (int i = 0; i < nSize; i++)
			{
				VWTableItemWrapper item = getTableItemAt(i);

				if ((item != null) && (item.getValue() != null))
				{
					// Every stored item value is cast to VWFieldDefinition here.
					VWFieldDefinition fieldDef = (VWFieldDefinition)item.getValue();
				
					if (fieldDef != null)
					{
						String name = fieldDef.getName();

						if (VWStringUtils.compare(fieldName, name) == 0)
						{
							nRowIndex = i;
							break;
						}
					}
				}
			}
		}

		return nRowIndex;
	}

	/**
	 * The last row is always the "New" row and can never be deleted. Any other row defers to its
	 * item's canDelete.
	 */
	public boolean canDeleteRow(int nRowIndex)
	{
		// "New" row cannot be deleted
		if (nRowIndex == getRowCount() - 1)		
			return false;
		else
		{
			VWTableItemWrapper item = getTableItemAt(nRowIndex);
		
			if (item != null)
				return item.canDelete();
			else
				return false;
		}		
	}
	
	public int getActualColumnIndex(int nColumnIndex)
	{
		return (nColumnIndex - m_nColumnIndexOffset);
	}

    /**
     * Returns the class of the values in the given column.
     *
     * @param nColumnIndex  the column whose class is to be looked up
     *
     * @return the class of the column values
     */
    public abstract Class getColumnClass(int nColumnIndex);
	
    /**
     * Returns the number of columns in the model. A <code>JTable</code> uses
     * this method to determine how many columns it should create and display
     * by default.
     *
     * @return the number of columns in the model
     *
     * @see #getRowCount
     */
    public abstract int getColumnCount();

    /**
     * Returns the name of the column at <code>nColumnIndex</code>. This is
     * used to initialize the table's column header name. Note: this name does
     * not need to be unique; two columns in a table can have the same name.
     *
     * @param nColumnIndex  the index of the column
     *
     * @return the name of the column
     */
    public abstract String getColumnName(int nColumnIndex);

    /**
     * Returns the number of rows in the model. A <code>JTable</code> uses this
     * method to determine how many rows it should display.  This method should be
     * quick, as it is called frequently during rendering.
     *
     * @return the number of rows in the model
     *
     * @see #getColumnCount()
     */
    public int getRowCount()
    {
        // The extra row is the "New" row. With no storage at all, the count is 0, so there is no
        // "New" row either.
        if (m_rowData != null)
		    return m_rowData.size() + 1; // last row is "New" row
	    else
		    return 0;
    }

    /**
     * Returns the value for the cell at <code>columnIndex</code> and
     * <code>rowIndex</code>.
     *
     * @param nRowIndex     the row whose value is to be looked up
     * @param nColumnIndex  the column whose value is to be looked up
     *
     * @return the value Object at the specified cell
     *
     * @see #setValueAt()
     */
    public abstract Object getValueAt(int nRowIndex, int nColumnIndex);

    /**
     * Returns true if the cell at <code>nRowIndex</code> and
     * <code>nColumnIndex</code> is editable.  Otherwise, setValueAt() on the cell
     * will not change the value of that cell.
     *
     * @param nRowIndex     the row whose value to be looked up
     * @param nColumnIndex  the column whose value to be looked up
     *
     * @return true if the cell is editable
     *
     * @see #setValueAt
     */
    public abstract boolean isCellEditable(int nRowIndex, int nColumnIndex);

    /**
     * Sets the value in the cell at columnIndex and rowIndex to aValue.
     *
     * @param aValue        The value to set.
     * @param nRowIndex     The row of the value to set.
     * @param nColumnIndex  The column of the value to set.
     *
     * @see #getValueAt()
     * @see #isCellEditable()
     */
    public abstract void setValueAt(Object aValue, int nRowIndex, int nColumnIndex);

    public void notifyPropertyChange()
    {
    }
    
   	/**
   	 * @return the items changed while editing the table
   	 */
   	public Vector getItemsChanged()
   	{
   		return m_changedItems;
   	}

	/**
	 * Returns the table item at the given row, or null for the "New" row
	 * or an invalid row.
	 *
	 * @param nRowIndex
	 *
	 * @return the table item
	 */
	protected VWTableItemWrapper getTableItemAt(int nRowIndex)
	{
		VWTableItemWrapper item = null;

		// An index equal to the number of stored rows is the "New" row and gives null, as does any
		// index out of range.
		if ((m_rowData != null) && (nRowIndex >= 0) && (nRowIndex <= m_rowData.size()))
		{
			if (nRowIndex < m_rowData.size())
				item = (VWTableItemWrapper)m_rowData.elementAt(nRowIndex);
		}
		else
			return null;

		return item;
	}

	protected void overrideTableItem(int nRowIndex, Object newValue)
	{
		VWTableItemWrapper item = getTableItemAt(nRowIndex);
		
		if (item != null)
			item.overrideValue(newValue);
	}
	
	/**
	 * Updates the step parameters bound to the changed field.
	 *
	 * @param changedFieldDef
	 */
	protected void onChangedField(VWFieldDefinition changedFieldDef)
	{
		try
		{
			if ((changedFieldDef == null) || (m_authPropertyData == null))
				return;

			updateParameters(changedFieldDef.getName(), null, UPDATE_CHANGE);
		}
		catch (Exception exception)
		{
			VWDebug.logException(exception);
		}
	}

	/**
	 * Removes the step parameters bound to the deleted fields.
	 *
	 * @param deletedFieldList
	 */
	protected void onRemovedFields(Vector deletedFieldList)
	{
		try
		{
			if (deletedFieldList == null)
				return;

			for (int i = 0; i < deletedFieldList.size(); i++)
			{
				// Processing stops at the first entry that is not a field definition. Parameters
				// for that entry and all later entries are left unchanged.
				if ((deletedFieldList.elementAt(i) == null) ||
				   !(deletedFieldList.elementAt(i) instanceof VWFieldDefinition))
				{
					System.out.println("Invalid class! " + deletedFieldList.elementAt(i));
					return;
				}
									 
				String name = ((VWFieldDefinition)deletedFieldList.elementAt(i)).getName();
				updateParameters(name, null, UPDATE_REMOVE);
			}
		}
		catch (Exception exception)
		{
			VWDebug.logException(exception);
		}
	}

	/**
	 * Renames the step parameters bound to the renamed field.
	 *
	 * @param names - the old name followed by the new name
	 */
	protected void onRenamedField(Vector names)
	{
		try
		{
			if (names != null)
			{
				// The vector must hold at least two strings, old name first. With fewer, an
				// exception is thrown, logged, and nothing is renamed.
				String oldName = (String)names.elementAt(0);
				String newName = (String)names.elementAt(1);
				
			 	updateParameters(oldName, newName, UPDATE_RENAME);
			}
		}
		catch (Exception exception)
		{
			VWDebug.logException(exception);
		}
	}
	
	/**
	 * Changes, removes or renames the step parameters bound to a field.
	 *
	 * @param name
	 * @param newName
	 * @param nUpdateType
	 *
	 * @throws VWException
	 */
	private void updateParameters(String name, String newName, int nUpdateType) throws VWException
	{
		if (m_authPropertyData == null)
			return;

		VWWorkflowDefinition wfDefinition = m_authPropertyData.getWorkflowDefinition();
		VWMapDefinition[] mapDefs         = wfDefinition.getMaps();

		if (mapDefs != null)
		{
			VWFieldDefinition changedFieldDef = null;
			
			// The changed field is looked up once, before the loop, and then applied to every
			// step.
			if (nUpdateType == UPDATE_CHANGE)
				changedFieldDef = wfDefinition.getField(name);
			
			for (int i = 0; i < mapDefs.length; i++)
			{
				VWMapNode[] mapNodes = mapDefs[i].getSteps();
				
				for (int j = 0; j < mapNodes.length; j++)
				{
					VWMapNode mapNode = (VWMapNode)mapNodes[j];
					
					if (mapNode instanceof VWStepDefinition)
					{
						VWParameterDefinition parameterDef = null;
						
						// A VWException from one step is dropped so that the remaining steps and
						// maps are still updated.
						try
						{
							parameterDef = ((VWStepDefinition)mapNode).getParameterDefinition(name);

							if (parameterDef != null)
							{
								// Only a parameter whose value equals the field name counts as
								// bound to the field. A parameter that shares the name but holds
								// another value is left alone.
								if (VWStringUtils.compare(name, parameterDef.getValue()) == 0)
								{
									switch (nUpdateType)
									{
										// in the case of a field change, update the type
										case UPDATE_CHANGE:

											if (changedFieldDef != null)
											{
												parameterDef.setDataType(changedFieldDef.getFieldType());
												parameterDef.setIsArray(changedFieldDef.isArray());
											}
											break;
										
										case UPDATE_REMOVE:
											((VWStepDefinition)mapNode).deleteParameter(name);
											break;

										case UPDATE_RENAME:
											// The new parameter takes newName as both its name and
											// its value, and copies the mode, data type, array
											// flag and description. The old parameter is deleted
											// only after the new one has been created.
											VWParameterDefinition newParamDef = ((VWStepDefinition)mapNode).createParameter
												(newName, parameterDef.getMode(), newName,
											     parameterDef.getDataType(), parameterDef.getIsArray());

											newParamDef.setDescription(parameterDef.getDescription());
											((VWStepDefinition)mapNode).deleteParameter(name);
											break;
									}
								}
							}
						}
						catch (VWException exception)
						{
						}
					}
				}
			}
		}
	}
}
