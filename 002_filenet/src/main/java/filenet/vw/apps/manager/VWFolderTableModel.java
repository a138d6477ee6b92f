/*
 * Shows an array of folder nodes as a one-column, read-only Swing table and lets callers announce
 * that a row was opened. The constructor and refresh rebuild a cached vector of VWFolder values
 * from each node's name and icon, then tell the table that all data changed. openItem wraps a row
 * index in a VWFolderOpenEvent and passes it to every listener registered through
 * addFolderOpenListener.
 */
package filenet.vw.apps.manager;

import filenet.vw.apps.manager.resources.VWResource;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.table.IVWTableOperation;

import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class VWFolderTableModel extends AbstractTableModel implements IVWTableOperation
{
	private String m_headers[] = {VWResource.s_nameColumnHeader};
	private Class m_columnClasses[] = {VWFolder.class};
	private Vector m_rowCache;
	/**
	 * The array is read again on each refresh, so node changes appear after refresh; null yields
	 * an empty table.
	 */
	private VWNodeInformation[] m_folderNodes = null;
	private EventListenerList m_folderOpenListenerList = null;

	/**
	 *   Constructor for class VWFolderTableModel.  This folder table model
	 *   holds one row per folder node.
	 * 
	 *@param folderNodes - VWNodeInformation[]
	 */
	public VWFolderTableModel(VWNodeInformation[] folderNodes)
	{
		m_folderNodes = folderNodes;

		try
		{
			// Add support for firing folder open event.
			m_folderOpenListenerList = new EventListenerList();
			retrieveRowData();
			fireTableChanged(new TableModelEvent(this));
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	public int getRowCount()
	{
		return (m_rowCache.size());
	}
										  
	public int getColumnCount()
	{
		return (m_headers.length);
	}

	public Class getColumnClass(int column)
	{
		return (m_columnClasses[column]);
	}

	public String getColumnName(int column)
	{
		return (m_headers[column]);
	}

	/**
	 * Each in-range cell returns the whole VWFolder for its row, matching the declared column
	 * class; indexes past the last row or column give null instead of an exception.
	 */
	public Object getValueAt(int row, int column)
	{
		if (row > (getRowCount() - 1))
		{
			return (null);
		}

		if (column > (getColumnCount() - 1))
		{
			return (null);
		}

		VWFolder rowData = (VWFolder) m_rowCache.elementAt(row);

		if (rowData != null)
		{
			return (rowData);
		}

		return (null);
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (row > (getRowCount() - 1))
		{
			return;
		}

		if (column > (getColumnCount() - 1))
		{
			return;
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	/**
	 *   Open the specified item.
	 * 
	 *@param row int
	 */
	public void openItem(int row)
	{
		// Fire the row open event.
		VWFolderOpenEvent folderOpenEvent = new VWFolderOpenEvent(this, row);

		fireFolderOpened(folderOpenEvent);
	}

	public void refresh()
	{
		m_rowCache.removeAllElements();
		retrieveRowData();
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 *   Method addFolderOpenListener.
	 * 
	 *@param fol IVWFolderOpenListener
	 */
	public void addFolderOpenListener(IVWFolderOpenListener fol)
	{
		m_folderOpenListenerList.add(IVWFolderOpenListener.class, fol);
	}

	/**
	 *   Method removeFolderOpenListener.
	 * 
	 *@param fol IVWFolderOpenListener
	 */
	public void removeFolderOpenListener(IVWFolderOpenListener fol)
	{
		m_folderOpenListenerList.remove(IVWFolderOpenListener.class, fol);
	}

	private void retrieveRowData()
	{
		try
		{
			// Vector used to contain the column values.
			m_rowCache = new Vector();

			if (m_folderNodes == null)
			{
				return;
			}

			for (int i = 0; i < m_folderNodes.length; i++)
			{
				m_rowCache.addElement(new VWFolder(m_folderNodes[i].getName(), m_folderNodes[i].getIcon(false)));
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	/**
	 *   Method fireFolderOpened.
	 * 
	 *@param event VWFolderOpenEvent
	 */
	private void fireFolderOpened(VWFolderOpenEvent event)
	{
		if (event == null)
		{
			return;
		}

		Object[] listeners = m_folderOpenListenerList.getListenerList();

		// EventListenerList stores class and listener in alternating slots, so the loop steps by
		// two from the last pair and notifies listeners in reverse order of registration.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == IVWFolderOpenListener.class)
			{
				((IVWFolderOpenListener) listeners[i + 1]).folderOpened(event);
			}
		}
	}
}
