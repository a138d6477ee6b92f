/*
 * Edits one table cell by picking an exposed field from a combo box, or from a selection dialog
 * opened with the ellipsis button beside it. getTableCellEditorComponent records the value and
 * table, styles the panel and attaches listeners. shouldSelectCell or a key typed on the table
 * then calls startCellEditing, which fills the combo from the work basket's columns. Combo
 * actions, Enter, focus loss and dialog close all go through updateCurrentValue, whose result
 * decides whether CellEditorListeners get editingStopped, editingCanceled or nothing. The editing,
 * dialog and updating flags are shared by these paths. setWorkBasketDefinition and
 * setQueueDefinition supply the combo and dialog contents, and should be called before editing
 * starts.
 */
package filenet.vw.toolkit.admin.property.queue;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.query.VWExposedFieldSelectionDialog;
import filenet.vw.toolkit.utils.query.VWFieldListRenderer;
import filenet.vw.toolkit.utils.table.VWQubbleSort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

class VWExposedFieldTableCellEditor implements javax.swing.table.TableCellEditor, java.awt.event.ActionListener, java.awt.event.KeyListener
{
	/*
	 * Number of mouse clicks needed before a mouse event starts cell editing;
	 * used by isCellEditable and shouldSelectCell.
	 */
	private static final int CLICK_COUNT_TO_START = 1;
	
	/**
	 * Results of updateCurrentValue: VALUE_NA means a re-entrant call was skipped, VALUE_NO_CHANGE
	 * means the value was kept, and VALUE_UPDATED means m_currentValue was replaced.
	 */
	private static final int VALUE_NA = 0;	
	private static final int VALUE_NO_CHANGE = 1;
	private static final int VALUE_UPDATED = 2;

	private VWSessionInfo m_sessionInfo = null;
	/**
	 * The queue definition is passed to the dialog on each ellipsis click, and the work basket
	 * columns fill the combo in initFieldComboBox.
	 */
	private VWQueueDefinition m_queueDef = null;
	private VWWorkBasketDefinition m_workBasketDef = null;
	
	private javax.swing.JTable m_table = null;
	/**
	 * Holds the value taken from the table when editing starts; updateCurrentValue replaces it and
	 * getCellEditorValue returns it.
	 */
	private Object m_currentValue = null;
	
	private EventListenerList m_listenerList = new EventListenerList();

	private JPanel m_panel = null;
	private JComboBox m_fieldListEditorCombo = null;
	private JButton m_button = null;	
	/**
	 * True from startCellEditing until stopCellEditing or cancelCellEditing; the button's
	 * requestFocus checks it.
	 */
	private boolean m_bEditing = false;
	/**
	 * Set when the button asks for focus before editing has started, so that the button's next
	 * action event is swallowed once.
	 */
	private boolean m_bButtonClickedBeforeReady = false;
	
	/**
	 * True while the dialog is in use; it makes updateCurrentValue read the dialog instead of the
	 * combo, and it blocks a second dialog.
	 */
	private boolean m_editingWithDialog = false;
	private VWExposedFieldSelectionDialog m_fieldSelectionDialog = null;
	
	/**
	 * Guards updateCurrentValue against being called again from the combo action that its own
	 * setSelectedItem triggers.
	 */
	private boolean m_bUpdatingValue = false;

