package filenet.vw.toolkit.admin.property.queue;

import filenet.vw.api.VWException;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;
import filenet.vw.toolkit.utils.query.VWExposedFieldSelectionDialog;
import filenet.vw.toolkit.utils.query.VWFieldListRenderer;
import filenet.vw.toolkit.utils.query.VWIndexListRenderer;
import filenet.vw.toolkit.utils.table.VWQubbleSort;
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
 * A wizard panel for editing the columns of a work basket.
 */

class VWWorkBasketColumnPanel extends JPanel implements IVWWizardPanel, TableModelListener, ListSelectionListener, IVWToolbarBorderActionListener {

	/**
	 * Constructor
	 */
	public VWWorkBasketColumnPanel(VWSessionInfo sessionInfo) {

		m_sessionInfo = sessionInfo;
		createControls();
		onSelectedWorkBasketColumn();
		setEnabled(false);

		return;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Overidden Methods
	// //////////////////////////////////////////////////////////////////////////////
	/**
	 * This overidden method sets this panel's buttons enabled or disabled based upon the state of the specified boolean.
	 * 
	 * @param bEnabled
	 *            A boolean (true - enable button(s), false - disable button(s))
	 */

	public void setEnabled(boolean bEnabled) {

		// Disable all the buttons.

		int nButtonState = 2;
		// State 2 with Integer.MAX_VALUE disables every button first, so any bit not set again
		// below stays disabled; state 1 later enables only the bits collected in nButtons.
		int nButtons = Integer.MAX_VALUE;

		// Set the state of the toolbar buttons.

		m_workBasketColumnToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketColumnToolBar.getClientPanel(), nButtonState,
				nButtons));

		// If enabling the controls, then set the button state properly based upon
		// the state of the table (selected row).

