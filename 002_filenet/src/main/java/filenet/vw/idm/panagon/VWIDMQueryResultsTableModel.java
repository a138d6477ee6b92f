package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of the chooser's table: the items of the current directory that the dialog shows, with
 * their author and last change.
 */
class VWIDMQueryResultsTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"Name", "Author", "Modified"};
	/**
	 * These classes let the table choose a renderer per column; column 0 holds the item itself.
	 */
	private static final Class<?>[] TYPES = {IDMItem.class, String.class, GregorianCalendar.class};

	private final VWIDMSelectionPanel m_selectionPanel;
	private Vector<IDMItem> m_rows = new Vector<>();

	VWIDMQueryResultsTableModel(VWIDMSelectionPanel selectionPanel)
	{
		m_selectionPanel = selectionPanel;
	}

	/**
	 * Shows the items of the directory that the dialog lets the user see, and puts them into
	 * found by id.
	 */
	public void getContents(IDMItem directory, Hashtable found) throws VWException
	{
		// Rows are built in a new vector and swapped in at the end. If list throws, the old rows
		// remain.
		Vector<IDMItem> rows = new Vector<>();
		// A null directory gives an empty table.
		IVWIDMItem[] items = directory == null ? null : directory.list(false);
		VWIDMItemChooserDialog dlg = m_selectionPanel.getItemChooserDialog();
		String onlyLib = dlg.showOnlyThisLib();
		for (int i = 0; items != null && i < items.length; i++)
		{
			// The cast assumes list returns IDMItems.
			IDMItem item = (IDMItem) items[i];
			if (item == null)
				continue;
			// When the dialog is limited to one library, other libraries are dropped; ids are
			// compared ignoring case.
			if (onlyLib != null && item instanceof IDMLibrary && !onlyLib.equalsIgnoreCase(item.getId()))
				continue;
			// Non-directories are hidden only in directory-only selection without showAllItems.
			if (!item.isDirectory() && !dlg.showAllItems() && dlg.isDirectorySelectionOnly())
				continue;
			rows.add(item);
			// Items without an id are shown but not put in found; Hashtable rejects null keys.
			if (found != null && item.getId() != null)
				found.put(item.getId(), item);
		}
		m_rows = rows;
		fireTableDataChanged();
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
		return TYPES[column];
	}

	public Object getValueAt(int row, int column)
	{
		IDMItem item = m_rows.get(row);
		switch (column)
		{
			case 0:
				return item;
			case 1:
				return item.getAuthor();
			// Covers column 2, the last of the three columns.
			default:
				return item.getLastModified();
		}
	}
}
