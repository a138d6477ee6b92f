package filenet.vw.toolkit.admin.property.queue;

import filenet.vw.api.VWException;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.api.VWWorkBasketFilterDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;
import filenet.vw.toolkit.utils.query.VWFieldListRenderer;
import filenet.vw.toolkit.utils.query.VWOperatorComboBoxRenderer;
import filenet.vw.toolkit.utils.table.VWDescriptionTableCellEditor;
import filenet.vw.toolkit.utils.table.VWDescriptionTableCellRenderer;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.table.VWTableCellEditor;
import filenet.vw.toolkit.utils.table.VWTableCellRenderer;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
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
 * This class provides the ability to maintain (add, insert, delete or modify) a
 * collection of workbasket filters.
 */
@SuppressWarnings("serial")
class VWWorkBasketFilterPanel extends JPanel implements IVWWizardPanel, TableModelListener, ListSelectionListener, IVWToolbarBorderActionListener
{
    // Member variables
    private VWWorkBasketDefinition m_workBasketDef = null; // the workbasket
                                                           // definition
    private VWToolbarBorder m_workBasketFiltersToolBar = null; // the toolbar
    private VWTable m_workBasketFilterTable = null; // the workbasket filter
                                                    // table
    private VWWorkBasketFilterTableModel m_workBasketFilterTableModel = null; // the
                                                                              // workbasket
                                                                              // filter
                                                                              // table
                                                                              // model
    private VWExposedFieldTableCellEditor m_exposedFieldCellEditor = null; // the
                                                                           // cell
                                                                           // editor
                                                                           // for
                                                                           // the
                                                                           // field
                                                                           // column
    private JComboBox m_operatorListEditorCombo = null; // the editor for the
                                                        // operator column

    /**
     * Constructs a VWWorkBasketFilterPanel object.
     * 
     * @param sessionInfo
     *            The current login credentials.
     */
    public VWWorkBasketFilterPanel(VWSessionInfo sessionInfo)
    {
        // Create our controls
        createControls(sessionInfo);
        // Validate our selection
        onSelectedWorkBasketFilter();
        // Initially disable the controls
        setEnabled(false);
    }

