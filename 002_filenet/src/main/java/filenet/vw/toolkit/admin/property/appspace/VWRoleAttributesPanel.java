package filenet.vw.toolkit.admin.property.appspace;

import filenet.vw.api.VWRoleDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;
import filenet.vw.toolkit.utils.table.VWFieldsCellEditor;
import filenet.vw.toolkit.utils.table.VWFieldsCellRenderer;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.table.VWTableCellEditor;
import filenet.vw.toolkit.utils.table.VWTableCellRenderer;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
* Wizard panel that shows and edits the attributes of a role in a table.
*/
class VWRoleAttributesPanel extends JPanel implements IVWWizardPanel, TableModelListener,
                        ListSelectionListener, IVWToolbarBorderActionListener
{

    private VWRoleDefinition m_roleDef = null;
    private VWToolbarBorder m_toolbarBorder = null;
    private VWRoleAttributesTableModel m_attributesTableModel = null;
    private VWTable m_attributesTable = null;

    /**
     * The panel starts disabled until setRoleDefinition supplies a role.
     */
    public VWRoleAttributesPanel(VWSessionInfo sessionInfo)
    {
		createControls(sessionInfo);
        setEnabled(false);
    }

    /**
     * Sets the state of the toolbar buttons and enables or disables the
     * attributes table.
     */
    public void setEnabled(boolean bEnabled)
    {
        // Reset the state of all toolbar buttons.
        int nButtonState = 2;
        // Integer.MAX_VALUE has every bit below the sign bit set, so the reset reaches every
        // button.
        int nButtons = Integer.MAX_VALUE;
        m_toolbarBorder.clientActionPerformed(
            new VWToolbarBorderClientActionEvent(m_toolbarBorder.getClientPanel(),
            nButtonState, nButtons));

        // Buttons outside the mask built below keep the state from the reset above.
        if(bEnabled)
        {
            nButtonState = 1;
            nButtons = 16;

            // With no selected row only the 16 bit is set. With a selection, 1 is added unless it
            // is the first row, 2 unless it is the last, and 0x10000000 always. For row 0 of 3
            // rows the mask is 16|2|0x10000000.
            int nSelectedRow = m_attributesTable.getSelectedRow();
            if(nSelectedRow != -1)
            {
                if(nSelectedRow > 0)
                    nButtons |= 1;
                if(nSelectedRow < (m_attributesTableModel.getRowCount()-1))
                    nButtons |= 2;
                // 0x10000000 equals 268435456, the same value used for the toolbar border and the
                // delete action below.
                nButtons |= 0x10000000;
            }
            m_toolbarBorder.clientActionPerformed(
                new VWToolbarBorderClientActionEvent(m_toolbarBorder.getClientPanel(),
                nButtonState, nButtons));
       }
       m_attributesTable.setEnabled(bEnabled);
    }

    //**************************************************************************
	// Implement IVWWizardPanel interface.
	//**************************************************************************

    /**
     * Checks for any user interface errors and throws an exception if any are
     * found.
     */
    public void checkForErrors() throws Exception
    {
        // If any cell editors are open, stop them.
        stopEditing();

        if(m_roleDef == null)
            return;
    }

    /**
     * Returns the current online help topic for this wizard panel.
     */
    public String getHelpTopic()
    {
        return "attributes";
    }

    /**
     * Returns the unique identifier for this wizard panel.
     */
    public String getUniqueIdentifier()
    {
        return "ATTRIBUTES";
    }

    /**
     * Returns the current instructions for this wizard panel.
     */
    public String getInstructions()
    {
        return VWResource.AttributePanelInstructions;
    }

    /**
     * Returns the current title for this wizard panel.
     */
    public String getTitle()
    {
        return VWResource.AttributePanelTitle;
    }

    /**
     * The wizard calls this method whenever the wizard panel becomes the
     * current panel.
     */
    public void initialize() throws Exception
    {
    }

    /**
     * The wizard panel should release any references it holds so it can be
     * freed by garbage collection.
     */
    public void releaseResources()
    {
        if(m_toolbarBorder != null)
        {
            // After this block the panel must not be used again, because setEnabled and the
            // listeners dereference these fields.
            m_toolbarBorder.addToolbarBorderActionNotifier(this);
            m_toolbarBorder.releaseReferences();
            m_toolbarBorder = null;
        }
        if(m_attributesTableModel != null)
        {
            m_attributesTableModel.releaseReferences();
            m_attributesTableModel = null;
        }
        if(m_attributesTable != null)
        {
            m_attributesTable.getSelectionModel().removeListSelectionListener(this);
            m_attributesTable.removeAll();
            m_attributesTable = null;
        }
        m_roleDef = null;
        removeAll();
    }

    /**
     * Returns the display state for this wizard panel.  Returns TRUE if the
     * wizard panel is visible and FALSE if the wizard panel is not visible.
     */
    public boolean getDisplayState()
    {
        return true;
    }

    /**
     * Sets the display state for this wizard panel.  Does nothing here.
     */
    public void setDisplayState(boolean state)
    {
    }

    /**
     * Returns true, if the state of the wizard panel allows the finish button
     * to be enabled.  Otherwise, false is returned.
     */
    public boolean getEnableFinishButton()
    {
        // The finish button should always be enabled.
        return true;
    }


    //**************************************************************************
	// Implement TableModelListener interface.
	//**************************************************************************

    public void tableChanged(TableModelEvent event)
    {
		try
		{
			switch(event.getType())
			{
                // After an insert or delete, select the row before the last changed one.
			    case TableModelEvent.INSERT:
			    case TableModelEvent.DELETE:

                        // If the last changed row is 4, row 3 is selected. A change at row 0 gives
                        // -1, which is clamped to 0.
                        int nRowIndex = event.getLastRow() - 1;
                        if(nRowIndex < 0) nRowIndex = 0;

                        // Setting an unchanged selection fires no selection event. Clearing first
                        // makes valueChanged run and recompute the toolbar state.
                        if(nRowIndex == m_attributesTable.getSelectedRow())
                            m_attributesTable.clearSelection();

                        // When the table is empty this throws IllegalArgumentException, which the
                        // catch below only logs.
                        m_attributesTable.setRowSelectionInterval(nRowIndex, nRowIndex);
					break;
				default:
					break;
			}
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
		}
    }


    //**************************************************************************
	// Implement ListSelectionListener interface.
	//**************************************************************************

    public void valueChanged(ListSelectionEvent event)
    {
        if(event.getValueIsAdjusting())
            return;		// Ignore, not settled yet.

        // The delete state is first set off, then set on again only for a selected row that is not
        // the last one.
        Object source = m_toolbarBorder.getClientPanel();
        m_toolbarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(source,
            2,
            268435456));

        // Enable the delete button unless nothing or the last row is selected.
        int nRowindex = m_attributesTable.getSelectedRow();
        if(m_attributesTableModel != null && nRowindex != -1)
        {
            if(nRowindex != (m_attributesTableModel.getRowCount()-1))
            {
                m_toolbarBorder.clientActionPerformed(
                    new VWToolbarBorderClientActionEvent(source, 1,
                    268435456));
            }
        }
    }


    //**************************************************************************
	// Implement IVWToobarBorderActionListener interface.
	//**************************************************************************

    public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event)
    {
        if(m_attributesTable == null || m_attributesTableModel == null) return;

        switch(event.getID())
        {
            // 268435456 is the value given to VWToolbarBorder in createControls. The selected row
            // is passed as is, which is -1 when nothing is selected.
            case 268435456:
            {
                m_attributesTableModel.deleteItem(m_attributesTable.getSelectedRow());
                break;
            }
            default:
                break;
        }
    }


    /**
     * The wizard panel will display data based on the current selected field.
     * Select a field, display the role attributes.
     */
    protected void setRoleDefinition(VWRoleDefinition roleDef) 
    {
        try
        {
            m_roleDef = roleDef;
            if(m_roleDef == null)
            {
                setEnabled(false);
            }
            else
            {
                // The toolbar is enabled from the current selection. The row selection set below
                // then triggers valueChanged to refine it.
                setEnabled(true);
                // A pending cell edit is stopped before the model switches role, so it is saved
                // against the role being left.
                stopEditing();
                m_attributesTableModel.setSelectedRole(m_roleDef);

                // Highlight the first item.
                if(m_attributesTableModel.getRowCount() > 0)
                    m_attributesTable.setRowSelectionInterval(0, 0);
                else
                {   // Leave the delete button disabled if there's nothing to delete.
                    Object source = m_toolbarBorder.getClientPanel();
                    m_toolbarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(source,
                        2, 268435456));
                }
            }
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

    /**
     * Answers if we made any changes that would make the views user interface dirty.
     * Member data is in our custom table model so get the info from there.
     * @return true if the attributes were modified, else false.
     */
    protected boolean isModified()
    {
        // Editing is stopped first so a value still in an open editor counts as a modification.
        stopEditing();

        if(m_attributesTableModel != null)
            return m_attributesTableModel.isModified();

        return false;
    }

    /**
     * Reset any member flags that denoted the state of state of the user interface had changed.
     * The member data is in our custom table model so do this operation there.
     */
    protected void resetModifiedFlag()
    {
        if(m_attributesTableModel != null)
            m_attributesTableModel.resetModifiedFlag();
    }

    /**
     * Stops the cell editors so all changes are saved.  Note: the member data is in our custom
     * table model.
     */
    protected void stopEditing()
    {
        if(m_attributesTable != null)
            m_attributesTable.stopEditing();
    }

    /**
     * Create the user interface controls.
     */
    private void createControls(VWSessionInfo sessionInfo)
    {
        try
        {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 10, 7, 10));

            // The client panel will have a scroll pane with a table inside.
            m_toolbarBorder = new VWToolbarBorder(getTitle(),
                268435456, getInstructions());
            m_toolbarBorder.setToolbarBackground(getBackground());
            m_toolbarBorder.addToolbarBorderActionNotifier(this);
            add(m_toolbarBorder, BorderLayout.CENTER);

            JPanel clientPanel = m_toolbarBorder.getClientPanel();
			clientPanel.setLayout(new java.awt.BorderLayout());

            // Create the table model.
            m_attributesTableModel = new VWRoleAttributesTableModel(sessionInfo);
			// The listener is added before the table exists, so tableChanged must not run until
			// the table is assigned below.
			m_attributesTableModel.addTableModelListener(this);
            m_attributesTable = new VWTable(m_attributesTableModel);

            // Set up the table cell renderer.
            m_attributesTable.setDefaultRenderer(String.class, new VWTableCellRenderer());
            m_attributesTable.setDefaultEditor(String.class, new VWTableCellEditor(new JTextField()));
            m_attributesTable.setName("m_attributesTable_VWAttributesPanel");
            m_attributesTable.getSelectionModel().addListSelectionListener(this);
            // Single selection means getSelectedRow names the one row the toolbar and delete act
            // on.
            m_attributesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Set up the Data Type column.
            TableColumn tcElement = m_attributesTable.getColumnModel().getColumn(1);
            if(tcElement != null)
            {
                tcElement.setCellEditor(new DefaultCellEditor(m_attributesTableModel.getFieldTypeComboBox()));
                tcElement.setCellRenderer(new VWFieldsCellRenderer());
            }

            // Set up the Value column.
            tcElement = m_attributesTable.getColumnModel().getColumn(2);
            if(tcElement != null)
            {
                tcElement.setCellEditor(new VWFieldsCellEditor(sessionInfo.getParentFrame(), false));
                tcElement.setCellRenderer(new VWFieldsCellRenderer());
            }

            clientPanel.add(new JScrollPane(m_attributesTable), BorderLayout.CENTER);
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

}
