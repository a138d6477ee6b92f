/*
 * Edits a table cell through a text field with a "..." button beside it: typing edits the text
 * directly, and the button opens an expression builder dialog seeded with the current text and the
 * type of the row's target field. getTableCellEditorComponent records the table, row and value,
 * attaches key and action listeners, and looks up the left-hand field's data type when the table
 * model supplies assignment rows. stopCellEditing and cancelCellEditing detach those listeners and
 * notify the registered CellEditorListeners. updateCurrentValue is where the value is read, either
 * from the text field or from the closed dialog, and m_bEditing, set only by startCellEditing,
 * decides whether the button may take focus.
 */
package filenet.vw.toolkit.design.property.tables;

import filenet.vw.api.VWFieldType;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.dialog.VWWorkClassProxy;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.utils.IVWPropertyData;
import filenet.vw.toolkit.utils.uicontrols.expressionbuilder.VWExpressionBuilderDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class VWExpressionCellEditor implements TableCellEditor, ActionListener, KeyListener {
	public static final int NORMAL = 0;

	/**
	 * The WFC and CWF modes each add a different flag bit when the dialog opens; the RVALUE modes
	 * map to dialog orientation 2, the LVALUE modes to 1, and NORMAL passes -1.
	 */
	public static final int WFC_LVALUE = 100;

	public static final int WFC_RVALUE = 101;

	public static final int CWF_LVALUE = 102;

	public static final int CWF_RVALUE = 103;

	/**
	 * Results of updateCurrentValue: keyTyped cancels editing on VALUE_NA, stops editing on
	 * VALUE_UPDATED and keeps editing otherwise.
	 */
	protected static final int VALUE_NA = 0;

	protected static final int VALUE_NO_CHANGE = 1;

	protected static final int VALUE_UPDATED = 2;

	protected static final int VALUE_INVALID = 3;

	protected JTable m_table;

	protected JPanel m_panel;

	protected JTextField m_textField;

	protected JButton m_button;

	protected VWExpressionBuilderDialog m_expressionDialog;

	/**
	 * True while the expression dialog is open; a second button action then returns at once, and
	 * updateCurrentValue reads from the dialog instead of the text field.
	 */
	protected boolean m_editingWithDialog;

	protected boolean m_bEditing;

	/**
	 * Set when the button is asked for focus before editing has started; actionPerformed clears it
	 * and ignores that one action.
	 */
	protected boolean m_bButtonClickedBeforeReady;

	protected IVWPropertyData m_propertyData;

	protected int m_orientation;

	protected int m_row;

	protected int m_column;

	protected VWWorkClassProxy m_workClassProxy;

	protected String m_lValue;

	/**
	 * Absolute value of the code from VWFieldType.lValue; m_bLValueIsArray records whether the raw
	 * code was negative.
	 */
	protected int m_lValueDataType;

	protected boolean m_bLValueIsArray;

	private boolean m_bFunctionsFlagOnly;

	protected EventListenerList listenerList;

	protected transient ChangeEvent changeEvent;

	protected int clickCountToStart;

	protected String m_currentValue;

	protected boolean m_bUpdatingValue;

	/**
	 * The default item is 1 and the sub-item null until setDefaultItem runs; both are handed to
	 * the dialog.
	 */
	private int m_defaultItem;

	private String m_defaultSubItem;

	public VWExpressionCellEditor(IVWPropertyData propertyData) {
		m_table = null;
		m_panel = null;
		m_textField = null;
		m_button = null;
		m_expressionDialog = null;
		m_editingWithDialog = false;
		m_bEditing = false;
		m_bButtonClickedBeforeReady = false;
		m_propertyData = null;
		m_orientation = NORMAL;
		m_row = -1;
		m_column = -1;
		m_workClassProxy = null;
		m_lValue = null;
		m_lValueDataType = 0;
		m_bLValueIsArray = false;
		m_bFunctionsFlagOnly = false;
		listenerList = new EventListenerList();
		changeEvent = null;
		clickCountToStart = 1;
		m_currentValue = null;
		m_bUpdatingValue = false;
		m_defaultItem = 1;
		m_defaultSubItem = null;
		m_propertyData = propertyData;
		m_panel = new JPanel();
		// Before startCellEditing runs, a focus request only sets the flag, so the next button
		// action is swallowed instead of opening the dialog.
		m_button = new JButton("...") {
			@Override
			public void requestFocus() {
				if (!m_bEditing) {
					m_bButtonClickedBeforeReady = true;
				} else {
					super.requestFocus();
				}
			}
		};
		m_button.setMargin(new Insets(0, 0, 0, 0));
		m_button.setToolTipText(VWResource.s_expressionBuilderStr);
		m_textField = new JTextField();
		m_panel.setLayout(new BorderLayout());
		m_panel.add(m_textField, "Center");
		// "After" puts the button on the trailing edge, which follows the locale-based orientation
		// set below.
		m_panel.add(m_button, "After");
		ComponentOrientation o = ComponentOrientation.getOrientation(Locale.getDefault());
		m_panel.setComponentOrientation(o);
		m_textField.setComponentOrientation(o);
	}

	public VWExpressionCellEditor(IVWPropertyData propertyData, int orientation) {
		this(propertyData);
		m_orientation = orientation;
	}

	public VWExpressionCellEditor(IVWPropertyData propertyData, boolean bFunctionsFlagOnly) {
		this(propertyData);
		m_bFunctionsFlagOnly = bFunctionsFlagOnly;
	}

	public void setDefaultItem(int defaultItem, String defaultSubItem) {
		m_defaultItem = defaultItem;
		m_defaultSubItem = defaultSubItem;
	}

	public void setWorkClassProxy(VWWorkClassProxy workClassProxy) {
		m_workClassProxy = workClassProxy;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		m_row = row;
		m_column = column;
		m_table = table;
		// Only a non-null value replaces the field's text; with null the field keeps the text it
		// already had.
		m_currentValue = (String) value;
		if (m_currentValue != null) {
			m_textField.setText(m_currentValue);
			m_textField.setEditable(true);
		}
		addListeners();
		m_textField.requestFocus();
		TableModel tableModel = table.getModel();
		if (tableModel instanceof IVWExpressionCellEditorTableModel) {
			IVWExpressionCellEditorTableModel expressionTableModel = (IVWExpressionCellEditorTableModel) tableModel;
			// The first entry of the row's assignment values is taken as the left-hand field name.
			String assignmentValues[] = expressionTableModel.getItemAt(row);
			if (assignmentValues != null) {
				m_lValue = assignmentValues[0];
				try {
					// Example: a code of -3 gives m_bLValueIsArray true and m_lValueDataType 3; if
					// the lookup throws, the code becomes 0, which means not an array and type 0.
					m_lValueDataType = VWFieldType.lValue(m_lValue, null, m_propertyData.getWorkflowDefinition());
				} catch (Exception ex) {
					m_lValueDataType = 0;
				}
				m_bLValueIsArray = m_lValueDataType < 0;
				m_lValueDataType = Math.abs(m_lValueDataType);
				m_textField.setEditable(true);
			}
		}
		return m_panel;
	}

	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(javax.swing.event.CellEditorListener.class, l);
	}

	/**
	 * Listeners go before the cancel is reported, so later keys and clicks no longer reach this
	 * editor; clearing m_bEditing makes the button record early clicks again.
	 */
	public void cancelCellEditing() {
		removeListeners();
		fireEditingCanceled();
		m_bEditing = false;
	}

	public int getClickCountToStart() {
		return clickCountToStart;
	}

	public Object getCellEditorValue() {
		return m_currentValue;
	}

	/**
	 * Only a mouse event with fewer clicks than clickCountToStart refuses editing; key events and
	 * null are always accepted.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		boolean result = true;
		if (anEvent != null && anEvent instanceof MouseEvent)
			if (((MouseEvent) anEvent).getClickCount() < clickCountToStart)
				result = false;
		return result;
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(javax.swing.event.CellEditorListener.class, l);
	}

	/**
	 * Only a mouse event that meets the click count reaches startCellEditing and sets m_bEditing;
	 * any other event returns true with no state change.
	 */
	public boolean shouldSelectCell(EventObject anEvent) {
		boolean retValue = true;
		if (isCellEditable(anEvent) && anEvent instanceof MouseEvent)
			if (anEvent == null || ((MouseEvent) anEvent).getClickCount() >= clickCountToStart)
				retValue = startCellEditing(anEvent);
		return retValue;
	}

	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}

	public boolean startCellEditing(EventObject evt) {
		m_bEditing = true;
		m_panel.updateUI();
		return true;
	}

	/**
	 * The value is captured before listeners are told editing stopped, so a listener calling
	 * getCellEditorValue sees the new text.
	 */
	public boolean stopCellEditing() {
		updateCurrentValue();
		removeListeners();
		fireEditingStopped();
		m_bEditing = false;
		return true;
	}

	public void actionPerformed(ActionEvent event) {
		if (m_bButtonClickedBeforeReady) {
			m_bButtonClickedBeforeReady = false;
			return;
		}
		if (m_editingWithDialog)
			return;
		// Saves the typed text before the field is overwritten by the "editing" placeholder below.
		updateCurrentValue();
		m_editingWithDialog = true;
		try {
			m_textField.setText(VWResource.s_editing);
			m_textField.setEditable(false);
			// Functions-only mode passes 8; otherwise the base 32399 gains 32 for WFC modes or 64
			// for CWF modes, so WFC_LVALUE gives 32431 and CWF_RVALUE gives 32463.
			int nFlags = -1;
			if (m_bFunctionsFlagOnly) {
				nFlags = 8;
			} else {
				nFlags = 32399;
				if (m_orientation == WFC_RVALUE || m_orientation == WFC_LVALUE) {
					nFlags |= 32;
				} else if (m_orientation == CWF_LVALUE || m_orientation == CWF_RVALUE) {
					nFlags |= 64;
				}
			}
			int orientation = -1;
			if (m_orientation != NORMAL)
				orientation = m_orientation == WFC_RVALUE || m_orientation == CWF_RVALUE ? 2 : 1;
			// A new dialog is created only when the owner is a Frame or a Dialog.
			Container parent = getParentContainer();
			if (parent instanceof java.awt.Frame) {
				m_expressionDialog = new VWExpressionBuilderDialog((Frame) parent, m_propertyData, null,
						m_currentValue, nFlags, orientation);
			} else if (parent instanceof java.awt.Dialog) {
				m_expressionDialog = new VWExpressionBuilderDialog((Dialog) parent, m_propertyData, null,
						m_currentValue, nFlags, orientation);
			}
			if (m_expressionDialog != null) {
				m_expressionDialog.setWorkClassProxy(m_workClassProxy);
				m_expressionDialog.setDefaultItems(m_defaultItem, m_defaultSubItem);
				m_expressionDialog.setValueInfo(m_lValue, m_lValueDataType, m_bLValueIsArray);
				m_expressionDialog.init();
				m_expressionDialog.setVisible(true);
				// Runs while m_editingWithDialog is still true, so the value comes from the
				// dialog's result and expression, not the placeholder text.
				updateCurrentValue();
			}
		} catch (Exception ex) {
			VWDebug.logException(ex);
			return;
		} finally {
			// Runs after an exception as well, putting the resulting value back in an editable,
			// focused field and allowing the dialog to open again.
			m_textField.setText(m_currentValue);
			m_textField.setEditable(true);
			m_textField.requestFocus();
			m_editingWithDialog = false;
		}
	}

	public void keyPressed(KeyEvent event) {
	}

	public void keyReleased(KeyEvent event) {
	}

	/**
	 * A key typed on the table starts editing and moves focus into the text field; Enter in the
	 * field commits or cancels, depending on updateCurrentValue.
	 */
	public void keyTyped(KeyEvent event) {
		if (event.getSource() == m_table) {
			startCellEditing(event);
			m_textField.requestFocus();
		} else if (event.getKeyChar() == '\n')
			switch (updateCurrentValue()) {
			case VALUE_NA:
				cancelCellEditing();
				break;

			case VALUE_UPDATED:
				stopCellEditing();
				break;

			default:
				break;
			}
	}

	protected Container getParentContainer() {
		// Walks up the parent chain from the table to the first Frame or Dialog; if none is found
		// it falls back to the property data's main container, or null.
		for (Component component = m_table; component != null; component = component.getParent()) {
			Component parent = component.getParent();
			if (parent instanceof Frame || parent instanceof Dialog)
				return (Container) parent;
		}
		if (m_propertyData != null)
			return m_propertyData.getMainContainer();
		else
			return null;
	}

	protected int updateCurrentValue() {
		int nResult = VALUE_NO_CHANGE;
		try {
			// A call made while an update is in progress returns VALUE_NA. In dialog mode, a
			// dialog result of 1 keeps the old value and any other result takes the expression
			// string; with no dialog the result stays VALUE_NO_CHANGE.
			if (m_bUpdatingValue) {
				nResult = VALUE_NA;
			} else if (m_editingWithDialog) {
				if (m_expressionDialog != null) {
					m_bUpdatingValue = true;
					if (m_expressionDialog.getDialogResult() == 1) {
						nResult = VALUE_NO_CHANGE;
					} else {
						m_currentValue = m_expressionDialog.getExpressionString();
						nResult = VALUE_UPDATED;
					}
				}
			} else {
				m_currentValue = m_textField.getText();
				nResult = VALUE_UPDATED;
			}
		} catch (Exception ex) {
			VWDebug.logException(ex);
		} finally {
			m_bUpdatingValue = false;
		}
		return nResult;
	}

	protected void fireEditingStopped() {
		// The listener list holds pairs of class and listener, so the loop steps back by two from
		// the end; one ChangeEvent is created lazily and reused.
		Object listeners[] = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == javax.swing.event.CellEditorListener.class) {
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
			}

	}

	protected void fireEditingCanceled() {
		Object listeners[] = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == javax.swing.event.CellEditorListener.class) {
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
			}

	}

	private void addListeners() {
		if (m_table != null)
			m_table.addKeyListener(this);
		if (m_textField != null)
			m_textField.addKeyListener(this);
		if (m_button != null)
			m_button.addActionListener(this);
	}

	private void removeListeners() {
		if (m_table != null) {
			m_table.removeKeyListener(this);
			// Clearing m_table makes getParentContainer fall back to the property data until the
			// next getTableCellEditorComponent call.
			m_table = null;
		}
		if (m_textField != null)
			m_textField.removeKeyListener(this);
		if (m_button != null)
			m_button.removeActionListener(this);
	}

}
