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

import org.apache.juddi.datatype.Description;

/**
 * Panel that edits the description list of a business item in a single-selection table under a
 * toolbar border; edits stay in the table model until update() copies them to the item.
 */
public class VWUDDIBusinessGeneralDescPanel extends JPanel implements TableModelListener, ListSelectionListener,
		IVWToolbarBorderActionListener, IVWUDDIPanelOperation
{
	// member variables
	private VWUDDIBusinessItem m_vwBusinessItem = null; 
    private Frame m_parentFrame = null;
    private VWToolbarBorder m_toolBarBorder = null;
    private VWTable m_descriptionTable = null;
    private VWUDDIDescriptionTableModel m_tableModel = null;
    private boolean m_bChanged = false;
	
	public VWUDDIBusinessGeneralDescPanel(Frame parent, VWUDDIBusinessItem businessItem)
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
	        m_descriptionTable.clearSelection();
	        
	        // select the first row by default
	        if (m_descriptionTable.getRowCount() > 0)
	        	m_descriptionTable.setRowSelectionInterval(0, 0);
	        else // hide delete, modify, up and down buttons (command 2 hides, command 1 shows)
	        {
	        	// With no rows there is nothing to delete, modify or move, so all four row buttons
	        	// start hidden; the IDs match the cases handled in toolbarBorderActionPerformed.
	        	m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_toolBarBorder.getClientPanel(),
	        			2, 268435456));
	        	m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_toolBarBorder.getClientPanel(),
	        			2, 32));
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
		// The panel flag is never set in this class, so in practice this reports the table model's
		// own change state.
		return m_bChanged || m_tableModel.hasChanged();
	}
	
    /**
     * Method: stopEditing
     * Description: stop editing.
     */
    public void stopEditing()
    {
    	if (m_descriptionTable != null)
    		m_descriptionTable.stopEditing();
    }
    
    /**
     * Method: validateData
     * Description: validate the field is correctly filled.
     * 
     */
    public boolean validateData()
    {
    	// Any edit still open in a cell is not committed here; callers should call stopEditing
    	// first, as update does.
    	return m_tableModel.verifyDescriptions();
    }
    
    /**
     * Method: update
     * Description: save update data
     */
    public boolean update()
    {
    	// Starts true so that an unchanged model counts as a successful update.
    	boolean bSuccess = true;
    	
        try
        {
        	// stop editing before update
        	stopEditing();
        	
        	// update the business entity if something changed
    		if (m_tableModel.hasChanged())
    		{
        		// Validation runs only when the model changed, so unchanged invalid data is not
        		// rejected here.
        		bSuccess = m_tableModel.verifyDescriptions();
        		if (bSuccess)
        		{	
        			Vector descriptionList = m_tableModel.getVector();
        			// The item receives the model's vector only when every description passes
        			// verification; on failure the item keeps its old list.
        			m_vwBusinessItem.setDescriptionVector(descriptionList);
        		}	
        	}
        }
		catch(Exception ex)
		{
			VWDebug.logException(ex);
			// An exception leaves bSuccess at its prior value, which can still be true, so the
			// caller may see success after the error dialog.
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
    	
    	// Editing must stop before the model is rebound, or a pending cell value would be written
    	// into the new item's data.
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
                if (m_descriptionTable.getRowCount() > 0)
                {
                	// Selects the row before the last changed one, clamped to 0; for example a
                	// delete of row 3 selects row 2, and a change at row 0 selects row 0.
                	int nRow = tme.getLastRow() - 1;
                	if (nRow < 0)
                		nRow = 0;
                		
                	// Clearing first forces a selection event even when the target row is already
                	// selected, so the toolbar buttons are recomputed.
                	if (nRow == m_descriptionTable.getSelectedRow())
                		m_descriptionTable.clearSelection();	
                		
                	m_descriptionTable.setRowSelectionInterval(nRow, nRow);
                	m_descriptionTable.ensureRowIsVisible(nRow);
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
    	// Skips intermediate drag events so buttons are updated once, for the final selection.
    	if (!event.getValueIsAdjusting())
    	{
    		// All row buttons are hidden first and then shown only as the current selection
    		// allows, so no state from the previous selection carries over.
    		JPanel clientPanel = m_toolBarBorder.getClientPanel();

            // hide up, down, delete and modify buttons
            m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 2, 
                    1));
            m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 2, 
                    2));
            m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 2, 
                    268435456));
            m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 2, 
                    32));

            // enable move up or move down button if select one entry or entries
            int nRowIndex = m_descriptionTable.getSelectedRow();
            int nRowCount = m_descriptionTable.getRowCount();

            // Move up is shown only above the first row and move down only above the last; delete
            // and modify are shown for any selected row.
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
                
                // enable delete button
                m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 1, 
					268435456));
                
            	// enable modify button
                m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(clientPanel, 1, 
                		32));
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
        	switch (e.getID())
        	{
	            // add description row
        		case 16:
	            {
        			// stop table editing
        			stopEditing();

        			// The new row's index is the row count taken before the add, so it is the
        			// appended row, for example index 3 when 3 rows already exist.
        			int nRow = m_tableModel.getRowCount();
        			m_tableModel.addRow();
        			// Selecting cell (row, 0) of the new row lets the user start typing into it at
        			// once.
        			m_descriptionTable.setRowSelectionInterval(nRow,nRow);
        			m_descriptionTable.setColumnSelectionInterval(0,0);
        			m_descriptionTable.ensureRowIsVisible(nRow);
	            }	
        		break;
        		
        		// modify description
        		case 32:
        		{
        			// The event ID equals the button value passed to the toolbar border, so these
        			// cases must stay in step with the button mask used when the border is
        			// created.
        			onModifyText();
        		}	
        		break;
           		
	            // move row to up position
	            case 1:
	                onUp();
	                break;

	            // move row to down position
	            case 2:
	                onDown();
	                break;

        		// delete business descriptions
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
            createDescriptionsPanel();
            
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
    	return m_tableModel.getVector();
    }
    
    /**
     * Method: 	resetTableData
     * Description: reset data to table with a vector
     */
    public void resetTableData(Vector data)
    {
    	m_tableModel.resetData(data);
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
		// Each field is nulled after release, so a second call skips it; calls that use the model
		// afterwards would fail.
		if (m_toolBarBorder != null)
		{
			m_toolBarBorder.releaseReferences();
			m_toolBarBorder = null;
		}
		
		if (m_descriptionTable != null)
		{	
			m_descriptionTable.removeAll();
			m_descriptionTable = null;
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
     * Method: createDescriptionsPanel
     * Description: create desciption list panel
     */
    private void createDescriptionsPanel()
    {
        try
        {
        	// create the toolbar border with delete, modify, add, up and down buttons
            m_toolBarBorder = new VWToolbarBorder(VWResource.s_businessDescription, 268435507);
            m_toolBarBorder.addToolbarBorderActionNotifier(this);
            
            // create descriptions table model
            m_tableModel = new VWUDDIDescriptionTableModel(m_parentFrame, m_vwBusinessItem);
            m_tableModel.addTableModelListener(this);
            
            // create description table
            m_descriptionTable = new VWTable(m_tableModel);
            m_descriptionTable.setRowSelectionAllowed(true);
            m_descriptionTable.getSelectionModel().addListSelectionListener(this);
            m_descriptionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            // Column 0 is held at 20 pixels; column 1 gets tooltips; column 2 is the language
            // column.
            TableColumn tcElement = m_descriptionTable.getColumn(m_tableModel.getColumnName(0));
            if (tcElement != null)
    		{
    			tcElement.setMaxWidth(20);
    		}
    		
            tcElement = m_descriptionTable.getColumn(m_tableModel.getColumnName(1));
            if (tcElement != null)
        	{
    	        // set the cell renderer
                tcElement.setCellRenderer(new VWToolTipTableCellRenderer());
        	}
    		
            // set custom combo box for language column editors
    		tcElement = m_descriptionTable.getColumn(m_tableModel.getColumnName(2));
    		if (tcElement != null)
    		{
    			// The language column edits through the model's combo box, so only the offered
    			// language values can be chosen.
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

    	        // Equal min and max widths keep the language column at exactly 130 pixels when the
    	        // table is resized.
    	        tcElement.setMaxWidth(columnWidth);
    	        tcElement.setMinWidth(columnWidth);
    		}	
            
            // set panel layout      
            JPanel panel = m_toolBarBorder.getClientPanel();
            panel.setLayout(new BorderLayout());
            panel.add(new JScrollPane(m_descriptionTable), BorderLayout.CENTER);
        }
        catch (Exception ex)
        {
            VWDebug.logException(ex);
        }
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
            int rows[] = m_descriptionTable.getSelectedRows();

            // Rows are removed from the highest index down so that earlier removals do not shift
            // the indices still to be removed.
            for (int nIndex = rows.length - 1; nIndex >= 0 ; nIndex--)
            {
                // delete from table
                m_tableModel.removeRow(rows[nIndex]);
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
            int nRowIndex = m_descriptionTable.getSelectedRow();

            if(nRowIndex > 0)
            {
            	m_tableModel.up(nRowIndex);
            	// The selection follows the moved row so repeated clicks keep moving the same
            	// entry.
            	m_descriptionTable.setRowSelectionInterval(nRowIndex-1,nRowIndex-1);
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
            int nRowIndex = m_descriptionTable.getSelectedRow();

            // With no selection the index is -1, which passes this check whenever rows exist, so
            // down is then called with -1.
            if(nRowIndex < m_tableModel.getRowCount() - 1)
            {
            	m_tableModel.down(nRowIndex);
            	m_descriptionTable.setRowSelectionInterval(nRowIndex+1,nRowIndex+1);
            }	
        }
        catch (Exception ex)
        {
        	VWDebug.logException(ex);
        }
    }
    
    /**
     * Method: onModifyText
     * 
     * Description: allow use to modify locale description
     */
    private void onModifyText()
    {
        try
        {
            int rowIndex = m_descriptionTable.getSelectedRow();   

            // A null description, such as from no selection, skips the dialog entirely.
            Description theDescription = m_tableModel.getDescription(rowIndex);
			if (theDescription != null)
			{
	    		VWUDDIDescriptionEditDialog editDialog = new VWUDDIDescriptionEditDialog(m_parentFrame, theDescription);
	    		// The dialog is assumed modal; its status and values are read right after
	    		// setVisible returns.
	    		editDialog.setVisible(true);
	    		
	    		// retrieve return status
	    		int retStatus = editDialog.getReturnStatus();
	    		
	    		// save changes if OK button was clicked and the orignal value has changes 
	    		if (retStatus == 0)
	    		{
	    			if (editDialog.hasChanged())
	    			{
	    				Description retDescription = editDialog.getDescription();
	    				m_tableModel.setDescription(retDescription, rowIndex);
	    			}	
	    		}
	    		
	    		// release resource
	    		editDialog.releaseResources();
			}
        }
        catch (Exception ex)
        {
        	VWDebug.logException(ex);
        }
    }

}
