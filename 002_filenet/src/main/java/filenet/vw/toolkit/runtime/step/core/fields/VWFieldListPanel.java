package filenet.vw.toolkit.runtime.step.core.fields;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWModeType;
import filenet.vw.api.VWParameter;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The table of a step element's own data fields (not attachments): one row per field with its
 * name and value. The values of fields that are not input-only can be edited; an edit is written
 * to the step element at once.
 */
public class VWFieldListPanel extends JPanel
{
	/**
	 * The four simple types are combined into one mask. Attachments are not included;
	 * VWAttachmentListPanel shows those.
	 */
	private static final int FIELD_TYPES = VWFieldType.FIELD_TYPE_INT | VWFieldType.FIELD_TYPE_STRING
		| VWFieldType.FIELD_TYPE_BOOLEAN | VWFieldType.FIELD_TYPE_FLOAT;

	private VWStepElement		m_stepElement = null;
	private Frame				m_parentFrame = null;
	private VWParameter[]		m_parameters = new VWParameter[0];
	private Object[]			m_values = new Object[0];
	private FieldTableModel		m_tableModel = new FieldTableModel();
	private JTable				m_table = null;

	/**
	 * Creates the empty table.
	 */
	public VWFieldListPanel()
	{
		setLayout(new BorderLayout());
		m_table = new JTable(m_tableModel);
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	/**
	 * Shows the fields of the step element.
	 */
	public void init(VWStepElement stepElement)
	{
		m_stepElement = stepElement;
		try {
			m_parameters = (stepElement == null) ? new VWParameter[0]
				: stepElement.getParameters(FIELD_TYPES, VWStepElement.FIELD_USER_DEFINED);
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
			m_parameters = new VWParameter[0];
		}
		// Values are read outside the try, so after a failure m_values still matches the now empty
		// m_parameters.
		m_values = new Object[m_parameters.length];
		for (int i = 0; i < m_parameters.length; i++)
			m_values[i] = m_parameters[i].getValue();
		m_tableModel.fireTableDataChanged();
	}

	/**
	 * @param parentFrame the frame the panel's messages are shown over.
	 */
	public void setParentFrame(Frame parentFrame)
	{
		m_parentFrame = parentFrame;
	}

	/**
	 * @return the table showing the fields.
	 */
	public JTable getTable()
	{
		return m_table;
	}

	/**
	 * Converts the text typed in a cell to the field's type.
	 */
	private static Object convert(String text, int fieldType)
	{
		// Only an exact type code is converted. STRING and any other code keep the raw text,
		// untrimmed.
		switch (fieldType)
		{
			case VWFieldType.FIELD_TYPE_INT:
				// Blanks around the number are dropped, so " 42 " gives 42. "4.2" throws
				// NumberFormatException, which setValueAt catches.
				return Integer.valueOf(text.trim());
			case VWFieldType.FIELD_TYPE_FLOAT:
				return Double.valueOf(text.trim());
			case VWFieldType.FIELD_TYPE_BOOLEAN:
				// Boolean.valueOf turns any text except "true" into false. Without this check,
				// "yes" would be saved as false instead of being refused.
				if (!text.trim().equalsIgnoreCase("true") && !text.trim().equalsIgnoreCase("false"))
					throw new IllegalArgumentException(text);
				return Boolean.valueOf(text.trim());
			default:
				return text;
		}
	}

	private class FieldTableModel extends AbstractTableModel
	{
		private final String[] m_columns = { VWResource.s_name, VWResource.s_value };

		public int getRowCount()
		{
			return m_parameters.length;
		}

		public int getColumnCount()
		{
			return m_columns.length;
		}

		public String getColumnName(int column)
		{
			return m_columns[column];
		}

		public Object getValueAt(int row, int column)
		{
			if (column == 0)
				return m_parameters[row].getName();
			// A null value shows as an empty cell.
			return (m_values[row] == null) ? "" : m_values[row];
		}

		public boolean isCellEditable(int row, int column)
		{
			// Only the value column can be edited, and never for array fields or input-only
			// fields.
			return column == 1 && !m_parameters[row].isArray() && m_parameters[row].getMode() != VWModeType.MODE_TYPE_IN;
		}

		public void setValueAt(Object value, int row, int column)
		{
			try {
				// The editor's value is turned into text first, so convert always starts from a
				// String.
				Object converted = convert(String.valueOf(value), m_parameters[row].getFieldType());
				m_stepElement.setParameterValue(m_parameters[row].getName(), converted, true);
				// The cached value changes only after the step element accepted it. A failed write
				// leaves both the table and the step element unchanged.
				m_values[row] = converted;
				fireTableCellUpdated(row, column);
			}
			catch (Exception ex) {
				// A value that does not fit the field's type leaves the field as it was.
				VWDebug.logException(ex);
			}
		}
	}
}