		if (bEnabled == true) {

			// Enable the add button and, depending on the selection, the others.

			nButtonState = 1;
			// The button mask 16 stands for the add button, matching case 16 in
			// toolbarBorderActionPerformed; up is 1, down is 2 and delete is 0x10000000, so the
			// masks here, in createControls and in onSelectedWorkBasketColumn must stay in step
			// with those case labels.
			nButtons = 16;

			// Check to see which rows are selected in the table. We only support selecting one row.

			int nSelectedRow = m_workBasketColumnTable.getSelectedRow();

			// With no selected row only the add button is enabled; up, down and delete need a row
			// to act on.
			if (nSelectedRow != -1) {

				// Allow the user to move a field up if it is not the first one in the list.

				if (nSelectedRow > 0) {

					nButtons |= 1;
				}

				// Determine state of the down button.

				if (nSelectedRow < m_workBasketColumnTableModel.getRowCount() - 1) {

					// A single-row table sets neither the up nor the down bit, so only add and
					// delete are enabled.
					nButtons |= 2;
				}

				// Allow the user to delete the select field name.

				nButtons |= 0x10000000;
			}

			// This second event runs only when enabling; when disabling, the table keeps the
			// all-disabled state set above.
			m_workBasketColumnToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketColumnToolBar.getClientPanel(), nButtonState,
					nButtons));
		}

		m_workBasketColumnTable.setEnabled(bEnabled);

		return;
	}

	/**
	 * This overidden method is called to verify the data for this panel.
	 */
	
	public void checkForErrors() throws Exception {

		// With no work basket definition loaded there is nothing to check, so the panel passes
		// validation.
		if(m_workBasketDef == null) {
			return;
		}
			
		VWWorkBasketColumnDefinition columnDefs[] = m_workBasketDef.getWorkBasketColumnDefinitions();

		// A work basket must keep at least one column; an empty or null column list stops the
		// wizard with this error.
		if(columnDefs == null || columnDefs.length == 0) {
			
			throw new VWException("vw.toolkit.admin.property.queue.invalidColumnCount","Please select one or more columns.");
		}

		return;
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// Implemented Methods
	// //////////////////////////////////////////////////////////////////////////////
	/**
	 * This implemented method returns the help topic for this panel.
	 */

	public String getHelpTopic() {

		return "column_selection";
	}

	/**
	 * This implemented method returns the unique identifier for this panel.
	 */

	public String getUniqueIdentifier() {

		return "COLUMN_SELECTION";
	}

	/**
	 * This implemented method returns the instructions for this panel.
	 */

	public String getInstructions() {

		return VWResource.ColumnSelectionPanelInstructions;
	}

	/**
	 * This implemented method returns the title for this panel
	 */

	public String getTitle() {

		return VWResource.ColumnSelectionPanelTitle;
	}

	/**
	 * This implemented method initializes the specified panel that will be displayed by the wizard.
	 */

	public void initialize() throws Exception {

		return;
	}

	/**
	 * This implemented method is called when the wizard is being closed and gives the panel a chance to release its resources.
	 */

	public void releaseResources() {

		if (m_workBasketColumnToolBar != null) {

			m_workBasketColumnToolBar.releaseResources();

			m_workBasketColumnToolBar = null;
		}

		if (m_workBasketColumnTable != null) {

			m_workBasketColumnTable.removeAll();

			m_workBasketColumnTable = null;
		}

		if (m_workBasketColumnTableModel != null) {
			
			m_workBasketColumnTableModel.releaseResources();

			m_workBasketColumnTableModel = null;
		}

		m_workBasketDef = null;
		
		removeAll();

		return;
	}

	/**
	 * This implemented method returns the display state of the panel on whether it should be the last panel in the wizard.
	 */

	public boolean getDisplayState() {

		return true;
	}

	/**
	 * This implemented method sets the display state of the panel on whether it should be the last panel in the wizard.
	 */

	public void setDisplayState(boolean bState) {

		return;
	}

	/**
	 * This implemented method returns whether the finish button should be enabled.
	 * 
	 * @return Returns a boolean whether the finish button should be enabled.
	 */

	public boolean getEnableFinishButton() {

		return true;
	}

	/**
	 * This implemented method is called when the rows in the table are added, updated, or deleted.
	 * 
	 * @param event
	 *            A TableModelEvent class.
	 */

	public void tableChanged(TableModelEvent event) {

		switch (event.getType()) {

			case TableModelEvent.DELETE:
			case TableModelEvent.INSERT:

				// Set the last row and make sure it is within bounds.

				int nRow = event.getLastRow();

				if (nRow < 0) {

					nRow = 0;
				}

				// A DELETE of the last row can report a row index past the new end, so the index
				// is clamped to the last remaining row, for example row 4 becomes row 3 when four
				// rows remain.
				if (nRow > m_workBasketColumnTable.getRowCount() - 1) {

					nRow = m_workBasketColumnTable.getRowCount() - 1;
				}

				// After clamping, -1 means the table is now empty and there is no row to select.
				if (nRow == -1) {

					return;
				}

				// Collapse the selection if necessary.

				if (nRow == m_workBasketColumnTable.getSelectedRow()) {

					// Clearing first makes the following selection call fire a real selection
					// change, so the button states are recomputed even when the same index stays
					// selected.
					m_workBasketColumnTable.clearSelection();
				}

				// Select the row.

				m_workBasketColumnTable.setRowSelectionInterval(nRow, nRow);

				break;
		}

		return;
	}

	/**
	 * This implemented method is called when a ListSelectionEvent occurs on this panel.
	 * 
	 * @param event
	 *            A ListSelectionEvent class.
	 */

	public void valueChanged(ListSelectionEvent event) {

		try {

			// Only the final event of a selection drag is handled, so the toolbar is not updated
			// on every intermediate change.
			if (event.getValueIsAdjusting() == true) {

				return;
			}

			Object source = event.getSource();

			if (source.equals(m_workBasketColumnTable.getSelectionModel()) == true) {

				onSelectedWorkBasketColumn();
			}

		} catch (Exception e) {

			VWDebug.logException(e);
		}

		return;
	}

	/**
	 * This implemented method is called when the user presses a button on the toolbar and the button action will be performed on the table.
	 */

	public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event) {

		try {

			// Stop editing the table cell so that a pending edit is finished
			// before the button action is performed.

			stopEditing();

			Object source = event.getSource();

			// Only events from this panel's own toolbar are acted on.
			if (source != m_workBasketColumnToolBar) {

				return;
			}

			int nRowIndex;
			int nID = event.getID();

			switch (nID) {
				case 1: // up

					// Get the selected row from the table and make sure there is actually something selected.

					nRowIndex = m_workBasketColumnTable.getSelectedRow();

					// Up is enabled only for rows above 0, but the index is still checked here
					// because no selection means there is nothing to move.
					if (nRowIndex == -1) {

						return;
					}

					// Move the field up in the table.

					m_workBasketColumnTableModel.moveWorkBasketColumnUp(nRowIndex);

					// Keep the moved field selected.

					m_workBasketColumnTable.setRowSelectionInterval(nRowIndex - 1, nRowIndex - 1);

					break;

				case 2: // down

					// Get the selected row from the table and make sure there is actually something selected.

					nRowIndex = m_workBasketColumnTable.getSelectedRow();

					if (nRowIndex == -1) {

						return;
					}

					// Move the field down in the table.

					m_workBasketColumnTableModel.moveWorkBasketColumnDown(nRowIndex);

					// Keep the moved field selected.

					m_workBasketColumnTable.setRowSelectionInterval(nRowIndex + 1, nRowIndex + 1);

					break;

				case 16: // add

					// Add new columns.

					onAddNewColumns();

					break;

				case 0x10000000: // delete

					// Get the selected row from the table and make sure there is actually something selected.

					nRowIndex = m_workBasketColumnTable.getSelectedRow();

					if (nRowIndex == -1) {

						return;
					}

					// Delete the work basket field at the specified index.

					m_workBasketColumnTableModel.deleteWorkBasketColumnAtIndex(nRowIndex);

					break;

			}

		} catch (Exception e) {

			VWDebug.logException(e);
		}

		return;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Public Methods
	// //////////////////////////////////////////////////////////////////////////////
	/**
	 * This method takes a workbasket definition and populates the panel UI.
	 * 
	 * @param workBasketDef
	 *            A work basket definition.
	 */

	protected void setWorkBasketDefinition(VWWorkBasketDefinition workBasketDef) {

		try {

			m_workBasketDef = workBasketDef;

			// Discard the field selection dialog so it is created again when needed.

			m_fieldSelectionDialog = null;

			if (m_workBasketDef == null) {

				// A null definition leaves the model holding its previous definition; only the
				// controls are disabled.
				setEnabled(false);
			}
			else {
				setEnabled(true);
				m_workBasketColumnTableModel.setWorkBasketDefinition(workBasketDef);
			}

		} catch (Exception e) {

			VWDebug.logException(e);
		}

		return;
	}

	/**
	 * This method takes a queue definition and populates the panel UI.
	 * 
	 * @param queueDef
	 *            A Queue definition.
	 */

	protected void setQueueDefinition(VWQueueDefinition queueDef) {

		m_queueDef = queueDef;

		DefaultComboBoxModel cbModel = null;

		try {

			// A null queue definition or a failure reading its indexes falls through to the empty
			// model below, so the combo still offers the "none" entry.
			VWIndexDefinition[] indexDefs = queueDef.getIndexes();
			VWQubbleSort.sort(indexDefs);
			cbModel = new DefaultComboBoxModel(indexDefs);

		} catch (Exception ex)
		{
			cbModel = new DefaultComboBoxModel();
		}

		// The "none" entry at position 0 lets a column have no index.
		cbModel.insertElementAt(VWResource.s_none, 0); // allow no index

		// The combo box may not have been created.

		if (m_indexListEditorCombo != null) {

			// The combo exists only if createControls found table column 3; otherwise only the
			// table model receives the queue definition.
			m_indexListEditorCombo.setModel(cbModel);
		}

		// This call is outside the try block, so a failure here propagates to the caller.
		m_workBasketColumnTableModel.setQueueDefinition(queueDef);

		return;
	}

	/**
	 * This method returns whether the data in the panel has been modifed.
	 * 
	 * @return Whether the data has been modified.
	 */

	protected boolean isModified() {

		// Pending cell edits are committed first so an edit still in progress counts as a
		// modification.
		stopEditing();

		if (m_workBasketColumnTableModel != null) {

			return m_workBasketColumnTableModel.isModified();
		}

		return false;
	}

	/**
	 * This method resets the modify flag in the table model.
	 */

	protected void resetModifiedFlag() {

		if (m_workBasketColumnTableModel != null) {

			m_workBasketColumnTableModel.resetModifiedFlag();
		}

		return;
	}

	/**
	 * This method stops the editing on the table if it is currently active.
	 */

	protected void stopEditing() {

		if (m_workBasketColumnTable != null) {

			m_workBasketColumnTable.stopEditing();
		}

		return;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Private Methods
	// //////////////////////////////////////////////////////////////////////////////
	/**
	 * This method creates the controls for the panel.
	 */

	private void createControls() {

		try {

			// Define the layout for this panel.

			JPanel childPanel;
			BorderLayout layout = new BorderLayout();

			setLayout(layout);
			setBorder(BorderFactory.createEmptyBorder(10, // top
					10, // left
					10, // bottom
					10) // right
			);

			// Create the toolbar for the panel (add, delete, up and down buttons).

			int nButtons = 0x10000013;

			m_workBasketColumnToolBar = new VWToolbarBorder(VWResource.DefineInbasketColumns, nButtons, VWResource.DefineInbasketColumnsDescription);
			m_workBasketColumnToolBar.setToolbarBackground(this.getBackground());
			m_workBasketColumnToolBar.addToolbarBorderActionNotifier(this);

			VWAccessibilityHelper.setAccessibility(m_workBasketColumnToolBar, this, VWResource.DefineInbasketColumns, VWResource.DefineInbasketColumnsDescription);

			childPanel = m_workBasketColumnToolBar.getClientPanel();
			childPanel.setLayout(new BorderLayout());

			// Create the editor table for the panel.

			m_workBasketColumnTableModel = new VWWorkBasketColumnTableModel(m_sessionInfo);
			m_workBasketColumnTableModel.addTableModelListener(this);

			m_workBasketColumnTable = new VWTable(m_workBasketColumnTableModel);
			m_workBasketColumnTable.setRowSelectionAllowed(true);
			// Single selection matches the toolbar logic, which reads only getSelectedRow.
			m_workBasketColumnTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_workBasketColumnTable.getSelectionModel().addListSelectionListener(this);
			m_workBasketColumnTable.setRowHeight(26);
			m_workBasketColumnTable.setDefaultRenderer(String.class, new VWTableCellRenderer());
			m_workBasketColumnTable.setDefaultEditor(String.class, new VWTableCellEditor(new JTextField()));

			VWAccessibilityHelper.setAccessibility(m_workBasketColumnTable, this, VWResource.InbasketColumnList, VWResource.InbasketColumnList);

			JLabel label = new JLabel(VWResource.InbasketColumns);

			VWAccessibilityHelper.setLabelFor(label, m_workBasketColumnTable);

			// Get the individual column within the table model.

			TableColumn tcElement;

			// Columns 0, 2 and 3 are addressed by fixed index, so a change to the table model's
			// column order must be matched here.
			tcElement = m_workBasketColumnTable.getColumnModel().getColumn(0);

			if (tcElement != null) {

				tcElement.setCellRenderer(new VWFieldListRenderer());
			}

			// Set the preferred column width.

			tcElement = m_workBasketColumnTable.getColumnModel().getColumn(2);

			if (tcElement != null) {

				tcElement.setPreferredWidth(60);
			}

			// Renderer and editor for the index column.

			tcElement = m_workBasketColumnTable.getColumnModel().getColumn(3);

			if (tcElement != null) {

				// Use custom renderer for index columns.

				tcElement.setCellRenderer(new VWIndexListRenderer());

				/**
				 * Use combo box editor for index columns.
				 */

				m_indexListEditorCombo = new JComboBox();
				m_indexListEditorCombo.setRenderer(new VWIndexListRenderer());
				// The index column is edited through a shared combo whose model setQueueDefinition
				// replaces, so index choices follow the current queue.
				tcElement.setCellEditor(new DefaultCellEditor(m_indexListEditorCombo));
			}

			// Add the table and attach a scroll pane.

			childPanel.add(new JScrollPane(m_workBasketColumnTable), BorderLayout.CENTER);

			// Add the newly created toolbar to the panel.

			add(m_workBasketColumnToolBar, BorderLayout.CENTER);

		} catch (Exception e) {

			VWDebug.logException(e);
		}

		return;
	}

	/**
	 * This method sets the state of the buttons based upon what the developer has selected in the panel.
	 */

	private void onSelectedWorkBasketColumn() {

		try {

			// Get the selected rows from the table and update the state of the button depending upon the information selected
			// in the table. We only support single row selection on this dialog.

			int nRowIndex = m_workBasketColumnTable.getSelectedRow();

			// Disable the delete, up and down buttons first.

			int nButtons = 0x10000003;

			m_workBasketColumnToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketColumnToolBar.getClientPanel(),
					2, nButtons));

			// Set the state of the buttons selectively depending upon the row selected.

			if (nRowIndex != -1) {

				// Any selected row can be deleted; up and down depend on its position below.
				nButtons = 0x10000000;

				// Allow the user to move a field up if we haven't reached the first element in the list.

				if (nRowIndex > 0) {

					nButtons |= 1;
				}

				// Allow the user to move a field down if we haven't reached the last element in the list.

				if (nRowIndex < m_workBasketColumnTableModel.getRowCount() - 1) {

					nButtons |= 2;
				}

				// Set the state of the toolbar.

				m_workBasketColumnToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_workBasketColumnToolBar.getClientPanel(),
						1, nButtons));
			}

		} catch (Exception e) {

			VWDebug.logException(e);
		}

		return;
	}

	/**
	 * This method is called when the user presses the add button on the toolbar.
	 */
	private void onAddNewColumns() {

		try {

			if (m_fieldSelectionDialog == null) {

				m_fieldSelectionDialog = new VWExposedFieldSelectionDialog(m_sessionInfo);
				m_fieldSelectionDialog.setTitle(VWResource.AddFieldsToInbasket);
			}

			// Get the work basket field definition to display.

			VWExposedFieldDefinition[] selectedFields = m_workBasketColumnTableModel.getSelectedFields();

			// The fields already in the table are passed in, presumably so the dialog can take
			// them into account.
			m_fieldSelectionDialog.reinitialize(m_queueDef, selectedFields);

			// Display the field selection dialog.

			m_fieldSelectionDialog.show();

			// If the users presses the OK button, then add the new selected fields to the table.

			if (m_fieldSelectionDialog.getExitStatus() == 0) {

				// Get the newly selected fields.

				selectedFields = m_fieldSelectionDialog.getSelectedFields();

				// Add the selected fields to the table.

				if (selectedFields != null) {

					// Fields are appended in the order the dialog returns them.
					for (int nIndex = 0; nIndex < selectedFields.length; nIndex++) {

						// Add column the the table model.

						m_workBasketColumnTableModel.addNewWorkBasketColumn(selectedFields[nIndex]);
					}
				}
			}

		} catch (Exception e) {

			VWDebug.logException(e);

			// Failures here, unlike in the other handlers, are also shown to the user, since they
			// come from an action the user started.
			VWMessageDialog.showOptionDialog(m_sessionInfo.getParentFrame(), e.getLocalizedMessage(), 1);

		}

		return;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Local Variables
	// //////////////////////////////////////////////////////////////////////////////

	private VWSessionInfo m_sessionInfo = null;
	private VWQueueDefinition m_queueDef = null;

	private VWWorkBasketDefinition m_workBasketDef = null;

	// Field selection dialog
	private VWExposedFieldSelectionDialog m_fieldSelectionDialog = null;

	private VWToolbarBorder m_workBasketColumnToolBar = null;
	private VWTable m_workBasketColumnTable = null;
	private VWWorkBasketColumnTableModel m_workBasketColumnTableModel = null;
	private JComboBox m_indexListEditorCombo = null;

}
