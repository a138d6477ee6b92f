package filenet.vw.toolkit.design.property.tables;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWMapNode;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

/**
 * The table of a step's attributes. The columns are: 0 name, 1 field type, 2 the workflow fields
 * the attribute takes its values from (a String[]). Typing a name in the last ("New") row adds a
 * string attribute; the type and fields of an attribute are edited in place.
 */
public class VWAttributesTableModel extends AbstractTableModel
{
	private static final int COL_NAME = 0;
	private static final int COL_TYPE = 1;
	private static final int COL_FIELDS = 2;
	private static final int[] TYPES = { VWFieldType.FIELD_TYPE_INT, VWFieldType.FIELD_TYPE_STRING, VWFieldType.FIELD_TYPE_BOOLEAN,
		VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_TIME };

	private VWAuthPropertyData m_authPropertyData = null;
	private VWMapNode m_mapNode = null;
	private String[] m_names = new String[0];
	private JComboBox m_fieldTypeComboBox = null;

	public VWAttributesTableModel(VWAuthPropertyData authPropertyData, VWMapNode mapNode)
	{
		m_authPropertyData = authPropertyData;
		m_fieldTypeComboBox = new JComboBox();
		for (int i = 0; i < TYPES.length; i++)
			m_fieldTypeComboBox.addItem(VWFieldType.getLocalizedString(TYPES[i]));
		setSelectedStep(mapNode);
	}

	/**
	 * Shows the attributes of another step.
	 */
	public void setSelectedStep(VWMapNode mapNode)
	{
		m_mapNode = mapNode;
		m_names = (mapNode == null) ? new String[0] : mapNode.getAttributeNames();
		fireTableDataChanged();
	}

	/**
	 * @return the combo box the type column is edited with: the localized type names.
	 */
	public JComboBox getFieldTypeComboBox()
	{
		return m_fieldTypeComboBox;
	}

	/**
	 * Removes the attribute of that row from the step; the "New" row is kept.
	 */
	public void deleteItem(int nRowIndex)
	{
		if (m_mapNode == null || nRowIndex < 0 || nRowIndex >= m_names.length)
			return;
		m_mapNode.deleteAttribute(m_names[nRowIndex]);
		m_names = m_mapNode.getAttributeNames();
		m_authPropertyData.setDirty();
		fireTableRowsDeleted(nRowIndex, nRowIndex);
	}

	public void releaseReferences()
	{
		m_authPropertyData = null;
		m_mapNode = null;
		m_names = new String[0];
		m_fieldTypeComboBox = null;
	}

	public int getRowCount()
	{
		return (m_mapNode == null) ? 0 : m_names.length + 1;
	}

	public int getColumnCount()
	{
		return 3;
	}

	public Class getColumnClass(int nColumnIndex)
	{
		return String.class;
	}

	public String getColumnName(int nColumnIndex)
	{
		switch (nColumnIndex)
		{
			case COL_NAME:		return VWResource.s_name;
			case COL_TYPE:		return VWResource.s_type;
			case COL_FIELDS:	return VWResource.s_fields;
			default:			return "";
		}
	}

	public Object getValueAt(int nRowIndex, int nColumnIndex)
	{
		if (nRowIndex >= m_names.length)
			return (nColumnIndex == COL_NAME) ? VWResource.s_newItem : "";
		String name = m_names[nRowIndex];
		switch (nColumnIndex)
		{
			case COL_NAME:		return name;
			case COL_TYPE:		return VWFieldType.getLocalizedString(m_mapNode.getAttributeType(name));
			case COL_FIELDS:	return m_mapNode.getAttributeFields(name);
			default:			return "";
		}
	}

	public boolean isCellEditable(int nRowIndex, int nColumnIndex)
	{
		return (nRowIndex < m_names.length) ? nColumnIndex != COL_NAME : nColumnIndex == COL_NAME;
	}

	public void setValueAt(Object aValue, int nRowIndex, int nColumnIndex)
	{
		try
		{
			if (m_mapNode == null || aValue == null)
				return;
			if (nRowIndex >= m_names.length)
			{
				// The "New" row: a name that the step does not have yet adds a string attribute.
				String name = aValue.toString().trim();
				if (nColumnIndex != COL_NAME || name.length() == 0 || name.equals(VWResource.s_newItem)
						|| m_mapNode.getAttributeFields(name) != null)
					return;
				m_mapNode.setAttribute(name, VWFieldType.FIELD_TYPE_STRING, new String[0]);
				m_names = m_mapNode.getAttributeNames();
				m_authPropertyData.setDirty();
				fireTableRowsInserted(nRowIndex, nRowIndex);
				return;
			}
			String name = m_names[nRowIndex];
			int type = m_mapNode.getAttributeType(name);
			String[] fields = m_mapNode.getAttributeFields(name);
			if (nColumnIndex == COL_TYPE)
			{
				for (int i = 0; i < TYPES.length; i++)
				{
					if (VWFieldType.getLocalizedString(TYPES[i]).equals(aValue))
						type = TYPES[i];
				}
			}
			else if (nColumnIndex == COL_FIELDS)
				fields = (aValue instanceof String[]) ? (String[]) aValue
						: (aValue.toString().trim().length() == 0) ? new String[0] : new String[] { aValue.toString().trim() };
			else
				return;
			m_mapNode.setAttribute(name, type, fields);
			m_authPropertyData.setDirty();
			fireTableRowsUpdated(nRowIndex, nRowIndex);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}
}
