/*
 * Lists the workflow's attachment fields using the VWBaseFieldTableModel rows. reinitialize
 * appends one wrapper for each attachment field, and the row for which getTableItemAt returns null
 * acts as the "New" row. Every column index coming from JTable is shifted by m_nColumnIndexOffset
 * onto the COL_ constants, so the same switches serve both layouts. Adding, deleting and editing
 * write straight to the workflow definition, then notify the base class and the table.
 */
package filenet.vw.toolkit.design.property.tables;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.design.property.workflow.VWBaseFieldTableModel;
import filenet.vw.toolkit.design.property.workflow.VWTableItemWrapper;

import java.util.Vector;

/**
 * The table of a workflow's attachment fields. The columns, when inherited properties are shown,
 * are: 0 inherited, 1 array, 2 name, 3 type, 4 initial value (the attachment expression),
 * 5 the attachment's name; without inherited properties the first is left out. Typing a name in
 * the last ("New") row adds an attachment field; editing the value sets the field's initial value.
 */
public class VWAttachmentTableModel extends VWBaseFieldTableModel
{
	/**
	 * These are logical column numbers; the visible index plus m_nColumnIndexOffset gives one of
	 * them, e.g. an offset of 1 maps visible column 1 to COL_NAME.
	 */
	private static final int COL_INHERITED = 0;
	private static final int COL_ARRAY = 1;
	private static final int COL_NAME = 2;
	private static final int COL_TYPE = 3;
	private static final int COL_VALUE = 4;
	private static final int COL_ATTACHMENT = 5;
	private static final int COLUMNS = 6;

	public VWAttachmentTableModel(VWAuthPropertyData authPropertyData)
	{
		super(authPropertyData);
	}

	/**
	 * Reads the attachment fields of the workflow.
	 */
	public void reinitialize()
	{
		super.reinitialize();
		VWFieldDefinition[] fields = m_authPropertyData.getFields();
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			// Only fields of attachment type get rows; other field types of the workflow are left
			// out.
			if (fields[i].getFieldType() == VWFieldType.FIELD_TYPE_ATTACHMENT)
				m_rowData.addElement(new VWTableItemWrapper(fields[i], true));
		}
		fireTableDataChanged();
	}

	public void deleteItem(int nRowIndex)
	{
		// Rows that canDeleteRow refuses leave both the workflow and the table untouched.
		if (!canDeleteRow(nRowIndex))
			return;
		VWFieldDefinition field = (VWFieldDefinition) getTableItemAt(nRowIndex).getValue();
		// The field is deleted from the workflow by name before its row is removed.
		m_authPropertyData.getWorkflowDefinition().deleteFieldDefinition(field.getName());
		m_rowData.removeElementAt(nRowIndex);
		Vector removed = new Vector();
		removed.addElement(field);
		// The removed field is passed on in a one-element Vector.
		onRemovedFields(removed);
		fireTableRowsDeleted(nRowIndex, nRowIndex);
	}

	public Class getColumnClass(int nColumnIndex)
	{
		return String.class;
	}

	public int getColumnCount()
	{
		// e.g. an offset of 0 gives 6 columns, and an offset of 1 gives 5.
		return COLUMNS - m_nColumnIndexOffset;
	}

	public String getColumnName(int nColumnIndex)
	{
		// The inherited and array columns fall to the default case and get empty headings.
		switch (nColumnIndex + m_nColumnIndexOffset)
		{
			case COL_NAME:			return VWResource.s_name;
			case COL_TYPE:			return VWResource.s_type;
			case COL_VALUE:			return VWResource.s_initialValue;
			case COL_ATTACHMENT:	return VWResource.s_attachmentsStr;
			default:				return "";
		}
	}

	public Object getValueAt(int nRowIndex, int nColumnIndex)
	{
		VWTableItemWrapper item = getTableItemAt(nRowIndex);
		int nColumn = nColumnIndex + m_nColumnIndexOffset;
		if (item == null)
			return (nColumn == COL_NAME) ? VWResource.s_newItem : "";
		VWFieldDefinition field = (VWFieldDefinition) item.getValue();
		switch (nColumn)
		{
			// "*" marks rows whose wrapper refuses deletion.
			case COL_INHERITED:		return item.canDelete() ? "" : "*";
			case COL_ARRAY:			return field.isArray() ? ARRAY_SYMBOL : "";
			case COL_NAME:			return field.getName();
			case COL_TYPE:			return VWFieldType.getLocalizedString(field.getFieldType());
			case COL_VALUE:			return (field.getValue() == null) ? "" : field.getValue();
			case COL_ATTACHMENT:	return attachmentName(field.getValue());
			default:				return "";
		}
	}

	/**
	 * @return the name of the attachment a value names, or "" when it names none.
	 */
	private static String attachmentName(String value)
	{
		if (value == null || value.length() == 0)
			return "";
		try
		{
			// Any exception from parsing the value is treated as "no attachment", and the cell
			// shows empty text.
			String name = new VWAttachment(value).getAttachmentName();
			return (name == null) ? "" : name;
		}
		catch (Exception ex)
		{
			// The value is an expression, not a written attachment.
			return "";
		}
	}

	public boolean isCellEditable(int nRowIndex, int nColumnIndex)
	{
		int nColumn = nColumnIndex + m_nColumnIndexOffset;
		// The "New" row can be edited only in its name column; existing rows only in the value
		// column, so a name or type cannot be changed here.
		if (getTableItemAt(nRowIndex) == null)
			return nColumn == COL_NAME;
		return nColumn == COL_VALUE;
	}

	public void setValueAt(Object aValue, int nRowIndex, int nColumnIndex)
	{
		try
		{
			int nColumn = nColumnIndex + m_nColumnIndexOffset;
			VWTableItemWrapper item = getTableItemAt(nRowIndex);
			String text = (aValue == null) ? null : aValue.toString().trim();
			if (item == null)
			{
				// The "New" row: a name adds a field.
				if (nColumn != COL_NAME || text == null || text.length() == 0 || text.equals(VWResource.s_newItem))
					return;
				VWWorkflowDefinition workflow = m_authPropertyData.getWorkflowDefinition();
				// The new field is created as a non-array attachment field with a null initial
				// value.
				VWFieldDefinition field = workflow.createFieldDefinition(text, VWFieldType.FIELD_TYPE_ATTACHMENT, false, null);
				m_rowData.addElement(new VWTableItemWrapper(field, true));
				// The new wrapper is appended at the end, taking the place of the "New" row, so
				// the insert is fired at that row's old index.
				fireTableRowsInserted(nRowIndex, nRowIndex);
			}
			else if (nColumn == COL_VALUE)
			{
				VWFieldDefinition field = (VWFieldDefinition) item.getValue();
				// Blank text is stored as null, so the field then has no initial value.
				field.setValue((text == null || text.length() == 0) ? null : text);
				onChangedField(field);
				fireTableRowsUpdated(nRowIndex, nRowIndex);
			}
		}
		catch (Exception ex)
		{
			// Any exception, such as one from createFieldDefinition, is logged and not rethrown;
			// the edit is then dropped without a table event.
			VWDebug.logException(ex);
		}
	}
}
