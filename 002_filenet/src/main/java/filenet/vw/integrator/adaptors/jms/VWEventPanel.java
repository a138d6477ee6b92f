/*
 * A Swing panel for editing JMS event items: an event table at the top left, the selected event's
 * description below it, and that event's parameters on the right. Selecting an event row drives
 * the rest. onSelectedEvent sets the toolbar state, loads the description text and refreshes the
 * parameter model from the selected row item, then selects the first parameter. Typing in the
 * description writes the text back into column 1 of the selected event row. Toolbar buttons copy
 * or delete event rows and delete parameter rows, and tableChanged moves the selection after rows
 * are inserted or deleted. The fields shared by all handlers are created in createControls, so it
 * must run before anything else touches them.
 */
package filenet.vw.integrator.adaptors.jms;

import filenet.vw.base.VWDebug;
import filenet.vw.integrator.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWTitledBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * This class is the JPanel for the JMS adaptors event handling options.
 * The left side lists the events with the description of the selected event
 * below; the right side lists the parameters of the selected event.
 * 
 */
public class VWEventPanel
		extends JPanel
		implements TableModelListener, ListSelectionListener, DocumentListener,
		IVWToolbarBorderActionListener {
	private VWToolbarBorder m_eventsToolBar = null;
	private VWTable m_eventTable = null;
	private JTextArea m_descriptionTextArea = null;
	private VWToolbarBorder m_parametersToolBar = null;
	private VWTable m_parameterTable = null;
	private JDialog m_parentDialog = null;
	private VWEventTableModel m_eventTableModel = null;
	private VWParameterTableModel m_parameterTableModel = null;

	/**
	 * Constructor.
	 * 
	 * @param parentDialog
	 *            parent dialog
	 */
	public VWEventPanel(JDialog parentDialog) {
		// The parent dialog is stored before createControls because both table models are built
		// with it.
		m_parentDialog = parentDialog;
		createControls();
		// Selecting event row 0 fires valueChanged, which fills the description and the parameter
		// table for the first event.
		updateTableSelection(m_eventTable, 0);
	}

	/**
	 * Gets the event items.
	 * 
	 * @return the event items, or null if there is no event table model
	 */
	public VWEventItem[] getEventItems() {
		// The model stays null when createEventsPanel fails before assigning it, because that
		// method logs its exception instead of throwing it.
		if (m_eventTableModel != null) {
			return m_eventTableModel.getEventItems();
		}
		return null;
	}

	/**
	 * Checks if configuration is modified.
	 * 
	 * @return true, if configuration is modified, false, otherwise
	 */
	public boolean isModified() {
		// Description edits are written into the event model, so the first check also covers
		// changes to the text area.
		if (m_eventTableModel.isModified() || m_parameterTableModel.isModified()) {
			return true;
		}
		return false;
	}

	/**
	 * Stops editing.
	 */
	public void stopEditing() {
		// The null checks cover tables that createControls left unset after a logged failure.
		if (m_eventTable != null) {
			m_eventTable.stopEditing();
		}

		if (m_parameterTable != null) {
			m_parameterTable.stopEditing();
		}
	}

	public void tableChanged(TableModelEvent event) {
		switch (event.getType()) {
		case TableModelEvent.INSERT:
		case TableModelEvent.DELETE:
			// Update selection.
			int nRow = event.getLastRow();
			if (nRow < 0) {
				nRow = 0;
			}

			if (event.getSource() == m_eventTable.getModel()) {
				updateTableSelection(m_eventTable, nRow);
			}
			else if (event.getSource() == m_parameterTable.getModel()) {
				updateTableSelection(m_parameterTable, nRow);
			}
		}
	}

	public void valueChanged(ListSelectionEvent event) {
		try {

			// Intermediate selection events are skipped, so each handler runs once per completed
			// selection change.
			if (event.getValueIsAdjusting()) {
				return;
			}

			// Both tables share this listener, so the source decides which handler runs.
			if (event.getSource() == m_eventTable.getSelectionModel()) {
				onSelectedEvent();
			}
			else if (event.getSource() == m_parameterTable.getSelectionModel()) {
				onSelectedParameter();
			}
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	/**
	 * Only inserts and removals change a text area's content; attribute changes need no handling
	 * here.
	 */
	public void changedUpdate(DocumentEvent event) {
	}

	public void insertUpdate(DocumentEvent event) {
		try {
			// Every insertion or removal writes the area's whole text into the selected event row.
			if (event.getDocument() == m_descriptionTextArea.getDocument()) {
				onUpdateDescription();
			}
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	public void removeUpdate(DocumentEvent event) {
		try {
			if (event.getDocument() == m_descriptionTextArea.getDocument()) {
				onUpdateDescription();
			}
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event) {
		try {

			// Editing is ended in both tables before any copy or delete, so the models hold the
			// edited values when rows change.
			m_eventTable.stopEditing();
			m_parameterTable.stopEditing();

			if (event.getSource() == m_eventsToolBar) {
				int nRowIndex = m_eventTable.getSelectedRow();
				// With no row selected, the button press is ignored.
				if (nRowIndex == -1) {
					return;
				}
				switch (event.getID()) {
				case 64: // copy
					m_eventTableModel.copyItem(nRowIndex);
					// After a copy the selection moves to the last row of the event table.
					m_eventTable.setRowSelectionInterval(
							m_eventTableModel.getRowCount() - 1, m_eventTableModel.getRowCount() - 1);
					break;
				case 268435456: // delete
					m_eventTableModel.deleteItem(nRowIndex);
					break;
				}
			}
			else if (event.getSource() == m_parametersToolBar) {
				int nRowIndex = m_parameterTable.getSelectedRow();
				if (nRowIndex == -1) {
					return;
				}
				// The parameters toolbar handles only the delete ID.
				switch (event.getID()) {
				case 268435456: // delete
					m_parameterTableModel.deleteItem(nRowIndex);
					break;
				}
			}
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	/**
	 * Creates all the controls.
	 */
	public void createControls() {

		try {

			setBorder(new EmptyBorder(5, 5, 5, 5));
			setLayout(new GridBagLayout());

			GridBagConstraints gbCons = new GridBagConstraints();

			// Events panel.
			gbCons.anchor = GridBagConstraints.FIRST_LINE_START;
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			// Extra width goes about 20/80 between the left column (events, description) and the
			// right column (parameters).
			gbCons.weightx = .2;
			// In the left column the events table gets the larger share of extra height (.75
			// against .25 for the description).
			gbCons.weighty = .75;
			gbCons.gridheight = 1;
			gbCons.gridwidth = 1;
			gbCons.insets = new Insets(2, 2, 2, 2);
			add(createEventsPanel(), gbCons);

			// Description panel.
			gbCons.gridy++;
			gbCons.weightx = .2;
			gbCons.weighty = .25;
			add(createDescriptionPanel(), gbCons);

			// Parameters panel.
			gbCons.gridx++;
			gbCons.gridy = 0;
			gbCons.weightx = .8;
			gbCons.weighty = 1.0;
			// The parameters panel spans both rows, so it runs the full height beside the events
			// and description panels.
			gbCons.gridheight = 2;
			add(createParametersPanel(), gbCons);
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	private JPanel createEventsPanel() {
		try {
			// copy and delete buttons
			m_eventsToolBar = new VWToolbarBorder(VWResource.s_events,
					268435520);
			// Button presses on this toolbar reach toolbarBorderActionPerformed.
			m_eventsToolBar.addToolbarBorderActionNotifier(this);
			JPanel panel = m_eventsToolBar.getClientPanel();
			panel.setLayout(new BorderLayout());
			m_eventTableModel = new VWEventTableModel(m_parentDialog);
			// Model insert and delete events reach tableChanged, which keeps a row selected.
			m_eventTableModel.addTableModelListener(this);
			m_eventTable = new VWTable(m_eventTableModel);
			m_eventTable.setRowSelectionAllowed(true);
			m_eventTable.getSelectionModel().addListSelectionListener(this);
			// Single selection means getSelectedRow names the one row the toolbar buttons act on.
			m_eventTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			panel.add(new JScrollPane(m_eventTable), BorderLayout.CENTER);
			return m_eventsToolBar;
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
		return null;
	}

	private JPanel createDescriptionPanel() {
		try {
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(new VWTitledBorder(VWResource.s_eventDescription));
			// No document listener is attached here; onSelectedEvent adds it, so description edits
			// are tracked only after an event row has been selected.
			m_descriptionTextArea = new JTextArea();
			m_descriptionTextArea.setLineWrap(true);
			m_descriptionTextArea.setWrapStyleWord(true);
			m_descriptionTextArea.setRows(5);
			panel.add(new JScrollPane(m_descriptionTextArea), BorderLayout.CENTER);
			return panel;
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
		return null;
	}

	private JPanel createParametersPanel() {
		try {
			// delete button
			m_parametersToolBar = new VWToolbarBorder(VWResource.s_parameters,
					268435456);
			m_parametersToolBar.addToolbarBorderActionNotifier(this);
			JPanel panel = m_parametersToolBar.getClientPanel();
			panel.setLayout(new BorderLayout());
			m_parameterTableModel = new VWParameterTableModel(m_parentDialog);
			m_parameterTableModel.addTableModelListener(this);
			m_parameterTable = new VWTable(m_parameterTableModel);
			m_parameterTable.setRowSelectionAllowed(true);
			m_parameterTable.getSelectionModel().addListSelectionListener(this);
			m_parameterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			panel.add(new JScrollPane(m_parameterTable), BorderLayout.CENTER);
			// override default editor for the parameter type.
			TableColumn tcElement = m_parameterTable.getColumnModel().getColumn(1);
			if (tcElement != null) {
				tcElement.setCellEditor(new DefaultCellEditor(
						m_parameterTableModel.getParameterTypeComboBox()));
			}
			return m_parametersToolBar;
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
		return null;
	}

	private void updateTableSelection(JTable table, int nRow) {
		if (table == null) {
			return;
		}
		// Clearing the selection when the same row is requested makes the later
		// setRowSelectionInterval a real change, so the selection listeners run again and
		// dependent views refresh. Example: in a 3-row table, row 5 becomes row 2. In an empty
		// table row 0 stays 0, and 0 <= -1 fails, so nothing is selected.
		if (nRow == table.getSelectedRow()) {
			table.clearSelection();
		}
		// Past the last row, the last row is selected; in an empty table nothing is selected,
		// and for parameters the toolbar state is still updated by hand.
		if (nRow > table.getRowCount() - 1 && table.getRowCount() > 0) {
			nRow = table.getRowCount() - 1;
		}
		if (nRow <= table.getRowCount() - 1) {
			table.setRowSelectionInterval(nRow, nRow);
		}
		else if (table.equals(m_parameterTable)) {
			onSelectedParameter();
		}
	}

	private void onSelectedEvent() {
		try {
			int nRowIndex = m_eventTable.getSelectedRow();
			String name = (String) m_eventTableModel.getValueAt(nRowIndex, 0);
			// Rows with a null or empty name send action code 2 to the toolbar and named rows send
			// 1, both with the same button mask, so the toolbar state follows whether the row has
			// a name.
			if (name == null || name.length() == 0) {
				int nButtons = 268435520;
				m_eventsToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(
						m_eventsToolBar.getClientPanel(), 2, nButtons));
			}
			else {
				int nButtons = 268435520;
				m_eventsToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(
						m_eventsToolBar.getClientPanel(), 1, nButtons));
			}
			// The listener is removed while the text is set, so loading a row's description isn't
			// written back into the model as an edit.
			m_descriptionTextArea.getDocument().removeDocumentListener(this);
			m_descriptionTextArea.setText((String) m_eventTableModel.getValueAt(nRowIndex, 1));
			m_descriptionTextArea.getDocument().addDocumentListener(this);
			// Any open parameter editor is closed before the parameter rows are replaced with the
			// new event's parameters.
			m_parameterTable.stopEditing();
			m_parameterTableModel.refresh(m_eventTableModel.getRowItemAt(nRowIndex));
			// Selecting parameter row 0 updates the parameter toolbar. For an empty parameter list
			// updateTableSelection calls onSelectedParameter directly, because no selection event
			// fires.
			updateTableSelection(m_parameterTable, 0);
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	private void onSelectedParameter() {
		try {
			int nRowIndex = m_parameterTable.getSelectedRow();
			String name = (String) m_parameterTableModel.getValueAt(nRowIndex, 0);
			// Same rule as for events: a null or empty parameter name sends code 2 to the toolbar,
			// and a named parameter sends code 1.
			if (name == null || name.length() == 0) {
				int nButtons = 268435456;
				m_parametersToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(
						m_parametersToolBar.getClientPanel(), 2, nButtons));
			}
			else {
				int nButtons = 268435456;
				m_parametersToolBar.clientActionPerformed(new VWToolbarBorderClientActionEvent(
						m_parametersToolBar.getClientPanel(), 1, nButtons));
			}
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	private void onUpdateDescription() {
		try {
			// Text changes can't reach the model unless both event table fields exist.
			if (m_eventTableModel == null || m_eventTable == null) {
				return;
			}
			int nRowIndex = m_eventTable.getSelectedRow();
			String currentDesc = m_descriptionTextArea.getText();
			// The full current text replaces column 1 of the selected event row on every
			// keystroke.
			m_eventTableModel.setValueAt(currentDesc, nRowIndex, 1);

		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}
}
