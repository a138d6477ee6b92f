/*
 * Edits a table cell with an editable combo box that lists the workflow's field names in sorted
 * order, optionally headed by a build-expression entry. Each getTableCellEditorComponent call
 * rebuilds the list from the property data and loads the cell value into the combo's editor.
 * Choosing an item, or pressing Enter in the editor, ends editing through stopCellEditing, which
 * reads the editor text into m_currentValue and notifies the CellEditorListeners. Choosing the
 * build-expression entry first opens an expression builder dialog, whose result is added to the
 * list and selected. The combo's action listener is detached while code changes the model or
 * selection, so those changes don't end editing.
 */
package filenet.vw.toolkit.design.property.tables;

import filenet.vw.api.VWFieldDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.dialog.VWWorkClassProxy;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.table.VWLabelListCellRenderer;
import filenet.vw.toolkit.utils.table.VWQubbleSort;
import filenet.vw.toolkit.utils.uicontrols.expressionbuilder.VWExpressionBuilderDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.TableCellEditor;

public class VWFieldNameCellEditor implements TableCellEditor, KeyListener, ActionListener {
	protected EventListenerList m_listenerList;

	protected transient ChangeEvent m_changeEvent;

	protected VWAuthPropertyData m_authPropertyData;

	protected boolean m_bDisplayExpressionBuilder;

	protected JComboBox m_combo;

	protected BasicComboBoxEditor m_editor;

	/**
	 * Set to 1 by the constructor, so a single click starts editing.
	 */
	protected int m_clickCountToStart;

	protected String m_currentValue;

	public VWFieldNameCellEditor(VWAuthPropertyData authPropertyData) {
		m_listenerList = null;
		m_changeEvent = null;
		m_authPropertyData = null;
		m_bDisplayExpressionBuilder = false;
		m_combo = null;
		m_editor = null;
		m_clickCountToStart = 0;
		m_currentValue = null;
		m_authPropertyData = authPropertyData;
		m_listenerList = new EventListenerList();
		m_combo = new JComboBox<>(new DefaultComboBoxModel());
		m_combo.setRenderer(new VWLabelListCellRenderer());
		m_combo.addActionListener(this);
		m_combo.setEditable(true);
		m_editor = new BasicComboBoxEditor();
		// Enter typed in the combo's text editor reaches keyTyped and stops editing.
		m_editor.getEditorComponent().addKeyListener(this);
		m_combo.setEditor(m_editor);
		setClickCountToStart(1);
	}

	public VWFieldNameCellEditor(VWAuthPropertyData authPropertyData, boolean bDisplayExpressionBuilder) {
		this(authPropertyData);
		m_bDisplayExpressionBuilder = bDisplayExpressionBuilder;
	}

	public void updateCurrentValue() {
		// Only a String item is taken; anything else leaves the previous m_currentValue in place.
		Object selItem = m_editor.getItem();
		if (selItem != null && (selItem instanceof String))
			m_currentValue = (String) selItem;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (m_authPropertyData != null && m_combo != null)
			try {
				// Detached so that setModel and setSelectedIndex below don't trigger
				// actionPerformed and stop editing too early.
				m_combo.removeActionListener(this);
				DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
				if (m_bDisplayExpressionBuilder)
					cbModel.addElement(VWResource.s_buildExpression);
				VWFieldDefinition fieldDefs[] = m_authPropertyData.getFields();
				if (fieldDefs != null && fieldDefs.length > 0) {
					try {
						// A failed sort is ignored and the list keeps the order from getFields;
						// null entries are skipped below.
						VWQubbleSort.sort(fieldDefs);
					} catch (Exception e) {
					}
					for (int nIndex = 0; nIndex < fieldDefs.length; nIndex++)
						if (fieldDefs[nIndex] != null)
							cbModel.addElement(fieldDefs[nIndex].getName());

				}
				m_combo.setModel(cbModel);
				// Clears the selection so no entry looks chosen; the editor text is set from the
				// cell value afterwards.
				m_combo.setSelectedIndex(-1);
			} catch (Exception ex) {
				VWDebug.logException(ex);
			} finally {
				// Reattached even after an exception, and the combo and its text editor take the
				// table's orientation.
				m_combo.addActionListener(this);
				m_combo.setComponentOrientation(table.getComponentOrientation());
				if (m_editor.getEditorComponent() instanceof JTextField)
					((JTextField) m_editor.getEditorComponent()).setComponentOrientation(table.getComponentOrientation());
			}
		// A null or non-String value shows as empty text.
		if (value != null && (value instanceof String))
			setValue(value);
		else
			setValue("");
		return m_combo;
	}

	public void addCellEditorListener(CellEditorListener listener) {
		m_listenerList.add(javax.swing.event.CellEditorListener.class, listener);
	}

