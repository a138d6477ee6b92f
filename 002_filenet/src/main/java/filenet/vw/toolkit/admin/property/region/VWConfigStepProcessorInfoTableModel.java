package filenet.vw.toolkit.admin.property.region;

import filenet.vw.api.VWStepProcessorInfo;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The step processors of the system configuration, one row each: 0 the kind (Step, Launch or
 * Tracker), 1 the name, 2 the language, 3 the locations (a Hashtable by kind of application).
 * The rows are edited apart from the configuration; update writes them into it, deleting the
 * processors whose rows were removed. System defined processors cannot be deleted and keep
 * their kind and name.
 */
public class VWConfigStepProcessorInfoTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { VWResource.ColumnType, VWResource.ColumnName,
		VWResource.ColumnLanguage, VWResource.ColumnLocations };
	/** The kinds, at the index of their processor type. */
	private static final String[] TYPES = { null, "Step", "Launch", "Tracker" };
	private static final String[] LANGUAGES = { "Java", "HTML", "Other" };

	/** A row: the processor it edits (null for a new one) and the values shown. */
	private static class Row
	{
		VWStepProcessorInfo info;
		Object[] values;
	}

	private VWSystemConfiguration m_sysConfig = null;
	private Frame m_parent = null;
	private List<Row> m_rows = new ArrayList<Row>();
	private List<VWStepProcessorInfo> m_deleted = new ArrayList<VWStepProcessorInfo>();
	private boolean m_bChanged = false;

	public VWConfigStepProcessorInfoTableModel(VWSystemConfiguration sysConfig, Frame parent)
	{
		m_sysConfig = sysConfig;
		m_parent = parent;
		for (VWStepProcessorInfo info : sysConfig.getStepProcessorInfos())
		{
			Row row = new Row();
			row.info = info;
			// The processor type is used as an index, so it must lie between 1 and 3. A type of 0
			// would show no kind.
			row.values = new Object[] { TYPES[info.getProcessorType()], info.getName(), info.getLanguage(), info.getLocations() };
			m_rows.add(row);
		}
	}

	public int getRowCount()
	{
		return m_rows.size();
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
		return (column == 3) ? Object.class : String.class;
	}

	public boolean isCellEditable(int row, int column)
	{
		// Language and locations are always editable. Kind and name are locked for system defined
		// processors.
		return column > 1 || !isSystemDefined(row);
	}

	private boolean isSystemDefined(int row)
	{
		VWStepProcessorInfo info = m_rows.get(row).info;
		return info != null && info.isSystemDefined();
	}

	public Object getValueAt(int row, int column)
	{
		return m_rows.get(row).values[column];
	}

	public void setValueAt(Object value, int row, int column)
	{
		Object[] values = m_rows.get(row).values;
		// Strings are trimmed before the comparison, so " x " over "x" is no change and does not
		// set the changed flag.
		if (value instanceof String)
			value = ((String)value).trim();
		if (value == null ? values[column] == null : value.equals(values[column]))
			return;
		values[column] = value;
		m_bChanged = true;
		fireTableCellUpdated(row, column);
	}

	/**
	 * Appends a step processor with no name yet.
	 */
	public void addRow()
	{
		Row row = new Row();
		// A new row is a Step with an empty name, which fails verification until it is named. It
		// has no language and an empty location table.
		row.values = new Object[] { TYPES[VWStepProcessorInfo.PROCESSOR_STEP], "", null, new Hashtable<String, String>() };
		m_rows.add(row);
		m_bChanged = true;
		fireTableRowsInserted(m_rows.size() - 1, m_rows.size() - 1);
	}

	public boolean canDeleteRow(int row)
	{
		return row >= 0 && row < m_rows.size() && !isSystemDefined(row);
	}

	public void removeRow(int row)
	{
		if (!canDeleteRow(row))
			return;
		Row removed = m_rows.remove(row);
		// Only processors already in the configuration are remembered for deletion; a new row that
		// is removed simply disappears.
		if (removed.info != null)
			m_deleted.add(removed.info);
		m_bChanged = true;
		fireTableRowsDeleted(row, row);
	}

	public TableCellEditor getTypeCellEditor()
	{
		// The combo offers only the three kinds and skips the null at index 0.
		return new DefaultCellEditor(new JComboBox<String>(new String[] { TYPES[1], TYPES[2], TYPES[3] }));
	}

	public TableCellEditor getLanguageCellEditor()
	{
		return new DefaultCellEditor(new JComboBox<String>(LANGUAGES));
	}

	public boolean hasChanged()
	{
		return m_bChanged;
	}

	/**
	 * Every step processor needs a name that no other one has; the first fault is shown.
	 */
	public boolean verifyStepProcessorInfoDefinitons()
	{
		List<String> names = new ArrayList<String>();
		for (Row row : m_rows)
		{
			String name = (String)row.values[1];
			String message = null;
			// Names are compared exactly, so names that differ only in case count as distinct.
			if (name == null || name.length() == 0)
				message = VWResource.StepProcessorNameMissing;
			else if (names.contains(name))
				message = VWResource.StepProcessorNameTaken.toString(name);
			if (message != null)
			{
				// Without a display the check still fails but shows nothing.
				if (!GraphicsEnvironment.isHeadless())
					JOptionPane.showMessageDialog(m_parent, message, VWResource.StepProcessorInfo, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			names.add(name);
		}
		return true;
	}

	/**
	 * Writes the rows into the system configuration.
	 */
	@SuppressWarnings("unchecked")
	public boolean update()
	{
		try
		{
			// Deletions run before any creation, so removed processors are gone from the
			// configuration before new ones are created.
			for (VWStepProcessorInfo info : m_deleted)
				m_sysConfig.deleteStepProcessorInfo(info);
			// Cleared so that a later update does not delete the same processors again.
			m_deleted.clear();
			for (Row row : m_rows)
			{
				// The kind text maps back to its type, for example "Launch" to 2.
				int type = Arrays.asList(TYPES).indexOf(row.values[0]);
				if (row.info == null)
					row.info = m_sysConfig.createStepProcessorInfo((String)row.values[1], type, false);
				// A processor created just above still gets every value set through the same calls
				// as an existing one.
				row.info.setProcessorType(type);
				row.info.setName((String)row.values[1]);
				row.info.setLanguage((String)row.values[2]);
				row.info.setLocations((Hashtable<String, String>)row.values[3]);
			}
			// On an exception the changed flag stays set, and whatever was written before it
			// remains in the configuration.
			m_bChanged = false;
			return true;
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
			return false;
		}
	}

	public void releaseResources()
	{
		m_rows.clear();
		m_deleted.clear();
		m_sysConfig = null;
		m_parent = null;
	}
}
