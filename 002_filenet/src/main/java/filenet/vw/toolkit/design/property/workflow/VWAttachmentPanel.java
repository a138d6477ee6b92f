package filenet.vw.toolkit.design.property.workflow;

import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.design.property.tables.VWAttachmentTableModel;
import filenet.vw.toolkit.utils.IVWMouseActionListener;
import filenet.vw.toolkit.utils.VWMouseAdapter;
import filenet.vw.toolkit.utils.VWPopupMenu;
import filenet.vw.toolkit.utils.table.VWFieldsCellEditor;
import filenet.vw.toolkit.utils.table.VWFieldsCellRenderer;
import filenet.vw.toolkit.utils.table.VWTableCellEditor;
import filenet.vw.toolkit.utils.table.VWTableCellRenderer;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

/**
 * This class implements a panel for displaying and editing attachments
 */
public class VWAttachmentPanel extends VWBasePropPanel
                           	   implements ActionListener, IVWMouseActionListener
{
	// private data
    private VWPopupMenu 		m_popupMenu        = null;
	private JMenuItem           m_clearMenuItem      = null;
    
	/**
	 * Initialize the panel.
	 *
	 * @param authPropertyData - the property data associated with the current selection
	 */
	public void init(VWAuthPropertyData authPropertyData)
	{
		// Create table model for the panel before initializing the base class
		m_fieldTableModel = new VWAttachmentTableModel(authPropertyData);
        // The listener is registered before the base class is initialized, so the panel sees table
        // changes from the start.
        m_fieldTableModel.addTableModelListener(this);
	
		// initialize the super class
		super.init(authPropertyData, VWResource.s_attachmentsStr, 268436288);
		m_fieldTable.setName("m_fieldTable_VWAttachmentPanel");
		
		// set up the table model and cell editor for the table
		m_fieldTable.setDefaultRenderer(String.class,   new VWTableCellRenderer());
		m_fieldTable.setDefaultEditor(String.class,     new VWTableCellEditor(new JTextField()));
		
		// Inherited property column
		TableColumn tcElement = null;
		
		// The inherited-property column exists only when inherited properties are shown. When they
		// are hidden, logical column 0 maps to -1.
		if (m_authPropertyData.getShowInheritedProperties() == true) {
			tcElement = m_fieldTable.getColumnModel().getColumn(m_fieldTableModel.getActualColumnIndex(0));
			if (tcElement != null)
			{
				tcElement.setMaxWidth(20);
				tcElement.setMinWidth(20);
			}
		}

		// Narrow second column
		tcElement = m_fieldTable.getColumnModel().getColumn(m_fieldTableModel.getActualColumnIndex(1));
		if (tcElement != null)
		{
			tcElement.setMaxWidth(20);
			tcElement.setMinWidth(20);
		}

		// Field column with field editor
		tcElement = m_fieldTable.getColumnModel().getColumn(m_fieldTableModel.getActualColumnIndex(4));
		if (tcElement != null)
		{
			tcElement.setCellEditor(new VWFieldsCellEditor(authPropertyData.getMainContainer(), false));
			tcElement.setCellRenderer(new VWFieldsCellRenderer());
		}

		// Field column rendered only
		tcElement = m_fieldTable.getColumnModel().getColumn(m_fieldTableModel.getActualColumnIndex(5));
		if (tcElement != null)
		{
			tcElement.setCellRenderer(new VWFieldsCellRenderer());
		}

        // set up a mouse listener for the table
        m_fieldTable.addMouseListener(new VWMouseAdapter(this));
	}
    
	/**
	 * Clears the field of the selected row when the clear menu item is chosen.
	 *
	 * @param event
	 */
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
	
		if (source.equals(m_clearMenuItem))
		{
			int nRow = m_fieldTable.getSelectedRow();
			
			if (nRow != -1)
			{
				// Writing null into logical column 4 clears the field bound to the selected row.
				// With no selection (-1), nothing changes.
				m_fieldTableModel.setValueAt(null, nRow, m_fieldTableModel.getActualColumnIndex(4));
			}
		}
	}

    /**
     * Double-clicking a row does nothing in this panel.
     */
    public void doubleClickedItem(MouseEvent event)
    {
	}

    /**
     * Shows the popup menu when the field column of a row is clicked.
     *
     * @param event
     */
    public void createPopup(MouseEvent event)
    {
        Point point = event.getPoint();
        int   nRow  = m_fieldTable.rowAtPoint(point);
        int   nCol  = m_fieldTable.columnAtPoint(point);

        // The popup appears only over the field column (logical 4) of an existing row. The
        // trailing "New" row also qualifies, because rowAtPoint returns it like any other row.
        if (( nRow != -1 ) && ( nCol == m_fieldTableModel.getActualColumnIndex(4) ))
        {
            // The menu and its item are built once and then reused, so the action listener is
            // attached only once.
            if (m_popupMenu == null)
	        {
                m_popupMenu = new VWPopupMenu();
		
	            if (m_popupMenu != null)
                {
		    	    m_clearMenuItem = new JMenuItem(VWResource.s_clearStr);
			    
			        if (m_clearMenuItem != null)
                    {
				        m_clearMenuItem.setHorizontalTextPosition(JMenuItem.RIGHT);
				        m_clearMenuItem.addActionListener(this);
				        m_popupMenu.add(m_clearMenuItem);
				    }
				}
			}

	        // This selects the row under the pointer first, because actionPerformed clears
	        // whichever row is selected, not the row that was clicked.
	        m_fieldTable.getSelectionModel().setSelectionInterval(nRow, nRow);
            m_popupMenu.show(event.getComponent(), event.getX(), event.getY());
        }
    }
}
