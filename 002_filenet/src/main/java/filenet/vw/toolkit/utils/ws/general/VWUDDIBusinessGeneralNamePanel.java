package filenet.vw.toolkit.utils.ws.general;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.table.VWToolTipTableCellRenderer;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;
import filenet.vw.toolkit.utils.ws.IVWUDDIPanelOperation;
import filenet.vw.toolkit.utils.ws.base.IVWUDDIBusinessStatusListener;
import filenet.vw.toolkit.utils.ws.base.VWUDDIBusinessItem;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Business entry general information
 * 
 */
@SuppressWarnings("serial")
public class VWUDDIBusinessGeneralNamePanel extends JPanel implements TableModelListener, ListSelectionListener,
		IVWToolbarBorderActionListener, IVWUDDIPanelOperation
{
	// member variables
	private VWUDDIBusinessItem m_vwBusinessItem = null; 
    /**
     * Panel that edits the name list of a business item; unlike the description panel it marks the
     * item modified on every add, delete and move.
     */
    private Frame m_parentFrame = null;
    private VWToolbarBorder m_toolBarBorder = null;
    private VWTable m_nameTable = null;
    private VWUDDINameTableModel m_tableModel = null;
    private boolean m_bChanged = false;
        
	public VWUDDIBusinessGeneralNamePanel(Frame parent, VWUDDIBusinessItem businessItem)
	{
		super();
		
		try
		{
			// set member variable
			m_parentFrame = parent;
			m_vwBusinessItem = businessItem;
	        
	        // create controls
	        createControls();

	        // the default to handle the scenario of no selection
	        m_nameTable.clearSelection();
	        
	        // select the first row by default
	        if (m_nameTable.getRowCount() > 1)
	        	m_nameTable.setRowSelectionInterval(0, 0);
	        else // hide delete, up and down buttons (command 2 hides, command 1 shows)
	        {
	        	m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_toolBarBorder.getClientPanel(), 
	        			2, 268435456));
    			m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_toolBarBorder.getClientPanel(), 
    					2, 1));
    			m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_toolBarBorder.getClientPanel(), 
    					2, 2));
	        }
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
		}
	}
			
	/**
	 * Method addBusinessStatusListener
	 * 
	 */
	public void addBusinessStatusListener(IVWUDDIBusinessStatusListener listener)
	{
		m_tableModel.addBusinessStatusListener(listener);
	}
	
	/**
	 * Method hasChanged
	 * 
	 * @returns boolean
	 */
	public boolean hasChanged()
	{
		// The panel flag records structural edits (add, delete, move); the model reports the rest.
		return m_bChanged || m_tableModel.hasChanged();
	}
	
    /**
     * Method: stopEditing
     * Description: stop editing.
     */
    public void stopEditing()
    {
    	if (m_nameTable != null)
    		m_nameTable.stopEditing();
    }
    
    /**
     * Method: validateData
     * Description: validate the field is correctly filled.
     * 
     */
    public boolean validateData()
    {
    	return m_tableModel.verifyData();
    }
    
    /**
     * Method: update
     * Description: save update data
     */
    public boolean update()
    {
    	boolean bSuccess = true;
    	
        try
        {
        	// stop editing before update
        	stopEditing();
        	
        	// update the business entity if something changed
    		if (m_tableModel.hasChanged())
    		{
        		// Names are verified only when the model reports a change; the structural flag
        		// alone does not trigger this save.
        		bSuccess = m_tableModel.verifyData();
        		if (bSuccess)
        		{
        			// update the entity information
        			Vector nameList = m_tableModel.getNameVector();
        	        m_vwBusinessItem.setNameVector(nameList);
        		}	
        	}
        }
		catch(Exception ex)
		{
			VWDebug.logException(ex);
			VWMessageDialog.showOptionDialog(m_parentFrame, ex.getLocalizedMessage(),
        		VWResource.s_errorMessage, 1);
		}
    	
    	return bSuccess;
    } 
	
    /**
     * Method: resetBusinessInfo
     * Description: reset business entity data
     * 
     * @param VWUDDIBusinessItem item
     */
    public void resetBusinessInfo(VWUDDIBusinessItem businessItem)
    {
    	// stop table editing
    	stopEditing();
    	
    	m_vwBusinessItem = businessItem;
    	m_tableModel.setBusinessEntity(m_vwBusinessItem);
        updateUI();
    }
    
    /**
     * Method:  tableChanged
     * Description: event of table changed.
     * 
     * @param TableModelEvent tme
     */
    public void tableChanged(TableModelEvent tme)
    {
        switch (tme.getType())
        {
        	case TableModelEvent.DELETE:
        	case TableModelEvent.INSERT:
                if (m_nameTable.getRowCount() > 0)
                {
                	// Selects the row before the last changed one, clamped to 0, for example row 1
                	// after deleting row 2.
                	int nRow = tme.getLastRow() - 1;
                	if (nRow < 0)
                		nRow = 0;
                		
                	// Clearing first forces a selection event when the row is unchanged, so
                	// buttons are recomputed.
                	if (nRow == m_nameTable.getSelectedRow())
                		m_nameTable.clearSelection();	
                		
                	m_nameTable.setRowSelectionInterval(nRow, nRow);
                	m_nameTable.ensureRowIsVisible(nRow);
                }	
                break;

            default:
                break;
        }
    }

    /**
     * Method:  valueChanged
     * Description: event of list selection changed.
     * 
     * @param ListSelectionEvent lse
     */
    public void valueChanged(ListSelectionEvent event)
    {
    	if (!event.getValueIsAdjusting())
    	{
    		JPanel clientPanel = m_toolBarBorder.getClientPanel();

            // hide up, down and delete buttons
            m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 2, 
                    1));
            m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 2, 
                    2));
            m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 2, 
                    268435456));

            // enable move up or move down button if select one entry or entries
            int nRowIndex = m_nameTable.getSelectedRow();
            int nRowCount = m_nameTable.getRowCount();

            // Delete is offered only while more than one row exists, so the last name can't be
            // removed through the toolbar.
            if(m_tableModel != null && nRowIndex != -1)
            {
            	// enable/disable move up button
                if (nRowIndex > 0)
                    m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 1, 
                            1));    

                // enable/disable move down button
                if (nRowIndex < nRowCount - 1)
                    m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 1, 
                            2));      
                
            	// enable/disable delete button
                if (nRowCount > 1)
                    m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 1, 
                    		268435456));
            }
    	}
    }
    
    /**
     * Handle action events from toolbar border
     * 
     * @param e (VWToolbarBorderActionEvent)
     */
    public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent e)
    {
        try
        {
        	// The event ID equals the button value from the toolbar border; there is no modify
        	// action for names.
        	switch (e.getID())
        	{
	            // add name row
        		case 16:
        			onAddRows();
        			break;
        		
	            // move row to up position
	            case 1:
	                onUp();
	                break;

	            // move row to down position
	            case 2:
	                onDown();
	                break;

        		// delete business name
	            case 268435456:
	                onDeleteRows();      
	                break;
        	}
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }
    
    /**
     * Method: createControls
     * Description: create components in the panel.
     */
    public void createControls()
    {
        try
        {
            // set border to the panel
            setBorder(new EmptyBorder(5, 5, 5, 5));

            // set panel layout
            setLayout(new BorderLayout(4, 4));

            // panel controls
            createNamePanel();
            
            // populate panel by adding the toolbar border
            add(m_toolBarBorder, BorderLayout.CENTER);
        }
 		catch(Exception ex)
		{
			VWDebug.logException(ex);
		}
    }
    
    /**
     * Method: 	getVector
     * Description: return table data vector
     */
    public Vector getVector()
    {
    	return m_tableModel.getNameVector();
    }
    
    /**
	* Method: releaseResources
	*
	* Releases resources currently held by this object
	* This method is called when this object is to be 
	* abandoned.  references held by this object should
	* be released so that the garbage collector can remove
	* these objects.
	*
	*/
	public void releaseResources(){
		if (m_toolBarBorder != null)
		{
			m_toolBarBorder.releaseReferences();
			m_toolBarBorder = null;
		}
		
		if (m_nameTable != null)
		{	
			m_nameTable.removeAll();
			m_nameTable = null;
		}

		if (m_tableModel != null)
		{
			m_tableModel.releaseResources();
			m_tableModel = null;
		}

        // remove all controls
        removeAll();
	}
    
    /**
     * Method: createNamePanel
     * Description: create name panel
     */
    private void createNamePanel()
    {
        try
        {
        	// create the toolbar border with delete, add, up and down buttons
            m_toolBarBorder = new VWToolbarBorder(VWResource.s_businessName, 268435475);
            m_toolBarBorder.addToolbarBorderActionNotifier(this);
            
            // create name table model
            m_tableModel = new VWUDDINameTableModel(m_parentFrame, m_vwBusinessItem);
            m_tableModel.addTableModelListener(this);
            
            // create name table
            m_nameTable = new VWTable(m_tableModel);
            m_nameTable.setRowSelectionAllowed(true);
            m_nameTable.getSelectionModel().addListSelectionListener(this);
            m_nameTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            TableColumn tcElement = m_nameTable.getColumn(m_tableModel.getColumnName(0));
            if (tcElement != null)
    		{
    			tcElement.setMaxWidth(20);
    		}
    		
            tcElement = m_nameTable.getColumn(m_tableModel.getColumnName(1));
            if (tcElement != null)
        	{
    	        // set the cell renderer
                tcElement.setCellRenderer(new VWToolTipTableCellRenderer());
        	}
    		
            // set custom combo box for language column editors
    		tcElement = m_nameTable.getColumn(m_tableModel.getColumnName(2));
    		if (tcElement != null)
    		{
    			tcElement.setCellEditor(new DefaultCellEditor(m_tableModel.getLanguageTypeComboBox()));

    	        // fixed language column width
    	        int columnWidth = 130;
    	        try{
    	        	// Parsing a constant always gives 130; the catch only repeats the default.
    	        	columnWidth = Integer.valueOf("130");
    	        }
    	        catch(Exception ex){
    	        	columnWidth = 130;
    	        }

    	        // Equal min and max widths keep the language column at exactly 130 pixels.
    	        tcElement.setMaxWidth(columnWidth);
    	        tcElement.setMinWidth(columnWidth);
    		}	
            
            // set panel layout      
            JPanel panel = m_toolBarBorder.getClientPanel();
            panel.setLayout(new BorderLayout());
            panel.add(new JScrollPane(m_nameTable), BorderLayout.CENTER);
        }
        catch (Exception ex)
        {
            VWDebug.logException(ex);
        }
    }
    
    /**
     * Method: onAddRows
     * Description: add a new row to name list
     */
    private void onAddRows()
    {
    	// stop table editing
    	stopEditing();

		// The row count taken before the add is the new row's index.
		int nRow = m_tableModel.getRowCount();
		m_tableModel.addRow();
		m_nameTable.setRowSelectionInterval(nRow,nRow);
		m_nameTable.setColumnSelectionInterval(0,0);
		m_nameTable.ensureRowIsVisible(nRow);
		
		// set modified when new row is added
		m_bChanged = true;
		// The item is flagged modified at once, even if the new row is left empty.
		m_vwBusinessItem.setModified(m_bChanged);
    }
    
    /**
     * Method: onDeleteRows
     * Description: delete selected rows from the table
     */
    private void onDeleteRows()
    {
        boolean bYesToAll = false;

        try
        {
        	// stop table editing
        	stopEditing();
                       
            // retrieve selected rows and delete them one by one
            int rows[] = m_nameTable.getSelectedRows();

            // Rows are removed from the highest index down so that earlier removals do not shift
            // the indices still pending.
            for (int nIndex = rows.length - 1; nIndex >= 0 ; nIndex--)
            {
                // delete from table
                m_tableModel.removeRow(rows[nIndex]);
                
        		// set modified when a row is deleted
           		m_bChanged = true;
        		// The item is flagged modified inside the loop, once for each removed row.
        		m_vwBusinessItem.setModified(m_bChanged);
            }
        }
        catch (Exception ex)
        {
        	VWDebug.logException(ex);
        }
    }

    /**
     * Method: onUp
     * Description: move selected row up
     */
    private void onUp()
    {
        try
        {
            // retrieve selected row
            int nRowIndex = m_nameTable.getSelectedRow();

            if(nRowIndex > 0)
            {
            	m_tableModel.up(nRowIndex);
            	m_nameTable.setRowSelectionInterval(nRowIndex-1,nRowIndex-1);
                
        		// set modified when a row is moved
           		m_bChanged = true;
        		// The item is flagged modified only when a move actually happens.
        		m_vwBusinessItem.setModified(m_bChanged);
            }	
        }
        catch (Exception ex)
        {
        	VWDebug.logException(ex);
        }
    }

    /**
     * Method: onDown
     * Description: move selected row down
     */
    private void onDown()
    {
        try
        {
            // retrieve selected row
            int nRowIndex = m_nameTable.getSelectedRow();

            // With no selection the index is -1, which passes this check whenever rows exist.
            if(nRowIndex < m_tableModel.getRowCount() - 1)
            {
            	m_tableModel.down(nRowIndex);
            	m_nameTable.setRowSelectionInterval(nRowIndex+1,nRowIndex+1);
            
        		// set modified when a row is moved
           		m_bChanged = true;
        		m_vwBusinessItem.setModified(m_bChanged);
            }	
        }
        catch (Exception ex)
        {
        	VWDebug.logException(ex);
        }
    }
}
