package filenet.vw.toolkit.runtime.step.core.attachments;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWModeType;
import filenet.vw.api.VWParameter;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the attachment parameters of a step element: one row per parameter with its
 * name, the attached item and its description.
 */
public class VWAttachmentListPanel extends JPanel
{
	private VWStepElement		m_stepElement = null;
	private Frame				m_parentFrame = null;
	/**
	 * m_values[i] holds the value of m_parameters[i]. Both arrays always have the same length, and
	 * they start empty so the table model never sees null.
	 */
	private VWParameter[]		m_parameters = new VWParameter[0];
	private Object[]			m_values = new Object[0];
	private AttachmentTableModel m_tableModel = new AttachmentTableModel();
	private JTable				m_table = null;

	/**
	 * Creates the empty table.
	 */
	public VWAttachmentListPanel()
	{
		setLayout(new BorderLayout());
		m_table = new JTable(m_tableModel);
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	/**
	 * Shows the attachment parameters of the step element.
	 */
	public void init(VWStepElement stepElement, Frame parentFrame, VWSession session)
	{
		m_stepElement = stepElement;
		m_parentFrame = parentFrame;
		try {
			// A null step element shows an empty table instead of failing.
			m_parameters = (stepElement == null) ? new VWParameter[0]
				: stepElement.getParameters(VWFieldType.FIELD_TYPE_ATTACHMENT, VWStepElement.FIELD_USER_DEFINED);
			m_values = new Object[m_parameters.length];
			for (int i = 0; i < m_parameters.length; i++)
				m_values[i] = m_parameters[i].getValue();
		}
		catch (Exception ex) {
			// A failure on any parameter empties both arrays, so rows and values never get out of
			// step.
			VWDebug.logException(ex);
			m_parameters = new VWParameter[0];
			m_values = new Object[0];
		}
		// This is fired only after both arrays are replaced, so the table reads the new row count.
		m_tableModel.fireTableDataChanged();
	}

	/**
	 * @return the table showing the attachments.
	 */
	public JTable getTable()
	{
		return m_table;
	}

	/**
	 * @return the frame the panel's messages are shown over.
	 */
	public Frame getParentFrame()
	{
		return m_parentFrame;
	}

	/**
	 * @return whether the selected attachment may be changed (it is not an input-only parameter).
	 */
	public boolean isSelectedEditable()
	{
		int row = m_table.getSelectedRow();
		// The bounds check covers a selection left over from before init shrank the arrays.
		// Input-only parameters cannot be cleared.
		return row >= 0 && row < m_parameters.length && m_parameters[row].getMode() != VWModeType.MODE_TYPE_IN;
	}

	/**
	 * Removes the item attached to the selected parameter, in the table and in the step element.
	 *
	 * @return true when an attachment was cleared.
	 */
	public boolean clearSelectedAttachment()
	{
		if (!isSelectedEditable())
			return false;
		int row = m_table.getSelectedRow();
		try {
			// An array parameter is cleared to an empty array, and a single parameter is cleared
			// to null.
			Object empty = m_parameters[row].isArray() ? new VWAttachment[0] : null;
			m_stepElement.setParameterValue(m_parameters[row].getName(), empty, true);
			// The cached value changes only after the step element accepted the change, so the
			// table never shows a clear that did not happen.
			m_values[row] = empty;
			m_tableModel.fireTableRowsUpdated(row, row);
			return true;
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
			return false;
		}
	}

	private class AttachmentTableModel extends AbstractTableModel
	{
		/**
		 * The column order must match getValueAt: 0 is the parameter name, 1 is the attachment
		 * name, 2 is its description.
		 */
		private final String[] m_columns = { VWResource.s_name, VWResource.s_attachment, VWResource.s_description };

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
			Object value = m_values[row];
			VWAttachment attachment = null;
			// Only the first attachment of an array is shown. A null value or an empty array gives
			// blank cells.
			if (value instanceof VWAttachment)
				attachment = (VWAttachment) value;
			else if (value instanceof VWAttachment[] && ((VWAttachment[]) value).length > 0)
				attachment = ((VWAttachment[]) value)[0];
			if (attachment == null)
				return "";
			return (column == 1) ? attachment.getAttachmentName() : attachment.getAttachmentDescription();
		}
	}
}