	public void removeCellEditorListener(CellEditorListener listener) {
		m_listenerList.remove(javax.swing.event.CellEditorListener.class, listener);
	}

	/**
	 * Here startCellEditing only returns true, so this method returns true in every case.
	 */
	public boolean shouldSelectCell(EventObject anEvent) {
		if (isCellEditable(anEvent) && (anEvent == null
				|| (anEvent instanceof MouseEvent) && ((MouseEvent) anEvent).getClickCount() >= m_clickCountToStart))
			return startCellEditing(anEvent);
		return true;
	}

	public boolean stopCellEditing() {
		updateCurrentValue();
		// The build-expression label is never stored as the value; it becomes an empty string.
		if (VWStringUtils.compare(m_currentValue, VWResource.s_buildExpression) == 0)
			m_currentValue = "";
		fireEditingStopped();
		return true;
	}

	public int getClickCountToStart() {
		return m_clickCountToStart;
	}

	public Component getComponent() {
		return m_combo;
	}

	public void setClickCountToStart(int count) {
		m_clickCountToStart = count;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	public Object getCellEditorValue() {
		return m_currentValue;
	}

	public boolean isCellEditable(EventObject anEvent) {
		if ((anEvent instanceof MouseEvent) && ((MouseEvent) anEvent).getClickCount() < m_clickCountToStart)
			return false;
		return true;
	}

	public void setValue(Object value) {
		// A null or non-String value is ignored, leaving both the value and the editor text
		// unchanged.
		if (value != null && (value instanceof String)) {
			m_currentValue = (String) value;
			m_editor.setItem(value);
		}
	}

	public boolean startCellEditing(EventObject anEvent) {
		return true;
	}

	public void keyPressed(KeyEvent event) {
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
		if (event.getKeyChar() == '\n')
			stopCellEditing();
	}

	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		// Any combo action, including a plain field choice, ends editing; the combo is disabled
		// while the dialog is shown.
		if (src.equals(m_combo)) {
			String selectedItem = (String) m_combo.getSelectedItem();
			if (VWStringUtils.compare(selectedItem, VWResource.s_buildExpression) == 0) {
				m_combo.setEnabled(false);
				displayExpressionBuilderDialog();
				m_combo.setEnabled(true);
			}
			stopCellEditing();
		}
	}

	protected void fireEditingStopped() {
		Object listeners[] = m_listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == javax.swing.event.CellEditorListener.class) {
				if (m_changeEvent == null)
					m_changeEvent = new ChangeEvent(this);
				((CellEditorListener) listeners[i + 1]).editingStopped(m_changeEvent);
			}

	}

	protected void fireEditingCanceled() {
		Object listeners[] = m_listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == javax.swing.event.CellEditorListener.class) {
				if (m_changeEvent == null)
					m_changeEvent = new ChangeEvent(this);
				((CellEditorListener) listeners[i + 1]).editingCanceled(m_changeEvent);
			}

	}

	protected void displayExpressionBuilderDialog() {
		try {
			int nFlags = 31375;
			int nOrientation = 1;
			// The undefined label is replaced by an empty string so the dialog doesn't start from
			// that text.
			String value = m_currentValue;
			if (VWStringUtils.compare(value, VWResource.s_undefined) == 0)
				value = "";
			VWExpressionBuilderDialog expressionDialog = new VWExpressionBuilderDialog(
					m_authPropertyData.getMainContainer(), m_authPropertyData, null, value, nFlags, nOrientation);
			if (expressionDialog != null) {
				// The work class proxy is built from the workflow definition's name.
				VWWorkClassProxy workClassProxy = new VWWorkClassProxy(
						m_authPropertyData.getWorkflowDefinition().getName(), 0, m_authPropertyData);
				expressionDialog.setWorkClassProxy(workClassProxy);
				expressionDialog.init();
				expressionDialog.setVisible(true);
				// Only a result of 0 takes the dialog's expression; any other result keeps the
				// previous value.
				if (expressionDialog.getDialogResult() == 0)
					m_currentValue = expressionDialog.getExpressionString();
				try {
					m_combo.removeActionListener(this);
					DefaultComboBoxModel cbModel = (DefaultComboBoxModel) m_combo.getModel();
					// The value is added if it is missing so that setSelectedItem can show it; the
					// detached listener keeps this selection from re-entering actionPerformed, and
					// the caller's stopCellEditing then reads it from the editor.
					if (cbModel.getIndexOf(m_currentValue) == -1)
						cbModel.addElement(m_currentValue);
					m_combo.setSelectedItem(m_currentValue);
				} catch (Exception ex) {
					VWDebug.logException(ex);
				} finally {
					m_combo.addActionListener(this);
				}
			}
		} catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}
}
