package filenet.vw.idm.panagon;

import filenet.vw.base.VWDebug;
import filenet.vw.idm.panagon.resources.VWResource;
import filenet.vw.toolkit.utils.IVWMouseActionListener;
import filenet.vw.toolkit.utils.VWMouseAdapter;
import filenet.vw.toolkit.utils.table.VWTable;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The QueryResultsPanel displays the results of an IDM query operation.
 */
class VWIDMQueryResultsPanel extends JPanel 
		implements ListSelectionListener, IVWMouseActionListener, TableModelListener
{
	// Reference to the table model which defines the title and description columns
	private VWIDMQueryResultsTableModel m_tableModel = null;

	// The table
	private VWTable m_contentsTable = null;

	// Parent reference
	private VWIDMSelectionPanel m_selectionPanel = null;

	/**
	 * Class constructor
	 * @param selectionPanel parent reference
	 */
	public VWIDMQueryResultsPanel(VWIDMSelectionPanel selectionPanel)
	{
		// Keep the reference and create the layout
		m_selectionPanel = selectionPanel;
		initLayout();
	}

	/**
	 * Clears all selections in the table
	 */
	public void clearSelection()
	{
		m_contentsTable.clearSelection();
	}

	/**
	 * Shows the results of a query operation
	 */
	public void displayContents(
		IDMItem item, 		// File, Folder or Query to process
		Hashtable hashTable)	// where to put results
	{
		try
		{
			if (m_tableModel != null)	// shouldn't happen
				m_tableModel.getContents(item, hashTable);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}

		return;
	}

	// ListSelectionListener implementation
	public void valueChanged(ListSelectionEvent event)
	{
		int nRowIndex = -1;
		IDMItem item = null;

		// If we are in the middle of changing selection we ignore the event
		if (event.getValueIsAdjusting())
			return;

		// See if the table is the source of the change and figure out what
		// was selected or deselected
		if (event.getSource() == m_contentsTable.getSelectionModel())
		{
			// With single selection this is the one selected row, or -1 after deselection, which
			// passes null to the parent.
			nRowIndex = m_contentsTable.getSelectedRow();
			if (nRowIndex >= 0)
				item = (IDMItem)m_contentsTable.getModel().getValueAt(nRowIndex, 0);
		}

		// Set the selection in the parent window
		m_selectionPanel.setSelectedItem(item);
	}

	// IVWMouseActionListener implementation
	public void doubleClickedItem(MouseEvent e)
	{
		IDMItem item = null;

		// Only look up the row when the event came from the table
		if (e.getSource() == m_contentsTable)
		{
			// See if the user has double clicked while over a row
			int nRowIndex = m_contentsTable.rowAtPoint(e.getPoint());
			if (nRowIndex < 0) return;

			// Get the actual object - the first column always contains it
			item = (IDMItem)m_contentsTable.getModel().getValueAt(nRowIndex, 0);
			if (item == null)
			{
				return;
			}
		}
			
		// See if we need to traverse to this object.  If we logon to a library
		// it is easiest to do it here instead of setCurrentDirectory in the
		// selection panel
		if (VWIDMItemView.isTraversable(item))
		{
			if (item instanceof IDMLibrary)
			{
				boolean bLoggedOn = false;
				
				// This is a library. We must see if we can logon to use it. Without logging
				// on we might see it's contents but we could get to documents and folders
				VWIDMItemChooserDialog idmChooserDialog = m_selectionPanel.getItemChooserDialog();
				try
				{
					idmChooserDialog.setWaitCursor();
					// Logon failures are logged and treated as not logged on, so the view does not
					// enter the library.
					bLoggedOn = ((IDMLibrary)item).logon(idmChooserDialog);
				}
				catch (Exception ex)
				{
					VWDebug.logException(ex);
				}
				// Outside the try so the cursor is restored even when logon throws.
				idmChooserDialog.restoreCursor();

				if (bLoggedOn == false)
					return;

				// If we are doing a save we need to make sure adding documents is allowed
				if (idmChooserDialog.getDialogType() == 1)
				{
					if (((IDMLibrary)item).canAddDocument() == false)
					{
						JOptionPane.showMessageDialog(idmChooserDialog, VWResource.s_savePrivileges, 
							idmChooserDialog.getTitle(), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}

			m_selectionPanel.setCurrentDirectory(item);
		}

		// See if we are selecting an item
		else if (m_selectionPanel.setSelectedItem(item))
		{
			// This causes the dialog to do an approve action
			m_selectionPanel.onApprove();
		}
	}

	public void createPopup(MouseEvent e)
	{
		// none yet
	}

	// TableModelListener implementation
	public void tableChanged(TableModelEvent event)
	{
		switch(event.getType())
		{
			case TableModelEvent.DELETE:
				break;
			
			case TableModelEvent.INSERT:
				break;
			
			case TableModelEvent.UPDATE:
				// If the data changed starting at the first row we will set the table so
				// it's column widths match up with the size of the data
				if (event.getFirstRow() == 0)
					m_contentsTable.sizeColumnsToFit(-1);
				break;
		}
	}

	//===========================================================================
	// Private methods
	//
	/**
	 * Called to create and layout the controls that make this window look like
	 * it does
	 */
	private void initLayout()
	{
		VWIDMItemRenderer itemRenderer = null;
		VWMouseAdapter mouseListener = null;
		BorderLayout borderLayout = null;

		try
		{
			// Create the manager and tell it to consume all additional space
			borderLayout = new BorderLayout(10,10);
			setLayout(borderLayout);

			// A TableCellRenderer that does the work of drawing our icons for us
			itemRenderer = new VWIDMItemRenderer();

			// Create the table model and listen for its changes
			m_tableModel = new VWIDMQueryResultsTableModel(m_selectionPanel);
			m_tableModel.addTableModelListener(this);   

			// Used to monitor the activities of the contents table
			mouseListener = new VWMouseAdapter(this);

			// Create the table, listen for changes and tell it to use our renderers
			m_contentsTable = new VWTable(m_tableModel);
			m_contentsTable.setShowGrid(false);
			// Selection changes drive the parent's selected item through valueChanged.
			m_contentsTable.getSelectionModel().addListSelectionListener(this);
			m_contentsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
			m_contentsTable.setDefaultRenderer(IDMItem.class, itemRenderer);
			m_contentsTable.setDefaultRenderer(GregorianCalendar.class, 
				new VWDateTableCellRenderer());
			m_contentsTable.setColumnSelectionAllowed(false);
			m_contentsTable.addMouseListener(mouseListener);
			
			// Add the table to our layout manager after placing it in a scrollpane
			add(new JScrollPane(m_contentsTable), BorderLayout.CENTER);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}

		return;
	}
}
