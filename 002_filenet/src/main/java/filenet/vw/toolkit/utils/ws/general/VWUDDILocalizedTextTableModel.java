package filenet.vw.toolkit.utils.ws.general;

import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.ws.base.IVWUDDIBusinessStatusListener;
import filenet.vw.toolkit.utils.ws.base.VWUDDIBusinessItem;

import java.awt.Frame;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of texts in several languages of a business entry (its names or descriptions):
 * column 0 the row number, column 1 the text, column 2 its language code (chosen from the ISO
 * 639 codes or typed). Every edit, add, removal and move marks the model changed and tells the
 * business status listeners.
 */
abstract class VWUDDILocalizedTextTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	protected Frame m_parentFrame;
	protected VWUDDIBusinessItem m_businessItem;
	protected Vector<Object> m_rows = new Vector<Object>();
	private boolean m_bChanged = false;
	private JComboBox<String> m_languageComboBox = null;
	private Vector<IVWUDDIBusinessStatusListener> m_listeners = new Vector<IVWUDDIBusinessStatusListener>();

	VWUDDILocalizedTextTableModel(Frame parent, VWUDDIBusinessItem item)
	{
		m_parentFrame = parent;
		// This calls the subclass's abstract methods before the subclass constructor runs, so
		// those methods must not use subclass fields.
		setBusinessEntity(item);
	}

	/** The rows of the item (Name or Description objects). */
	protected abstract Vector getItemRows(VWUDDIBusinessItem item);

	protected abstract Object newRow(String value, String languageCode);

	protected abstract String getValue(Object row);

	protected abstract String getLanguageCode(Object row);

	/** The title of the text column. */
	protected abstract String getTextColumnName();

	/** The message shown when a row has no text. */
	protected abstract String getMissingTextMessage();

	public void setBusinessEntity(VWUDDIBusinessItem item)
	{
		m_businessItem = item;
		m_rows.removeAllElements();
		// Rows are rebuilt with newRow, so edits never reach the item's own vectors. A null item
		// leaves the table empty.
		if (item != null && getItemRows(item) != null)
		{
			for (Object row : getItemRows(item))
				m_rows.addElement(newRow(getValue(row), getLanguageCode(row)));
		}
		m_bChanged = false;
		fireTableDataChanged();
	}

	public void addBusinessStatusListener(IVWUDDIBusinessStatusListener listener)
	{
		// Null and an already registered listener are ignored.
		if (listener != null && !m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	public int getRowCount()
	{
		return m_rows.size();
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
			return "#"; //$NON-NLS-1$
		case 1:
			return getTextColumnName();
		default:
			return VWResource.s_language;
		}
	}

	public boolean isCellEditable(int row, int column)
	{
		// Column 0 is the row number, derived from the position.
		return column > 0;
	}

	public Object getValueAt(int row, int column)
	{
		if (row < 0 || row >= m_rows.size())
			return null;
		Object item = m_rows.elementAt(row);
		switch (column)
		{
		case 0:
			// The number is shown 1-based, so row 0 displays 1.
			return Integer.valueOf(row + 1);
		case 1:
			return getValue(item);
		default:
			return getLanguageCode(item);
		}
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (row < 0 || row >= m_rows.size() || column == 0)
			return;
		Object item = m_rows.elementAt(row);
		String text = (value == null) ? "" : value.toString(); //$NON-NLS-1$
		String old = (column == 1) ? getValue(item) : getLanguageCode(item);
		// A null value and a null old text both count as "". Clearing an empty cell is therefore
		// no change and fires nothing.
		if (text.equals(old == null ? "" : old)) //$NON-NLS-1$
			return;
		// The row object is replaced rather than changed. Any column other than 1 sets the
		// language.
		m_rows.setElementAt(column == 1 ? newRow(text, getLanguageCode(item)) : newRow(getValue(item), text), row);
		changed();
		fireTableRowsUpdated(row, row);
	}

	/** Appends an empty row in the language of the default locale. */
	public void addRow()
	{
		// For example, this is "en" under an English default locale.
		m_rows.addElement(newRow("", java.util.Locale.getDefault().getLanguage())); //$NON-NLS-1$
		changed();
		fireTableRowsInserted(m_rows.size() - 1, m_rows.size() - 1);
	}

	public void removeRow(int row)
	{
		if (row < 0 || row >= m_rows.size())
			return;
		m_rows.removeElementAt(row);
		changed();
		fireTableRowsDeleted(row, row);
	}

	/** Moves the row one place up. */
	public void up(int row)
	{
		// Row 0 cannot move. For example, up(2) swaps rows 1 and 2 and repaints both.
		if (row <= 0 || row >= m_rows.size())
			return;
		Object item = m_rows.remove(row);
		m_rows.insertElementAt(item, row - 1);
		changed();
		fireTableRowsUpdated(row - 1, row);
	}

	/** Moves the row one place down. */
	public void down(int row)
	{
		// The last row cannot move down.
		if (row < 0 || row >= m_rows.size() - 1)
			return;
		Object item = m_rows.remove(row);
		m_rows.insertElementAt(item, row + 1);
		changed();
		fireTableRowsUpdated(row, row + 1);
	}

	public boolean hasChanged()
	{
		return m_bChanged;
	}

	/** The language codes offered for column 2 (editable: other codes can be typed). */
	public JComboBox<String> getLanguageTypeComboBox()
	{
		// The box is built once and shared by every call. The leading "" lets a row have no
		// language.
		if (m_languageComboBox == null)
		{
			String[] codes = java.util.Locale.getISOLanguages();
			Arrays.sort(codes);
			m_languageComboBox = new JComboBox<String>();
			m_languageComboBox.addItem(""); //$NON-NLS-1$
			for (int i = 0; i < codes.length; i++)
				m_languageComboBox.addItem(codes[i]);
			m_languageComboBox.setEditable(true);
		}
		return m_languageComboBox;
	}

	/**
	 * True when every row has a text; else the first row without one is named in a message.
	 */
	protected boolean verifyRows()
	{
		for (int i = 0; i < m_rows.size(); i++)
		{
			String value = getValue(m_rows.elementAt(i));
			// Text of only spaces counts as missing. The message gives the 1-based row, for
			// example "(3)" for index 2.
			if (value == null || value.trim().length() == 0)
			{
				VWMessageDialog.showOptionDialog(m_parentFrame, getMissingTextMessage() + " (" + (i + 1) + ")", //$NON-NLS-1$ //$NON-NLS-2$
						VWResource.s_errorMessage, VWMessageDialog.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/** A copy of the rows. */
	protected Vector copyRows()
	{
		Vector copy = new Vector();
		for (Object row : m_rows)
			copy.addElement(newRow(getValue(row), getLanguageCode(row)));
		return copy;
	}

	private void changed()
	{
		m_bChanged = true;
		// Listeners are called on a snapshot, so one may register listeners while being told.
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((IVWUDDIBusinessStatusListener)listeners[i]).businessStatusChanged(m_businessItem);
	}

	public void releaseResources()
	{
		// Afterwards the model is empty, and later changes report a null item.
		m_listeners.removeAllElements();
		m_rows.removeAllElements();
		m_businessItem = null;
		m_parentFrame = null;
	}
}
