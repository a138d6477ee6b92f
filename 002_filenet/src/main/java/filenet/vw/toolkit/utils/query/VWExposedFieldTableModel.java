package filenet.vw.toolkit.utils.query;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWQubbleSort;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The exposed fields of a queue offered for selection: column 0 a tick (Boolean, the only
 * editable column), column 1 the field name, column 2 its type. The fields already in use (the
 * previously selected ones) are not offered; system fields only when asked for. In single
 * selection mode ticking a field unticks the others.
 */
public class VWExposedFieldTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private VWSessionInfo m_sessionInfo;
	private boolean m_bSingleSelection;
	/**
	 * m_fields and m_ticks are parallel: row i is field i with tick i, so they are changed
	 * together.
	 */
	private Vector<VWExposedFieldDefinition> m_fields = new Vector<VWExposedFieldDefinition>();
	private Vector<Boolean> m_ticks = new Vector<Boolean>();

	public VWExposedFieldTableModel(VWSessionInfo sessionInfo, boolean bSingleSelection)
	{
		m_sessionInfo = sessionInfo;
		m_bSingleSelection = bSingleSelection;
	}

	/**
	 * Lists the fields of the queue, sorted by name, none ticked.
	 *
	 * @param queueDef           the queue
	 * @param previouslySelected fields not to offer again (may be null)
	 * @param bShowSystemFields  true: system fields are offered too
	 */
	public void reinitialize(VWQueueDefinition queueDef, VWExposedFieldDefinition[] previouslySelected, boolean bShowSystemFields)
	{
		m_fields.removeAllElements();
		m_ticks.removeAllElements();
		VWExposedFieldDefinition[] fields = (queueDef == null) ? null : queueDef.getFields();
		if (fields != null)
		{
			// Sorted before filtering, so the rows come out in sorted order.
			VWQubbleSort.sort(fields);
			for (int i = 0; i < fields.length; i++)
			{
				// The null check comes first, as the other tests call on the field.
				if (fields[i] == null || (fields[i].isSystemField() && !bShowSystemFields) || contains(previouslySelected, fields[i]))
					continue;
				m_fields.addElement(fields[i]);
				m_ticks.addElement(Boolean.FALSE);
			}
		}
		fireTableDataChanged();
	}

	/** The ticked fields, in their order. */
	public VWExposedFieldDefinition[] getSelectedFields()
	{
		Vector<VWExposedFieldDefinition> selected = new Vector<VWExposedFieldDefinition>();
		for (int i = 0; i < m_fields.size(); i++)
		{
			if (m_ticks.elementAt(i).booleanValue())
				selected.addElement(m_fields.elementAt(i));
		}
		return selected.toArray(new VWExposedFieldDefinition[selected.size()]);
	}

	/** Ticks the listed fields among those offered (by name), and unticks the others. */
	public void setSelectedFields(VWExposedFieldDefinition[] fields)
	{
		// Matched by name: a null array unticks every row, and names not offered are ignored.
		for (int i = 0; i < m_fields.size(); i++)
			m_ticks.setElementAt(Boolean.valueOf(contains(fields, m_fields.elementAt(i))), i);
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return m_fields.size();
	}

	public int getColumnCount()
	{
		return 3;
	}

	public String getColumnName(int column)
	{
		switch (column)
		{
		case 0:
			return ""; //$NON-NLS-1$
		case 1:
			return VWResource.s_fieldName;
		// Every column from 2 on is given as the type column.
		default:
			return VWResource.s_fieldType;
		}
	}

	public Class<?> getColumnClass(int column)
	{
		return (column == 0) ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int row, int column)
	{
		return column == 0;
	}

	public Object getValueAt(int row, int column)
	{
		// Rows out of range give null rather than an exception.
		if (row < 0 || row >= m_fields.size())
			return null;
		VWExposedFieldDefinition field = m_fields.elementAt(row);
		switch (column)
		{
		case 0:
			return m_ticks.elementAt(row);
		case 1:
			return field.getName();
		default:
			return VWFieldType.getLocalizedString(field.getFieldType());
		}
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (column != 0 || row < 0 || row >= m_fields.size())
			return;
		// Anything but Boolean.TRUE counts as unticked.
		boolean bTick = Boolean.TRUE.equals(value);
		if (bTick && m_bSingleSelection)
		{
			// Ticking in single selection mode clears all other rows, so the whole table is
			// redrawn; unticking changes one cell only.
			for (int i = 0; i < m_ticks.size(); i++)
				m_ticks.setElementAt(Boolean.FALSE, i);
			m_ticks.setElementAt(Boolean.TRUE, row);
			fireTableDataChanged();
			return;
		}
		m_ticks.setElementAt(Boolean.valueOf(bTick), row);
		fireTableCellUpdated(row, column);
	}

	public void releaseResources()
	{
		m_fields.removeAllElements();
		m_ticks.removeAllElements();
		m_sessionInfo = null;
	}

	private static boolean contains(VWExposedFieldDefinition[] fields, VWExposedFieldDefinition field)
	{
		// Fields without a name never match. field must not be null, as its name is read.
		if (fields == null)
			return false;
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] != null && fields[i].getName() != null && fields[i].getName().equals(field.getName()))
				return true;
		}
		return false;
	}
}
