/*
 * Shows the step processor info definitions of a VWSystemConfiguration in a VWTable inside a
 * VWToolbarBorder that has add and delete buttons. The constructor stores the configuration before
 * createControls, because createFieldTable builds the VWConfigStepProcessorInfoTableModel from it
 * and sets the editors of the first four columns, with column 3 edited through
 * VWConfigStepProcessorInfoCellEditor. Toolbar presses come back through
 * toolbarBorderActionPerformed, which adds a row or deletes the selected rows after confirmation.
 * Model insert and delete events move the selection, and each finished selection change enables
 * the delete button only when the model lets every selected row be deleted. update stops editing,
 * verifies and then commits through the model; releaseResources tears the parts down.
 */
package filenet.vw.toolkit.admin.property.region;

import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWKeyAdapter;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.table.VWTableCellEditor;
import filenet.vw.toolkit.utils.table.VWTableCellRenderer;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * This panel contains a table listing the defined
 * step processor info.
 */
public class VWConfigStepProcessorInfoPane extends JPanel implements 
	TableModelListener,
	ListSelectionListener,
	IVWToolbarBorderActionListener
{
	/**
	 * Owner of the delete confirmation dialog.
	 */
	private Frame m_parentFrame = null;
	private VWSystemConfiguration m_sysConfig = null;
	private VWToolbarBorder m_toolBarBorder = null;
	private VWTable m_stepInfoTable = null;
	private VWConfigStepProcessorInfoTableModel m_tableModel = null;
	/**
	 * Kept so releaseResources can release the dialog-based editor of column 3.
	 */
	private VWConfigStepProcessorInfoCellEditor m_cellEditor = null;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent frame.
	 * @param sysConfig
	 *            System configuration.
	 * @param sessionInfo
	 *            Session information.
	 */
	public VWConfigStepProcessorInfoPane(Frame parent, 
		VWSystemConfiguration sysConfig, 
		VWSessionInfo sessionInfo)
	{
		// An exception during construction is logged, and the pane is left as built up to that
		// point.
		try
		{
			m_parentFrame = parent;
			// The configuration must be set before createControls, which builds the model from it;
			// the toolbar flags passed there, 268435472, are the add flag 16 plus the delete flag
			// 268435456.
			m_sysConfig = sysConfig;

			// Toolbar with add (16) and delete (268435456) buttons.
			createControls(VWResource.StepProcessorInfo,
				268435472,
				parent,
				sessionInfo);

			// Selecting the first row fires valueChanged, which sets the delete button state; with
			// no rows the selection stays empty.
			m_stepInfoTable.clearSelection();
			if (m_stepInfoTable.getRowCount() > 0)
				m_stepInfoTable.setRowSelectionInterval(0, 0);
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	/**
	 * Returns the number of rows in the table.
	 * 
	 * @return Number of rows.
	 */
	public int getRowCount()
	{
		return m_tableModel.getRowCount();
	}

	/**
	 * Checks if there have been any updates that need to be saved.
	 * 
	 * @return <b>true</b> if updates have been made, <b>false</b> if not.
	 */
	public boolean hasChanged()
	{
		return m_tableModel.hasChanged();
	}

	/**
	 * Stops editing the table.
	 */
	public boolean stopTableEditing()
	{
		// Ending an active edit hands its value to the model; this method always returns true.
		if (m_stepInfoTable != null)
			m_stepInfoTable.stopEditing();
		return true;
	}

	/**
	 * Commits changes to the system configuration object.
	 */
	public boolean update()
	{
		// Returns false when verification fails, in which case the model's update is not called,
		// or when that update fails.
		boolean bSuccess = true;

		// Stopping the edit first puts a value still held by a cell editor into the model before
		// it is verified.
		m_stepInfoTable.stopEditing();

		// Verify the changes.
		bSuccess = m_tableModel.verifyStepProcessorInfoDefinitons();

		// Perform the update.
		if (bSuccess)
			bSuccess = m_tableModel.update();

		return bSuccess;
	}

	/**
	 * Release resources.
	 */
	public void releaseResources()
	{
		// Each part is released and its field set to null, so a second call skips it; the pane
		// must not be used after this.
		m_sysConfig = null;

		if (m_toolBarBorder != null)
		{
			m_toolBarBorder.releaseReferences();
			m_toolBarBorder = null;
		}

		if (m_stepInfoTable != null)
		{
			m_stepInfoTable.removeAll();
			m_stepInfoTable = null;
		}

		if (m_tableModel != null)
		{
			m_tableModel.releaseResources();
			m_tableModel = null;
		}

		if (m_cellEditor != null)
		{
			m_cellEditor.releaseResources();
			m_cellEditor = null;
		}

		removeAll();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Interface Methods
	/////////////////////////////////////////////////////////////////////////
	
	/////////////////////////////////////////////////////////////////////////
	// TableModelListener Interface Methods
	/////////////////////////////////////////////////////////////////////////	
	
	public void tableChanged(TableModelEvent e)
	{
		// Only inserts and deletes move the selection; other changes leave it as it is.
		switch (e.getType())
		{
		case TableModelEvent.DELETE:
		case TableModelEvent.INSERT:
			
			if (m_stepInfoTable.getRowCount() > 0)
			{
				// Selects the row before the last affected one, clamped to 0: deleting row 3
				// selects row 2, and deleting row 0 selects row 0.
				int nRow = e.getLastRow() - 1;
				if (nRow < 0) 
					nRow = 0;
				
				// Clearing first makes reselecting the same row produce a selection event, so
				// valueChanged evaluates the delete button again.
				if (nRow == m_stepInfoTable.getSelectedRow())
					m_stepInfoTable.clearSelection();
				
				m_stepInfoTable.setRowSelectionInterval(nRow, nRow);
				m_stepInfoTable.ensureRowIsVisible(nRow);
			}
			break;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// ListSelectionListener Interface Methods
	/////////////////////////////////////////////////////////////////////////	
	
	/**
	 * This is the listener for list selection events.
	 */
	public void valueChanged(ListSelectionEvent event) 
	{
		// Runs once per finished selection change and skips intermediate adjusting events.
		if (event.getValueIsAdjusting() == false)
		{
			// Disable (2) the delete button (268435456).
			m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(
				m_toolBarBorder.getClientPanel(), 
				2, 
				268435456));

			// Enable buttons depending on selected row.
			int[] nSelectionIndexes = m_stepInfoTable.getSelectedRows();
			// A selected row the model will not let be deleted leaves the button disabled; with no
			// row selected the loop does nothing and the button ends up enabled.
			for (int i = 0; i < nSelectionIndexes.length; ++i)
			{
				if (nSelectionIndexes[i] == -1)
					return;
				
				if (m_tableModel.canDeleteRow(nSelectionIndexes[i]) == false)
					return;
			}
			
			// Enable (1) the delete button (268435456).
			m_toolBarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(
				m_toolBarBorder.getClientPanel(), 
				1, 
				268435456));				
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// IVWToolbarBorderActionListener Interface Methods
	/////////////////////////////////////////////////////////////////////////		

	/**
	 * This is the listener for users button presses in the toolbar border.
	 */
	public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event)
	{
		try
		{
			// Event IDs match the button flags passed to VWToolbarBorder in the constructor.
			switch (event.getID())
			{
			// Add button.
			case 16:
				stopTableEditing();
				// The new row's index is the row count before adding; the row is then selected in
				// column 0 and scrolled into view.
				int nRow = m_tableModel.getRowCount();
				m_tableModel.addRow();
				m_stepInfoTable.setRowSelectionInterval(nRow, nRow);
				m_stepInfoTable.setColumnSelectionInterval(0, 0);
				m_stepInfoTable.ensureRowIsVisible(nRow);
				break;
				
			// Delete button.
			case 268435456:
				onDeleteRows();
				break;
			}
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// Private Methods
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Initialize all controls.
	 */
	private void createControls(String description, 
		int nFlags, 
		Frame parent, 
		VWSessionInfo sessionInfo)
	{
		try
		{
			// A single grid cell that fills and grows in both directions holds the toolbar border;
			// the table sits in a scroll pane in the border's client panel.
			setBorder(new EmptyBorder(5, 5, 5, 5));
			setLayout(new GridBagLayout());
			GridBagConstraints gbCons = new GridBagConstraints();
			gbCons.anchor = GridBagConstraints.FIRST_LINE_START;
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.weightx = 1.0;
			gbCons.weighty = 1.0;
			gbCons.gridheight = 1;
			gbCons.gridwidth = 1;
			gbCons.insets = new Insets(2, 2, 2, 2);

			m_toolBarBorder = new VWToolbarBorder(description, nFlags);
			m_toolBarBorder.addToolbarBorderActionNotifier(this);
			add(m_toolBarBorder, gbCons);

			// The table must exist before it is placed in the client panel below.
			createFieldTable(parent, sessionInfo);
			JPanel panel = m_toolBarBorder.getClientPanel();
			panel.setLayout(new BorderLayout());
			panel.add(new JScrollPane(m_stepInfoTable), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	/**
	 * Create the step processor info table.
	 * 
	 * @param parent
	 *            Parent frame.
	 * @param sessionInfo
	 *            Session information object.
	 */
	private void createFieldTable(Frame parent, 
		VWSessionInfo sessionInfo)
	{
		int nColWidth = 0;

		try
		{
			m_tableModel = new VWConfigStepProcessorInfoTableModel(m_sysConfig, parent);
			// The pane listens to the model so that inserts and deletes move the selection through
			// tableChanged.
			m_tableModel.addTableModelListener(this);

			// Create the table
			m_stepInfoTable = new VWTable(m_tableModel);
			m_stepInfoTable.setRowSelectionAllowed(true);
			// Selection changes set the delete button state through valueChanged.
			m_stepInfoTable.getSelectionModel().addListSelectionListener(this);
			VWAccessibilityHelper.setAccessibility(m_stepInfoTable,
				this,
				VWResource.StepProcessorInfoTable,
				VWResource.StepProcessorInfoTable);
			m_stepInfoTable.addKeyListener(VWKeyAdapter.s_keyAdapter);
			// String columns get this renderer and a text-field editor unless a column sets its
			// own below.
			m_stepInfoTable.setDefaultRenderer(String.class, new VWTableCellRenderer());
			m_stepInfoTable.setDefaultEditor(String.class, new VWTableCellEditor(new JTextField()));

			// Set the widths, combo box editors, and column text when the
			// controls get control via an active table editor control.
			TableColumn aColumn = m_stepInfoTable.getColumn(m_stepInfoTable.getColumnName(0));
			// Column 0 uses the model's type editor, column 1 gets a minimum width of 100, column
			// 2 uses the model's language editor, and column 3 gets a minimum width of 120.
			aColumn.setCellEditor(m_tableModel.getTypeCellEditor());

			aColumn = m_stepInfoTable.getColumn(m_stepInfoTable.getColumnName(1));
			try
			{
				// Parses a constant; the fallback holds the same width.
				nColWidth = Integer.valueOf("100");
			}
			catch (Exception e)
			{
				nColWidth = 100;
			}
			aColumn.setMinWidth(nColWidth);

			aColumn = m_stepInfoTable.getColumn(m_stepInfoTable.getColumnName(2));
			aColumn.setCellEditor(m_tableModel.getLanguageCellEditor());

			aColumn = m_stepInfoTable.getColumn(m_stepInfoTable.getColumnName(3));
			try
			{
				nColWidth = Integer.valueOf("120");
			}
			catch (Exception e)
			{
				nColWidth = 120;
			}
			aColumn.setMinWidth(nColWidth);			
			// Column 3 is drawn by its own renderer and edited with the location dialog editor,
			// which is kept for release.
			m_cellEditor = new VWConfigStepProcessorInfoCellEditor(parent, sessionInfo);
			aColumn.setCellEditor(m_cellEditor);
			aColumn.setCellRenderer(new VWConfigStepProcessorInfoCellRenderer());
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
	}

	/**
	 * Delete rows from the table.
	 */
	private void onDeleteRows()
	{
		int i;
		boolean bYesToAll = false;

		try
		{
			// Editing is stopped before the selected rows are read and removed.
			stopTableEditing();

			int[] rows = m_stepInfoTable.getSelectedRows();
			// getSelectedRows lists indices in ascending order, so walking from the end removes
			// higher rows first and the lower indices still to be handled stay valid.
			for (i = (rows.length - 1); i >= 0; i--)
			{
				// A row with no name in column 1 is removed without asking.
				String stepInfoName = (String) m_tableModel.getValueAt(rows[i], 1);
				if (stepInfoName == null || stepInfoName.length() == 0)
				{
					m_tableModel.removeRow(rows[i]);
					m_stepInfoTable.updateUI();
				}
				else
				{
					int ret = JOptionPane.YES_OPTION;
					// Once Yes to All has been chosen, the remaining named rows skip the dialog
					// and are removed.
					if (bYesToAll == false)
					{
						Object[] options1 = {
							VWResource.Yes, 
							VWResource.YesToAll, 
							VWResource.No };
						// The options are Yes, Yes to All and No, with Yes to All preselected.
						JOptionPane myOptionPane = new JOptionPane(
							VWResource.ConfirmDeleteStepInfoDef.toString(stepInfoName), 
							JOptionPane.QUESTION_MESSAGE, 
							JOptionPane.DEFAULT_OPTION, 
							null, 
							options1, 
							options1[1]);

						JDialog dialog = myOptionPane.createDialog(m_parentFrame, 
							VWResource.Delete);
						dialog.setResizable(true);
						dialog.pack();
						dialog.setVisible(true);
						Object retValue = myOptionPane.getValue();
						// Closing the dialog without choosing gives a null value, and the row is
						// then kept as if No had been chosen.
						if (retValue != null && 
							retValue instanceof String)
						{
							// The chosen option is matched by equals against the options array.
							if (options1[0].equals(retValue))
								ret = JOptionPane.YES_OPTION;
							else if (options1[1].equals(retValue))
							{
								ret = JOptionPane.YES_OPTION;
								bYesToAll = true;
							}
							else
								ret = JOptionPane.NO_OPTION;
						}
						else
							ret = JOptionPane.NO_OPTION;
					}
					if (ret == JOptionPane.YES_OPTION || 
						bYesToAll)
					{
						m_tableModel.removeRow(rows[i]);
						m_stepInfoTable.updateUI();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Failures are logged, and rows removed before the failure stay removed.
			VWDebug.logException(e);
		}
	}
}
