/*
 * Swing panel for editing the operations of an adaptor's queue definition. It shows an operations
 * table, a description area tied to the selected operation, and a parameters table for that
 * operation. Choosing an operation row reloads the description and parameters. Typing in the
 * description writes the text back into column 1 of the selected row. The import action asks the
 * adaptor's component configuration module for operation descriptor strings and adds each one as a
 * row. It uses a class loader taken from registration panels built in the constructor. After
 * insert or delete events the selection moves to the row the event reports.
 */
package filenet.vw.toolkit.admin.property.integrator;

import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.base.VWDebug;
import filenet.vw.integrator.IVWComponentConfiguration;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.table.VWTableCellEditor;
import filenet.vw.toolkit.utils.table.VWTableCellRenderer;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWTitledBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The panel listens to both table models, both selection models, the description document, the
 * operations toolbar and the adaptor info, and handles each of those events itself.
 */
public class VWImportOperationPanel extends JPanel implements TableModelListener, ListSelectionListener,
		DocumentListener, IVWToolbarBorderActionListener, IVWPanelInterface, IVWAdaptorInfoListener

{
	private VWToolbarBorder m_operationsToolBar = null;
	private VWTable m_operationTable = null;
	private JTextArea m_descriptionTextArea = null;
	private VWToolbarBorder m_parametersToolBar = null;
	private VWTable m_parameterTable = null;
	/**
	 * Source of the queue definition, the system-component flag and the configuration class;
	 * releaseResources releases it along with the panel.
	 */
	private VWAdaptorInfo m_adaptorInfo = null;

	/**
	 * Used as the owner of message dialogs, passed to both table models and the configuration
	 * module, and as the source of the description panel's component orientation.
	 */
	private JDialog m_parentDialog = null;
	private VWOperationTableModel m_operationTableModel = null;
	private VWParameterTableModel m_parameterTableModel = null;

	// additions for dynamic component loading
	private ClassLoader m_customClassLoader = null;

	public VWImportOperationPanel(JDialog parentFrame, VWAdaptorInfo adaptorInfo,
			VWSystemConfiguration vwSystemConfiguration)
	{
		m_parentDialog = parentFrame;
		m_adaptorInfo = adaptorInfo;

		// initialize custom class loading
		VWLibraryRegistrationPanel libPanel = new VWLibraryRegistrationPanel(m_parentDialog, vwSystemConfiguration);
		// Both registration panels are built here only to obtain the custom class loader; the
		// library panel is handed to the module panel.
		VWConfigurationModuleRegistrationPanel regPanel = new VWConfigurationModuleRegistrationPanel(m_parentDialog,
				vwSystemConfiguration, libPanel);

		// cache the class loader
		m_customClassLoader = regPanel.getCustomClassLoader();

		// The tables must exist before row 0 is selected; that selection fires valueChanged, which
		// fills the description and parameters for the first operation.
		createControls();

		updateTableSelection(m_operationTable, 0);
		m_adaptorInfo.addPropertyChangeListener(this);
	}

	public boolean isModified()
	{
		// Description edits reach the operation model through setValueAt, so they are counted by
		// the operation model's own flag.
		if (m_operationTableModel.isModified() || m_parameterTableModel.isModified())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Commits any cell edit still in progress so its value reaches the model before the caller
	 * reads or saves it.
	 */
	public void stopEditing()
	{
		if (m_operationTable != null)
		{
			m_operationTable.stopEditing();
		}
		if (m_parameterTable != null)
		{
			m_parameterTable.stopEditing();
		}
	}

	/**
	 * Each field is null-checked before release and then cleared, so a second call skips
	 * everything already released; afterwards the panel holds no child components.
	 */
	public void releaseResources()
	{
		if (m_operationsToolBar != null)
		{
			m_operationsToolBar.releaseReferences();
			m_operationsToolBar = null;
		}

		if (m_operationTable != null)
		{
			m_operationTable.removeAll();
			m_operationTable = null;
		}

		if (m_descriptionTextArea != null)
		{
			m_descriptionTextArea.removeAll();
			m_descriptionTextArea = null;
		}

		if (m_parametersToolBar != null)
		{
			m_parametersToolBar.releaseReferences();
			m_parametersToolBar = null;
		}

		if (m_parameterTable != null)
		{
			m_parameterTable.removeAll();
			m_parameterTable = null;
		}

		if (m_adaptorInfo != null)
		{
			m_adaptorInfo.releaseResources();
			m_adaptorInfo = null;
		}

		if (m_operationTableModel != null)
		{
			m_operationTableModel.releaseResources();
			m_operationTableModel = null;
		}

		if (m_parameterTableModel != null)
		{
			m_parameterTableModel.releaseResources();
			m_parameterTableModel = null;
		}

		m_parentDialog = null;

		m_customClassLoader = null;

		removeAll();
	}

	/*
	 * Interface: TableModelListener
	 */

	public void tableChanged(TableModelEvent event)
	{
		// Only row inserts and deletes move the selection; updates are ignored so editing a cell
		// does not reselect. A negative last row is clamped to 0. Example: deleting row 2 of three
		// gives last row 2, but only two rows remain, so updateTableSelection takes its
		// out-of-range branch.
		switch (event.getType())
		{
		case TableModelEvent.DELETE:
		case TableModelEvent.INSERT:
			int nRow = event.getLastRow();
			if (nRow < 0)
			{
				nRow = 0;
			}

			if (event.getSource() == m_operationTable.getModel())
			{
				updateTableSelection(m_operationTable, nRow);
			}
			else if (event.getSource() == m_parameterTable.getModel())
			{
				updateTableSelection(m_parameterTable, nRow);
			}
			break;
		}
	}

	/*
	 * Interface: ListSelectionListener
	 */

	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			// Intermediate adjusting events are skipped so the reload runs once per finished
			// selection change; selections in the parameter table trigger nothing further.
			if (event.getValueIsAdjusting())
			{
				return;
			}

			if (event.getSource() == m_operationTable.getSelectionModel())
			{
				onSelectedOperation();
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	/*
	 * Interface: DocumentListener
	 */
	public void changedUpdate(DocumentEvent event)
	{
	}

	/**
	 * Insert and remove both cover typed text, so each one copies the whole text back into the
	 * model.
	 */
	public void insertUpdate(DocumentEvent event)
	{
		try
		{
			if (event.getDocument() == m_descriptionTextArea.getDocument())
			{
				onUpdateDescription();
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	public void removeUpdate(DocumentEvent event)
	{
		try
		{
			if (event.getDocument() == m_descriptionTextArea.getDocument())
			{
				onUpdateDescription();
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	/*
	 * Interface: IVWToolbarBorderActionListener
	 */

	public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event)
	{
		try
		{
			// Pending cell edits are committed first so import or delete works on current model
			// values.
			m_operationTable.stopEditing();
			m_parameterTable.stopEditing();
			if (event.getSource() == m_operationsToolBar)
			{
				switch (event.getID())
				{
				// One toolbar id imports operations and the other deletes the selected row; the
				// deletion's model event then reselects a row through tableChanged.
				case 65536:
					performOperationImport();
					break;
				case 268435456:
					m_operationTableModel.deleteItem(m_operationTable.getSelectedRow());
					break;
				}
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	/*
	 * Interface: IVWPanelInterface
	 */

	public void checkForErrors() throws Exception
	{
	}

	public String getInstructions()
	{
		return (VWResource.ConfigureTheOperations);
	}

	public JComponent getInitialFocusComponent()
	{
		return (m_operationTable);
	}

	/*
	 * Interface: IVWAdaptorInfoListener
	 */

	public void adaptorInfoChanged()
	{
		// The null checks guard against notifications arriving after releaseResources. Reselecting
		// row 0 reloads the description and parameters from the new definition.
		if (m_adaptorInfo != null && m_operationTableModel != null)
		{
			m_operationTableModel.initialize(m_adaptorInfo.getQueueDefinition());
			updateTableSelection(m_operationTable, 0);
		}
	}

	/*
	 * ------------------------------------------------ Private Methods
	 * ------------------------------------------------
	 */

	private void createControls()
	{
		try
		{
			// Two-column grid: operations (weighty 0.75) over description (0.25) in column 0, and
			// parameters spanning both rows in column 1. Extra width splits 20/80 between the
			// columns. The note label sits in row 2 across both columns.
			setLayout(new GridBagLayout());

			GridBagConstraints gc = new GridBagConstraints();

			gc.anchor = GridBagConstraints.FIRST_LINE_START;
			gc.gridx = 0;
			gc.gridy = 0;
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 0.20;
			gc.weighty = 0.75;
			gc.gridheight = 1;
			gc.gridwidth = 1;
			gc.insets = new Insets(2, 2, 2, 2);

			add(createOperationsPanel(), gc);

			gc.gridy += 1;
			gc.weightx = 0.20;
			gc.weighty = 0.25;
			add(createDescriptionPanel(), gc);

			gc.gridy += 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1.0;
			gc.weighty = 0.0;
			gc.gridwidth = 2;
			JLabel label = new JLabel(VWResource.NoteSetComponentInfo);
			add(label, gc);
			VWAccessibilityHelper.setAccessibility(label, this, VWResource.NoteSetComponentInfo,
					VWResource.NoteSetComponentInfo);

			// Moves to column 1 and back to row 0 for the parameters panel, spanning the two rows
			// above the note.
			gc.gridx += 1;
			gc.gridy = 0;
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 0.80;
			gc.weighty = 1.0;
			gc.gridheight = 2;
			gc.gridwidth = 1;
			add(createParametersPanel(), gc);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	private JPanel createOperationsPanel()
	{
		JPanel panel = null;

		try
		{
			// System components get a different toolbar option set than other adaptors.
			int options = 268500992;
			if (m_adaptorInfo.isSystemComponent() == true)
			{
				options = 1073741824;
			}

			m_operationsToolBar = new VWToolbarBorder(VWResource.Operations, options);
			m_operationsToolBar.addToolbarBorderActionNotifier(this);
			panel = m_operationsToolBar.getClientPanel();

			panel.setLayout(new BorderLayout());
			VWAccessibilityHelper.setAccessibility(m_operationsToolBar, this, VWResource.Operations,
					VWResource.Operations);

			// The model is built from the adaptor's current queue definition; adaptorInfoChanged
			// re-initializes it later from the same source.
			m_operationTableModel = new VWOperationTableModel(m_parentDialog, m_adaptorInfo.getQueueDefinition());
			m_operationTableModel.addTableModelListener(this);

			m_operationTable = new VWTable(m_operationTableModel);
			m_operationTable.setRowSelectionAllowed(true);
			m_operationTable.getSelectionModel().addListSelectionListener(this);
			m_operationTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			m_operationTable.setDefaultRenderer(String.class, new VWTableCellRenderer());
			m_operationTable.setDefaultEditor(String.class, new VWTableCellEditor(new JTextField()));

			panel.add(new JScrollPane(m_operationTable), BorderLayout.CENTER);
			VWAccessibilityHelper.setAccessibility(m_operationTable, this, VWResource.OperationsTable,
					VWResource.OperationsTable);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
			return null;
		}

		// The toolbar border itself is returned for layout, with the table inside its client
		// panel; on failure null is returned instead.
		return (m_operationsToolBar);
	}

	private JPanel createDescriptionPanel()
	{
		JPanel panel = null;

		try
		{
			panel = new JPanel(new BorderLayout());
			panel.setBorder(new VWTitledBorder(VWResource.OperationDescription));
			VWAccessibilityHelper.setAccessibility(panel, this, VWResource.OperationDescription,
					VWResource.OperationDescription);

			m_descriptionTextArea = new JTextArea();
			m_descriptionTextArea.setLineWrap(true);
			m_descriptionTextArea.setWrapStyleWord(true);
			m_descriptionTextArea.setRows(5);

			panel.add(new JScrollPane(m_descriptionTextArea), BorderLayout.CENTER);
			VWAccessibilityHelper.setAccessibility(m_descriptionTextArea, this,
					VWResource.s_descriptionTextArea, VWResource.s_descriptionTextArea);

			// Copies the dialog's orientation so the description area matches the dialog's text
			// direction.
			panel.applyComponentOrientation(m_parentDialog.getComponentOrientation());
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
			panel = null;
		}

		return (panel);
	}

	private JPanel createParametersPanel()
	{
		JPanel panel = null;

		try
		{
			// No action notifier is registered on this toolbar, so none of its actions reach
			// toolbarBorderActionPerformed.
			m_parametersToolBar = new VWToolbarBorder(VWResource.Parameters, 0);
			panel = m_parametersToolBar.getClientPanel();

			panel.setLayout(new BorderLayout());
			VWAccessibilityHelper.setAccessibility(m_parametersToolBar, this, VWResource.Parameters,
					VWResource.Parameters);

			m_parameterTableModel = new VWParameterTableModel(m_parentDialog);
			m_parameterTableModel.addTableModelListener(this);

			m_parameterTable = new VWTable(m_parameterTableModel);
			m_parameterTable.setRowSelectionAllowed(true);
			m_parameterTable.getSelectionModel().addListSelectionListener(this);
			m_parameterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			m_parameterTable.setDefaultRenderer(String.class, new VWTableCellRenderer());
			m_parameterTable.setDefaultEditor(String.class, new VWTableCellEditor(new JTextField()));

			panel.add(new JScrollPane(m_parameterTable), BorderLayout.CENTER);
			VWAccessibilityHelper.setAccessibility(m_parameterTable, this, VWResource.Parameters,
					VWResource.Parameters);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
			return null;
		}

		return (m_parametersToolBar);
	}

	/**
	 * If the target row is already selected, it is cleared first so reselecting it fires a fresh
	 * selection event. Without this, re-initializing the model at row 0 would not reload the
	 * description. Example: an empty table has row count 0, and 0 <= -1 fails, so for the
	 * operations table the toolbar is notified instead.
	 */
	private void updateTableSelection(JTable table, int nRow)
	{
		if (table == null)
		{
			return;
		}

		if (nRow == table.getSelectedRow())
		{
			table.clearSelection();
		}

		if (nRow <= (table.getRowCount() - 1))
		{
			table.setRowSelectionInterval(nRow, nRow);
		}
		else
		{
			if (table.equals(m_operationTable))
			{
				m_operationsToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_operationsToolBar
						.getClientPanel(), 2,
						268435456));
			}
		}
	}

	private void onSelectedOperation()
	{
		try
		{
			int nRowIndex = m_operationTable.getSelectedRow();

			// column 0 holds the operation name
			String name = (String) m_operationTableModel.getValueAt(nRowIndex, 0);
			// Rows with a null or empty name send the toolbar a different event id and flag set
			// than named rows.
			if (name == null || name.length() == 0)
			{
				int nButtons = 268435456;

				m_operationsToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_operationsToolBar
						.getClientPanel(), 2,
						nButtons));
			}
			else
			{
				int nButtons = 268500992;

				m_operationsToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_operationsToolBar
						.getClientPanel(), 1,
						nButtons));
			}

			// column 1 holds the operation description
			m_descriptionTextArea.getDocument().removeDocumentListener(this);
			// The document listener is removed around setText so loading the description does not
			// call onUpdateDescription and write the same text back into the model.
			m_descriptionTextArea.setText((String) m_operationTableModel.getValueAt(nRowIndex, 1));
			m_descriptionTextArea.getDocument().addDocumentListener(this);

			// Commits a pending parameter edit before the model switches to the newly selected
			// operation's parameters.
			m_parameterTable.stopEditing();
			m_parameterTableModel.refresh(m_operationTableModel.getRowItemAt(nRowIndex));

			// Selects the first parameter of the new operation, or does nothing if it has none.
			updateTableSelection(m_parameterTable, 0);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	private void onUpdateDescription()
	{
		try
		{
			if (m_operationTableModel != null && m_operationTable != null)
			{
				// Each keystroke writes the full current text into column 1 of the selected
				// operation row.
				int nRowIndex = m_operationTable.getSelectedRow();
				String currentDesc = m_descriptionTextArea.getText();
				m_operationTableModel.setValueAt(currentDesc, nRowIndex, 1);
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	private void performOperationImport()
	{
		try
		{
			// Without a configuration module no descriptors can be fetched, so an error dialog is
			// shown instead.
			IVWComponentConfiguration configurationModule = m_adaptorInfo.getComponentConfigurationClass();
			if (configurationModule != null)
			{
				// Descriptors come from the module using the cached custom class loader; a null or
				// empty result adds nothing.
				String[] operationDescriptors = configurationModule.getOperationDescriptors(m_parentDialog,
						m_adaptorInfo.getComponentDescriptorString(), m_customClassLoader);

				if (operationDescriptors != null && operationDescriptors.length > 0)
				{
					for (int i = 0; i < operationDescriptors.length; i++)
					{
						m_operationTableModel.addItem(operationDescriptors[i]);
					}
				}
			}
			else
			{
				VWMessageDialog.showOptionDialog(m_parentDialog, VWResource.CannotRetrieveOperations,
						VWResource.ErrorMessage, 1);
			}
		}
		catch (Exception ex)
		{
			// Any failure from the module or the model is logged and its localized message is
			// shown to the user.
			VWDebug.logException(ex);
			VWMessageDialog.showOptionDialog(m_parentDialog, ex.getLocalizedMessage(), VWResource.ErrorMessage,
					1);
		}
	}
}
