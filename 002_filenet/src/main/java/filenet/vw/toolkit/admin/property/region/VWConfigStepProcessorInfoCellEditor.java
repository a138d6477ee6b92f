/*
 * Edits a table cell whose value is a Hashtable of locations by opening a
 * VWConfigStepProcessorLocationDialog instead of taking typed text. getTableCellEditorComponent
 * stores the cell value, builds a fresh dialog from it and returns a read-only text field.
 * shouldSelectCell, also reached from keyTyped, shows the dialog; after it closes,
 * updateCurrentValue copies the result into m_currentValue, which getCellEditorValue hands back to
 * the table. Each trigger (dialog close, text-field action, carriage return, focus loss) treats
 * updateCurrentValue's result the same way: an update fires editingStopped to the registered
 * listeners, no change cancels editing, and a call made while another is running does nothing.
 */
package filenet.vw.toolkit.admin.property.region;

import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.table.VWTableMouseAdapter;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class VWConfigStepProcessorInfoCellEditor implements 
	TableCellEditor, 
	ActionListener, 
	FocusListener, 
	KeyListener 
{
	/**
	 * A mouse event starts editing only at this click count or more, so a single click just
	 * selects the cell; see isCellEditable.
	 */
	private final static int CLICK_COUNT_TO_START = 2;
	/**
	 * Result codes of updateCurrentValue: VALUE_NA means an update was already running and callers
	 * do nothing, VALUE_NO_CHANGE makes callers cancel editing, and VALUE_UPDATED makes them stop
	 * editing and commit m_currentValue. updateCurrentValue never returns VALUE_INVALID.
	 */
	private final static int VALUE_NA = 0;
	private final static int VALUE_NO_CHANGE = 1;
	private final static int VALUE_UPDATED = 2;
	private final static int VALUE_INVALID = 3;

	private Frame m_parentFrame = null;
	private VWSessionInfo m_sessionInfo = null;
	private EventListenerList m_listenerList = null;
	/**
	 * Value handed to the table by getCellEditorValue: the cell's original value until a dialog
	 * that was not canceled replaces it with the dialog's locations.
	 */
	private Object m_currentValue = null;
	private JTable m_table = null;
	private JTextField m_textField = null;
	/**
	 * Dialog for the cell being edited; rebuilt on each getTableCellEditorComponent call and set
	 * to null once shouldSelectCell sees that it has closed.
	 */
	private VWConfigStepProcessorLocationDialog m_locationDialog = null;
	private boolean m_bStarted = false;
	private boolean m_bCanceled = false;
	private boolean m_bEnabled = false;
	/**
	 * Set only while updateCurrentValue runs, so a call that arrives during another returns
	 * VALUE_NA.
	 */
	private boolean m_bUpdatingValue = false;

	/**
	 * Constructor.
	 * @param parent Parent frame.
	 * @param sessionInfo VWSessionInfo 
	 */
	public VWConfigStepProcessorInfoCellEditor(Frame parent, VWSessionInfo sessionInfo) 
	{
		m_parentFrame = parent;
		m_sessionInfo = sessionInfo;
		m_listenerList = new EventListenerList();
		
		// The field is only a placeholder shown in the cell while editing; its action and focus
		// events lead to updateCurrentValue.
		m_textField = new JTextField();
		m_textField.addActionListener(this);
		m_textField.addFocusListener(this);
		m_textField.setEditable(false);
		m_textField.setText(VWResource.s_editing);
	}


	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(JTable table, 
		Object value, 
		boolean isSelected, 
		int row, 
		int column)
	{
		m_table = table;
		m_bEnabled = true;
		m_bStarted = false;
		
		// The table key listener lets keyTyped open the dialog when a key is typed in the table.
		if (m_table != null)
			m_table.addKeyListener(this);
		
		m_currentValue = value;
				
		// The dialog is created only once per edit; one left from an earlier edit is released,
		// so each edit builds a new dialog from that cell's current value.
		if (m_locationDialog != null)
		{
			m_locationDialog.releaseResources();
			m_locationDialog = null;
		}
		if (m_locationDialog == null)
		{
			// Create a location dialog.
			Hashtable locations = null;
			// A value that is not a Hashtable, including null, gives the dialog null locations.
			if (m_currentValue != null && 
				m_currentValue instanceof Hashtable)
					locations = (Hashtable)m_currentValue;					
			m_locationDialog = new VWConfigStepProcessorLocationDialog(m_parentFrame, 
				m_sessionInfo, 
				locations);
		}
		return m_textField;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void addCellEditorListener(CellEditorListener listener) 
	{
		 m_listenerList.add(CellEditorListener.class, listener);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#cancelCellEditing()
	 */
	public void cancelCellEditing() 
	{
		// Clears the started flag, notifies editingCanceled, then disables the editor, so a later
		// stopCellEditing returns true at once.
		m_bStarted = false;
		m_bCanceled = true;
		fireEditingCanceled();
		m_bEnabled = false;
	}

	public Object getCellEditorValue() 
	{
		return m_currentValue;
	}

	public boolean isCellEditable(EventObject anEvent) 
	{
		// Mouse events need a double click; null, key and other events always count as editable.
		if (anEvent != null)
		{
			if (anEvent instanceof MouseEvent)
			 	return ((MouseEvent)anEvent).getClickCount() >= CLICK_COUNT_TO_START;
		}
		return true;
	}

	public void removeCellEditorListener(CellEditorListener listener) 
	{
		m_listenerList.remove(CellEditorListener.class, listener);
	}
	
	public boolean shouldSelectCell(EventObject anEvent) 
	{
		boolean retValue = true;
		int nResult = VALUE_NA;
		
		// A single click selects the cell without opening the dialog.
		if (isCellEditable(anEvent) == false)
			return retValue;

		// Display the location dialog box.
		if (m_locationDialog != null)
		{
			// The code after this call runs once setVisible returns, and the dialog's result is
			// read only if the dialog is then hidden.
			m_locationDialog.setVisible(true);
			if (m_locationDialog.isVisible() == false)
			{
				// A canceled dialog yields VALUE_NO_CHANGE and cancels editing; any other closed
				// dialog commits through editingStopped.
				nResult = updateCurrentValue();
				if (nResult == VALUE_UPDATED)
					fireEditingStopped();
				else if (nResult != VALUE_NA)
					cancelCellEditing();
		
				// With the dialog dropped, a later updateCurrentValue, for example on focus loss,
				// returns VALUE_NO_CHANGE without reading anything.
				m_locationDialog = null;
				if (m_table != null && 
					m_table instanceof VWTable)
						m_table.addMouseListener(new VWTableMouseAdapter((VWTable)m_table)); 
			}
		}

		return retValue;
	}

	public boolean stopCellEditing() 
	{
		// Returns true without reading the dialog when editing has not started, and false when it
		// has started but the editor is disabled.
		if (m_bStarted == false || 
			m_bEnabled == false)
			return (m_bStarted == false);

		m_bCanceled = false;
		// An update clears both flags, so the method returns true; no change calls
		// cancelCellEditing, which clears m_bStarted and also gives true; on VALUE_NA it returns
		// false.
		int nResult = updateCurrentValue();
		if (nResult == VALUE_UPDATED)
		{
			fireEditingStopped();
			m_bStarted = false;
			m_bEnabled = false;
		}
		else if (nResult != VALUE_NA)
			cancelCellEditing();

		return (m_bStarted == false);
	}


	public void releaseResources()
	{
		int i;

		m_parentFrame = null;
		
		if (m_listenerList != null)
		{
			Object[] listeners = m_listenerList.getListenerList();
			// EventListenerList keeps class and listener pairs in one flat array, so the loop
			// steps by two from the last pair and casts every listener to CellEditorListener.
			for (i = listeners.length - 2; i >= 0; i -= 2)
			{
				m_listenerList.remove(CellEditorListener.class, 
					(CellEditorListener)listeners[i + 1]);
				listeners[i] = null;
				listeners[i + 1] = null;
			}
			m_listenerList = null;
		}
		
		m_table = null;
		
		if (m_textField != null)
		{
			m_textField.removeActionListener(this);
			m_textField.removeAll();
			m_textField = null;
		}
		
		if (m_locationDialog != null)
		{
			m_locationDialog.releaseResources();
			m_locationDialog = null;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Interface Methods
	/////////////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) 
	{
		int nResult = updateCurrentValue();
		if (nResult == VALUE_UPDATED)
			fireEditingStopped();
		else if (nResult != VALUE_NA)
			cancelCellEditing();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// FocusListener Interface Methods
	/////////////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) 
	{
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) 
	{
		// Dialog has gained focus; no need to update value.
		if (m_locationDialog != null && 
			m_locationDialog.isVisible() == true)
			return;
		
		int nResult = updateCurrentValue();
		if (nResult == VALUE_UPDATED)
			fireEditingStopped();
		else if (nResult != VALUE_NA)
			cancelCellEditing();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// KeyListener Interface Methods
	/////////////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) 
	{
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) 
	{
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) 
	{
		// Before editing has started, any typed key goes to shouldSelectCell; a key event is not a
		// mouse event, so this opens the dialog whenever one exists.
		if (m_bStarted == false)
		{
			shouldSelectCell(e);
			return;
		}
		
		// After editing has started, only a carriage return reads the dialog result.
		if (e.getKeyChar() == '\r')
		{
			int nResult = updateCurrentValue();
			if (nResult == VALUE_UPDATED)
				fireEditingStopped();
			else if (nResult != VALUE_NA)
				cancelCellEditing();
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// Private Methods
	/////////////////////////////////////////////////////////////////////////
	
	private void fireEditingStopped() 
	{
		ChangeEvent changeEvent = null;
		// Walks the pairs from the end; one ChangeEvent with this editor as its source is created
		// lazily and shared by all listeners, and none is created if no CellEditorListener is
		// registered.
		Object[] listeners = m_listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == CellEditorListener.class) 
			{
				if (changeEvent == null) 
					changeEvent = new ChangeEvent(this);  
				((CellEditorListener)listeners[i + 1]).editingStopped(changeEvent);
			}          
		}
	}
	
	private void fireEditingCanceled() 
	{
		ChangeEvent changeEvent = null;
		// Same walk as fireEditingStopped, but calling editingCanceled.
		Object[] listeners = m_listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == CellEditorListener.class) 
			{
				if (changeEvent == null) 
					changeEvent = new ChangeEvent(this);  
				((CellEditorListener)listeners[i + 1]).editingCanceled(changeEvent);
			}          
		}
	}

	private int updateCurrentValue()
	{
		int nResult = VALUE_NO_CHANGE;

		if (m_bUpdatingValue)
			return VALUE_NA;
			
		m_bUpdatingValue = true;

		// With no dialog, because it was closed and dropped or released, the result stays
		// VALUE_NO_CHANGE.
		if (m_locationDialog != null)
		{
			if (m_locationDialog.isCanceled())
				nResult = VALUE_NO_CHANGE;
			else
			{
				// A dialog that was not canceled always counts as an update, even if its locations
				// equal the old value.
				m_currentValue = m_locationDialog.getLocations();				
				nResult = VALUE_UPDATED;
			}
		}
						
		// Cleared before returning so the next call proceeds.
		m_bUpdatingValue = false;
		return nResult;
	}
}