	public VWExposedFieldTableCellEditor( VWSessionInfo sessionInfo )
	{
		m_sessionInfo = sessionInfo;
		m_panel = new JPanel();		
		m_button = new JButton( VWResource.s_dots ) {
			// Before editing starts, the button refuses focus and only records the attempt.
			public void requestFocus()
						{
				if( m_bEditing == false )
				{
					m_bButtonClickedBeforeReady = true;
				}
				else
					super.requestFocus();				
			}
		};
		
		m_button.setMargin( new Insets(0,0,0,0));
		m_button.setToolTipText( VWResource.SelectFieldFromDialog );
				
		m_fieldListEditorCombo = new JComboBox();		
		m_fieldListEditorCombo.setRenderer( new VWFieldListRenderer() );
		
		// Set the combo to the default locale component orientation
        ComponentOrientation compOrientation =ComponentOrientation.getOrientation( java.util.Locale.getDefault() );
    	m_fieldListEditorCombo.setComponentOrientation( compOrientation );		
		
		m_panel.setLayout( new BorderLayout(6,6));
		m_panel.add( m_fieldListEditorCombo, java.awt.BorderLayout.CENTER );
		// LINE_END puts the button on the trailing side, so it moves to the left under a
		// right-to-left orientation.
		m_panel.add( m_button, java.awt.BorderLayout.LINE_END );
	}

	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
	{		
		m_currentValue = value;
		m_table = table;		

        // Colors and border follow the table's selection state, so the editor looks like the cell
        // it covers.
        if (isSelected) 		
        {        
            m_panel.setForeground(table.getSelectionForeground());
            m_panel.setBackground(table.getSelectionBackground());
        } 
        else 
        {            
            m_panel.setForeground(table.getForeground());
            m_panel.setBackground(table.getBackground());
        }

        Border border = null;

        if (isSelected) 
        {
            border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
        }

        if (border == null) 
        {
            border = UIManager.getBorder("Table.focusCellHighlightBorder");
        }

        m_panel.setBorder(border);

        // For an editable cell that is not selected, the focus-cell colors from UIManager are used
        // when the look-and-feel defines them.
        if (!isSelected && table.isCellEditable(row, column)) 
        {
            Color col;
            col = UIManager.getColor("Table.focusCellForeground");
            if (col != null) m_panel.setForeground(col);
            col = UIManager.getColor("Table.focusCellBackground");
            if (col != null) m_panel.setBackground(col);
        }
        
        // The listeners stay attached until stopCellEditing, cancelCellEditing, or a committing
        // combo action or focus loss removes them.
        addListeners();
        m_fieldListEditorCombo.requestFocus();
		return m_panel;
	}

	
	public void addCellEditorListener( CellEditorListener listener )
	{
		m_listenerList.add( javax.swing.event.CellEditorListener.class, listener );
	}

	
	/**
	 * Listeners are removed before listeners are notified, so combo events raised while the table
	 * tears the editor down are not handled here.
	 */
	public void cancelCellEditing()
	{
		removeListeners();
		fireEditingCanceled();
		m_bEditing = false;
	}


	public Object getCellEditorValue()
	{
		return m_currentValue;
	}


	public int getClickCountToStart()
	{
		return CLICK_COUNT_TO_START;
	}


	/**
	 * Null and non-mouse events always allow editing; a mouse event is refused only when its click
	 * count is below 1.
	 */
	public boolean isCellEditable( EventObject anEvent )
	{
		boolean result = true;

		if( anEvent != null && anEvent instanceof MouseEvent )
		{
			if (((MouseEvent) anEvent).getClickCount() < CLICK_COUNT_TO_START ) 
			{
				result = false;
			}
		}

		return result;
	}


	public void removeCellEditorListener( CellEditorListener listener )
	{
		m_listenerList.remove( javax.swing.event.CellEditorListener.class, listener );
	}


	/**
	 * Starts editing, which reloads the combo, for mouse events that pass isCellEditable. It
	 * returns true in every case, because startCellEditing always returns true.
	 */
	public boolean shouldSelectCell( EventObject anEvent )
	{

		boolean bRetValue = true;

		if (isCellEditable(anEvent)) 
		{
			if (anEvent instanceof MouseEvent) 
			{
				if( anEvent == null )
				bRetValue = startCellEditing( anEvent );
				else
				if(((MouseEvent) anEvent).getClickCount() >= CLICK_COUNT_TO_START)
				{
					bRetValue = startCellEditing( anEvent );
				}

			}
		} 		

		return bRetValue;		
	}

	public void setClickCountToStart( int count )
	{
	}


	/**
	 * Rebuilds the combo model on each start, so the list reflects the work basket's current
	 * columns.
	 */
	public boolean startCellEditing( EventObject evt )
	{
		initFieldComboBox();
		m_bEditing = true;
		m_panel.updateUI();		
		return true;
	}

	
	/**
	 * Commits the combo or dialog value before notifying listeners, and always returns true, so a
	 * stop request is never refused.
	 */
	public boolean stopCellEditing()
	{
		updateCurrentValue();
		removeListeners();
		fireEditingStopped();
		m_bEditing = false;
		return true;
	}	