    /**
     * Allows the user to enable or disable all of the controls on the panel.
     * 
     * @param bEnabled
     *            True to enable the controls, otherwise false.
     */
    public void setEnabled(boolean bEnabled)
    {
        // State 2 disables the named buttons and state 1 enables them, matching the use in
        // onSelectedWorkBasketFilter.
        int nButtonState = 2;
        // Integer.MAX_VALUE sets every button bit, so the first event disables the whole toolbar
        // before the enabled subset is turned back on.
        int nButtons = Integer.MAX_VALUE;

        // Disable all of the buttons on the toolbar
        m_workBasketFiltersToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketFiltersToolBar.getClientPanel(), nButtonState,
                nButtons));

        if(bEnabled)
        {
            // Now selectively enable the buttons on
            // the toolbar
            nButtonState = 1;
            // Start from the add button only; 16 is the same ID that the toolbar handler treats as
            // add.
            nButtons = 16;

            // Copy and delete buttons
            if(m_workBasketFilterTable.getSelectedRow() != -1)
                nButtons |= 0x10000040;

            m_workBasketFiltersToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketFiltersToolBar.getClientPanel(), nButtonState,
                    nButtons));
        }

        // Enable or disable the table
        m_workBasketFilterTable.setEnabled(bEnabled);
    }

    /**
     * Verifies that there are no errors in the modifications that were made to
     * the workbasket filter data.
     */
    public void checkForErrors() throws Exception
    {
        // First stop the editing
        stopEditing();

        // If we don't have a valid workbasket, then
        // we can't validate anything
        if(m_workBasketDef == null)
            return;

        // Now check for a valid field and operator
        for(int nRowIndex = 0; nRowIndex < m_workBasketFilterTableModel.getRowCount(); nRowIndex++)
        {
            // Get the filter
            VWWorkBasketFilterDefinition wbFilterDef = (VWWorkBasketFilterDefinition) m_workBasketFilterTableModel.getRowItemAt(nRowIndex);

            // Validate the search field
            if(wbFilterDef.getSearchField() == null)
                throw new VWException("vw.toolkit.admin.property.queue.WorkBasketFilterHasNullSearchField",
                        "In-basket ''{0}'' - filter ''{1}'' has an empty field value.",
                        new Object[] { m_workBasketDef.getName(), wbFilterDef.getName() });

            // Validate the operator
            if(wbFilterDef.getOperator() < 0 || wbFilterDef.getOperator() > 7)
                throw new VWException("vw.toolkit.admin.property.queue.WorkBasketFilterHasInvalidOperator",
                        "In-basket ''{0}'' - filter ''{1}'' has an invalid operator.",
                        new Object[] { m_workBasketDef.getName(), wbFilterDef.getName() });
        }
    }

    /**
     * Gets the online help topic associated with this panel.
     * 
     * @return The topic identifier.
     */
    public String getHelpTopic()
    {
        return "filter_definition";
    }

    /**
     * Gets a unique identifier for this panel.
     * 
     * @return The unique panel identifier.
     */
    public String getUniqueIdentifier()
    {
        return "FILTER_DEFINITION";
    }

    /**
     * Gets the instruction text associated with the panel.
     * 
     * @return The instructions.
     */
    public String getInstructions()
    {
        return VWResource.FilterDefinitionPanelInstructions;
    }

    /**
     * Gets the title text associated with the panel.
     * 
     * @return The title.
     */
    public String getTitle()
    {
        return VWResource.FilterDefinitionPanelTitle;
    }

    /**
     * Initializes the panel.
     */
    public void initialize() throws Exception
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#releaseResources()
     */
    public void releaseResources()
    {
        // Each reference is set to null after release, so calling this method a second time does
        // nothing more.
        if(m_workBasketFiltersToolBar != null)
        {
            m_workBasketFiltersToolBar.releaseResources();
            m_workBasketFiltersToolBar = null;
        }

        if(m_workBasketFilterTable != null)
        {
            m_workBasketFilterTable.removeAll();
            m_workBasketFilterTable = null;
        }

        if(m_workBasketFilterTableModel != null)
        {
            m_workBasketFilterTableModel.releaseResources();
            m_workBasketFilterTableModel = null;
        }

        m_workBasketDef = null;
        // Detaches all child components, so the panel cannot be reused after release.
        removeAll();
    }

    /**
     * Returns the display state of the wizard.
     * 
     * @return True to display the wizard, false to hide it.
     */
    public boolean getDisplayState()
    {
        return true;
    }

    /**
     * Sets the display state of the wizard.
     * 
     * @param bState
     *            True to display the wizard, false to hide it.
     */
    public void setDisplayState(boolean bState)
    {
    }

    /**
     * Returns the enable state of the finish button.
     * 
     * @return True to enable the finish button.
     */
    public boolean getEnableFinishButton()
    {
        return true;
    }

    /**
     * Each time for the table is updated remove the selection so that we get a
     * new selection event.
     * 
     * @param event
     *            The table model event.
     */
    public void tableChanged(TableModelEvent event)
    {
        switch(event.getType())
        {
        case TableModelEvent.DELETE:
        case TableModelEvent.INSERT:
            // We have added or removed a row
            int nRow = event.getLastRow();

            // The event's last row can be negative, for example for a whole-table change, so clamp
            // it into the current row range. After a delete of the final row the index is pulled
            // back to the new last row; an empty table gives -1 and nothing is selected.
            if(nRow < 0)
                nRow = 0;

            if(nRow > m_workBasketFilterTable.getRowCount() - 1)
                nRow = m_workBasketFilterTable.getRowCount() - 1;

            // Only reached when the table has no rows, because the clamp above yields
            // getRowCount() - 1 = -1.
            if(nRow == -1)
                return;

            // Clearing a selection that already sits on the target row forces a fresh selection
            // event, so the toolbar and operator combo are refreshed even when the selected index
            // does not change.
            if(nRow == m_workBasketFilterTable.getSelectedRow())
                m_workBasketFilterTable.clearSelection();

            m_workBasketFilterTable.setRowSelectionInterval(nRow, nRow);
            break;
        case TableModelEvent.UPDATE:
            // Was this a field column update?
            if(event.getColumn() == 1)
                updateOperatorCombo();
            break;
        }
    }

    /**
     * Handles the event when an item is selected in the workbasket filter table
     * 
     * @param event
     *            The list selection event.
     */
    public void valueChanged(ListSelectionEvent event)
    {
        try
        {
            // If we are in the middle of selecting
            // an item, do nothing and wait for
            // the final selected item to appear,
            // otherwise do the selection
            if(event.getValueIsAdjusting() == true)
                return;

            // Only selection changes from the filter table's own selection model update the
            // toolbar.
            if(event.getSource().equals(m_workBasketFilterTable.getSelectionModel()))
                onSelectedWorkBasketFilter();
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

    /**
     * This method is called when an event occurs in the toolbar.
     * 
     * @param event
     *            The event information.
     */
    public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event)
    {
        try
        {
            // Stop any editing that is
            // in progress
            stopEditing();

            // See which button was pressed
            // and take the appropriate action
            if(event.getSource() == m_workBasketFiltersToolBar)
            {
                // See how we're supposed to process
                // this button click
                switch(event.getID())
                {
                case 16:
                    // Add a new filter
                    m_workBasketFilterTableModel.addNewWorkBasketFilter();
                    break;
                case 64:
                {
                    // Copy the selected filter
                    int nRowIndex = m_workBasketFilterTable.getSelectedRow();

                    // Copy and delete do nothing without a selected row; the buttons are normally
                    // disabled then, but the event may still arrive.
                    if(nRowIndex == -1)
                        return;

                    m_workBasketFilterTableModel.copyWorkBasketFilterAtIndex(nRowIndex);
                    break;
                }
                // 268435456 is the delete button ID (0x10000000), the highest bit in the toolbar
                // mask built in createControls.
                case 268435456:
                {
                    int nRowIndex = m_workBasketFilterTable.getSelectedRow();

                    if(nRowIndex == -1)
                        return;

                    // Delete the selected filter
                    m_workBasketFilterTableModel.deleteWorkBasketFilterAtIndex(nRowIndex);
                    break;
                }
                }
            }
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

    /**
     * Initializes the panel with a workbasket definition.
     * 
     * @param workBasketDef
     *            The workbasket definition.
     */
    protected void setWorkBasketDefinition(VWWorkBasketDefinition workBasketDef)
    {
        try
        {
            // Set the workbasket
            m_workBasketDef = workBasketDef;

            // Do we have to cleanup?
            if(m_workBasketDef == null)
                setEnabled(false);
            else
            {
                // Initialize our UI controls
                setEnabled(true);
                // The field cell editor needs the same workbasket so its field choices match the
                // rows shown.
                m_workBasketFilterTableModel.setWorkBasketDefinition(workBasketDef);
                m_exposedFieldCellEditor.setWorkBasketDefinition(workBasketDef);

                // Select the first filter definition
                if(m_workBasketFilterTableModel.getRowCount() > 0)
                    m_workBasketFilterTable.setRowSelectionInterval(0, 0);
            }
        }
        catch(Exception ex)
        {
            // Log the error and continue
            VWDebug.logException(ex);
        }
    }

    /**
     * Sets the queue definition associated with management of the workbasket.
     * 
     * @param queueDef
     *            The queue definition.
     */
    protected void setQueueDefinition(VWQueueDefinition queueDef)
    {
        // Fails with a NullPointerException if the field column editor was not created in
        // createControls.
        m_exposedFieldCellEditor.setQueueDefinition(queueDef);
    }

    /**
     * Used to indicate whether or not any changes have been made that need to
     * be saved.
     * 
     * @return true if modifications were made, otherwise false.
     */
    protected boolean isModified()
    {
        // Commit any open edit so a pending cell change counts as a modification.
        stopEditing();

        // After releaseResources the model is null and the panel reports no modification.
        if(m_workBasketFilterTableModel != null)
            return m_workBasketFilterTableModel.isModified();

        return false;
    }

    /**
     * Used to reset the modified flag.
     */
    protected void resetModifiedFlag()
    {
        if(m_workBasketFilterTableModel != null)
            m_workBasketFilterTableModel.resetModifiedFlag();
    }

    /**
     * Used to stop editing on the table.
     */
    protected void stopEditing()
    {
        if(m_workBasketFilterTable != null)
            m_workBasketFilterTable.stopEditing();
    }

    /**
     * Creates controls on the panel.
     */
    private void createControls(VWSessionInfo sessionInfo)
    {
        try
        {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Create the workbasket filter toolbar with add, copy and delete buttons
            int nButtons = 268435536;
            m_workBasketFiltersToolBar = new VWToolbarBorder(VWResource.DefineInbasketFilters, nButtons, VWResource.DefineInbasketFiltersDescription);
            m_workBasketFiltersToolBar.setToolbarBackground(getBackground());
            m_workBasketFiltersToolBar.addToolbarBorderActionNotifier(this);
            VWAccessibilityHelper.setAccessibility(m_workBasketFiltersToolBar, this, VWResource.DefineInbasketFilters,
                    VWResource.DefineInbasketFiltersDescription);
            JPanel childPanel = m_workBasketFiltersToolBar.getClientPanel();
            childPanel.setLayout(new BorderLayout());

            // Add a table to the toolbar
            m_workBasketFilterTableModel = new VWWorkBasketFilterTableModel(sessionInfo);
            m_workBasketFilterTableModel.addTableModelListener(this);

            // Set the table
            m_workBasketFilterTable = new VWTable(m_workBasketFilterTableModel);
            m_workBasketFilterTable.setRowSelectionAllowed(true);
            // Single selection keeps the copy and delete actions tied to exactly one row.
            m_workBasketFilterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            m_workBasketFilterTable.getSelectionModel().addListSelectionListener(this);
            m_workBasketFilterTable.setRowHeight(26);

            // Set the cell renderer and editor
            m_workBasketFilterTable.setDefaultRenderer(String.class, new VWTableCellRenderer());
            m_workBasketFilterTable.setDefaultEditor(String.class, new VWTableCellEditor(new JTextField()));
            VWAccessibilityHelper.setAccessibility(m_workBasketFilterTable, this, VWResource.InbasketFilterList, VWResource.InbasketFilterList);
            VWAccessibilityHelper.setLabelFor(new JLabel(VWResource.InbasketFilters), m_workBasketFilterTable);

            // For the field column, add the list renderer and editor.
            TableColumn tcElement = m_workBasketFilterTable.getColumnModel().getColumn(1);

            if(tcElement != null)
            {
                tcElement.setCellRenderer(new VWFieldListRenderer());
                m_exposedFieldCellEditor = new VWExposedFieldTableCellEditor(sessionInfo);
                tcElement.setCellEditor(m_exposedFieldCellEditor);
            }

            // For the operator column, add the combo renderer and editor.
            tcElement = m_workBasketFilterTable.getColumnModel().getColumn(2);

            if(tcElement != null)
            {
                tcElement.setCellRenderer(new VWOperatorComboBoxRenderer());
                m_operatorListEditorCombo = new JComboBox();
                m_operatorListEditorCombo.setRenderer(new VWOperatorComboBoxRenderer());
                tcElement.setCellEditor(new DefaultCellEditor(m_operatorListEditorCombo));
            }

            // For the tool-tip column, add the renderer and editor.
            tcElement = m_workBasketFilterTable.getColumnModel().getColumn(4);

            if(tcElement != null)
            {
                tcElement.setPreferredWidth(60);
                tcElement.setCellRenderer(new VWDescriptionTableCellRenderer());
                tcElement.setCellEditor(new VWDescriptionTableCellEditor(sessionInfo, VWResource.ToolTip, VWResource.CreateToolTipHelperText));
            }

            childPanel.add(new JScrollPane(m_workBasketFilterTable), BorderLayout.CENTER);
            add(m_workBasketFiltersToolBar, BorderLayout.CENTER);
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

    /**
     * Changes the states on the toolbar depending on if an item is selected.
     */
    private void onSelectedWorkBasketFilter()
    {
        try
        {
            int nRowIndex = m_workBasketFilterTable.getSelectedRow();
            // Copy and delete buttons
            int nButtons = 268435520;

            if(nRowIndex == -1)
                m_workBasketFiltersToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketFiltersToolBar.getClientPanel(),
                        2, nButtons));
            else
                m_workBasketFiltersToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketFiltersToolBar.getClientPanel(),
                        1, nButtons));

            updateOperatorCombo();
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

    /**
     * Updates the combo box in the operator column, depending on the field in
     * the currently selected row.
     */
    private void updateOperatorCombo()
    {
        try
        {
            // Start with an empty model
            DefaultComboBoxModel cbModel = new DefaultComboBoxModel();

            // Update the combo depending on the selected
            // table row
            int nRowIndex = m_workBasketFilterTable.getSelectedRow();

            // With no selection, or a row whose field is still null, the combo keeps the empty
            // model and offers no operators.
            if(nRowIndex != -1)
            {
                // Get the exposed field
                VWExposedFieldDefinition fieldDef = (VWExposedFieldDefinition) m_workBasketFilterTableModel.getValueAt(nRowIndex,
                        1);

                if(fieldDef != null)
                    cbModel = VWOperatorComboBoxRenderer.getComboBoxModel(fieldDef.getFieldType(), false);
            }

            // The model is replaced on every call, so any operator list from the previously
            // selected row never carries over to a row with another field type.
            m_operatorListEditorCombo.setModel(cbModel);

            // Match the orientation of the default locale
            ComponentOrientation compOrientation = ComponentOrientation.getOrientation(Locale.getDefault());
            m_operatorListEditorCombo.setComponentOrientation(compOrientation);
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

}