	/**
	 * actionPerformed
	 * 
	 * This event will be fired by either the combo box or the ellipsis button
	 * on the editor panel.
	 *  
	 */
	public void actionPerformed( ActionEvent event )
	{
		// A combo action commits when the value was updated and cancels when it was not changed.
		// VALUE_NA comes from the re-entrant action fired by setSelectedItem inside
		// updateCurrentValue, and it is ignored.
		if( event.getSource().equals( m_fieldListEditorCombo ) )
		{			
			int nResult = updateCurrentValue();
			if( nResult == VALUE_UPDATED )
			{
                removeListeners();
				fireEditingStopped();
			}
			else
			if( nResult != VALUE_NA)
			{
				cancelCellEditing();
			}
		}
		else
		if( event.getSource().equals( m_button ) )
		{
			// Consumes the click that follows an early focus request on the button.
			if( m_bButtonClickedBeforeReady )
			{
				m_bButtonClickedBeforeReady = false;
				return;
			}
						
			if( m_editingWithDialog )
				return;
			

			// Captures the combo selection first, while m_editingWithDialog is still false.
			updateCurrentValue();
			m_editingWithDialog = true;

			try
			{
				if( m_fieldSelectionDialog == null )
					m_fieldSelectionDialog = new VWExposedFieldSelectionDialog( m_sessionInfo, true );
				
				if( m_fieldSelectionDialog != null )
				{
					// After show returns, updateCurrentValue reads the dialog's exit status and
					// selection. Its result is not acted on here, so editing stays open with the
					// new value shown in the combo.
					m_fieldSelectionDialog.reinitialize( m_queueDef, null );
					m_fieldSelectionDialog.show();
					updateCurrentValue();				
				}
			}
			catch( Exception ex )
			{
			    // The finally block still runs after this return, so focus and the dialog flag are
			    // restored.
			    VWDebug.logException( ex );
				return;
			}
			finally
			{
				// Put the editing focus back in the component since
				// we lost it due to the ellipsis button dialog
				m_fieldListEditorCombo.requestFocus();
				m_editingWithDialog = false;
			}
		}
		
	}
	
	public void focusGained(FocusEvent event)
	{		
	}
	
	/**
	 * Applies the same commit-or-cancel rule as a combo action.
	 */
	public void focusLost(FocusEvent event)
	{
		int nResult = updateCurrentValue();
		if( nResult == VALUE_UPDATED )
		{			
            removeListeners();
			fireEditingStopped();
		}
		else
		if( nResult != VALUE_NA )
		{						
			cancelCellEditing();
		}			
	}
	
	public void keyPressed( KeyEvent event )
	{
		
	}
	
	public void keyReleased( KeyEvent event )
	{
		
	}
	
	/**
	 * A key typed on the table starts editing and moves focus into the combo. On any other source,
	 * Enter cancels on VALUE_NA, stops on VALUE_UPDATED (which reads the value again) and keeps
	 * editing on VALUE_NO_CHANGE.
	 */
	public void keyTyped( KeyEvent event )
	{
		if( event.getSource().equals( m_table ) )
		{
			startCellEditing( event );
			m_fieldListEditorCombo.requestFocus();
		}
		else
		if( event.getKeyChar() == '\n' )
		{			
			switch( updateCurrentValue() )
			{
			case VALUE_NA:
				cancelCellEditing();
				break;
			
			case VALUE_UPDATED:
				stopCellEditing();
				break;
				
			case VALUE_NO_CHANGE:
			default:
				break;					
			}			 
		}
	}
	
	
	protected void setWorkBasketDefinition( VWWorkBasketDefinition workBasketDef )
	{
		m_workBasketDef = workBasketDef;
	}

	
	protected void setQueueDefinition( VWQueueDefinition queueDef )
	{
		m_queueDef = queueDef;
	}

	
	/**
	 * Outside the dialog, this takes the combo's selected item and reports VALUE_UPDATED. With the
	 * dialog, it takes the first selected field and pushes it into the combo model. Any exception
	 * is logged and leaves the result at VALUE_NO_CHANGE.
	 */
	protected int updateCurrentValue()
	{
		int nResult = VALUE_NO_CHANGE;
		
		try
		{			
			if( m_bUpdatingValue )
			{
				// Prevent re-entrant updates
				nResult = VALUE_NA;
			}
			else
			if( m_editingWithDialog )
			{
				if( m_fieldSelectionDialog != null )
				{
					m_bUpdatingValue = true;
					int exitStatus = m_fieldSelectionDialog.getExitStatus();
					// Exit status 1: the dialog was closed without a selection
					if( exitStatus == 1 )				
						nResult = VALUE_NO_CHANGE;
					else
					{
						VWExposedFieldDefinition[] selectedFields = m_fieldSelectionDialog.getSelectedFields();
						// Only the first selected field is used. An empty selection throws here,
						// which the catch logs, and the value is left unchanged.
						m_currentValue = selectedFields[0];
						m_fieldListEditorCombo.getModel().setSelectedItem( m_currentValue );
						nResult = VALUE_UPDATED;				
					}
				}
			}
			else
			{
				m_currentValue = m_fieldListEditorCombo.getSelectedItem();
				nResult = VALUE_UPDATED;				
			}
		}
		catch( Exception ex )
		{
		    VWDebug.logException( ex );
		}
		finally
		{
			m_bUpdatingValue = false;
		}
		
		return nResult;
	}
	
	
	/**
	 * EventListenerList stores pairs of class and listener, so the list is walked backward in
	 * steps of 2. The last listener added is notified first, and all listeners share one
	 * ChangeEvent.
	 */
	protected void fireEditingStopped() 
	{		
		Object[] listeners = m_listenerList.getListenerList();		
		ChangeEvent changeEvent = new ChangeEvent( this );
		
		for( int i = listeners.length-2; i>=0; i-=2 ) 
		{
			if( listeners[i]==CellEditorListener.class )
			{
				((CellEditorListener)listeners[i+1]).editingStopped( changeEvent );
			}
		}
	}

	
	protected void fireEditingCanceled() 
	{		   
	    Object[] listeners = m_listenerList.getListenerList();		
		ChangeEvent changeEvent = new ChangeEvent( this );
		
		for( int i = listeners.length-2; i>=0; i-=2 ) 
		{
			if( listeners[i]==CellEditorListener.class )
			{
				((CellEditorListener)listeners[i+1]).editingCanceled( changeEvent );
			}
		}
	}

	
	private void addListeners()
	{		
		if( m_table != null )
		{
			m_table.addKeyListener( this );
		}
		
		if( m_fieldListEditorCombo != null )
			m_fieldListEditorCombo.addActionListener(this);

		if( m_button != null )
			m_button.addActionListener(this);
	}

	
	/**
	 * Also drops the table reference until getTableCellEditorComponent supplies the next one.
	 */
	private void removeListeners()
	{	
		if( m_table != null )
		{
			m_table.removeKeyListener( this );
			m_table = null;
		}
			
		if( m_fieldListEditorCombo != null )
			m_fieldListEditorCombo.removeActionListener(this);

		if( m_button != null )
			m_button.removeActionListener(this);
	}

	
	/**
	 * Collects the exposed field of each work basket column, sorts them with VWQubbleSort and uses
	 * them as the combo model. A null work basket, null or empty columns, or any exception gives
	 * an empty model.
	 */
	private void initFieldComboBox()
	{
		DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
		
		try
		{		
			if( m_workBasketDef != null )
			{
				VWWorkBasketColumnDefinition[] columns = m_workBasketDef.getWorkBasketColumnDefinitions();
				if( columns != null && columns.length > 0 )
				{
					VWExposedFieldDefinition[] fieldDefs = new VWExposedFieldDefinition[columns.length];
					for( int nIndex = 0; nIndex < columns.length; nIndex++ )
					{
						fieldDefs[nIndex] = columns[nIndex].getColumn();
					}
					VWQubbleSort.sort( fieldDefs );
					cbModel = new DefaultComboBoxModel( fieldDefs );
				}
			}
		}
		catch( Exception ex )
		{			
			cbModel = new DefaultComboBoxModel();
		}
		
		// Select the current value in the combo box
		if( m_currentValue != null )
		{
			// The current value is preselected only when it is an exposed field definition.
			// DefaultComboBoxModel accepts it even when it is not in the list.
			if( m_currentValue instanceof VWExposedFieldDefinition )
			{
				cbModel.setSelectedItem( m_currentValue );
			}
		}
		
		m_fieldListEditorCombo.setModel( cbModel );		
	}

}
