/*
 * Wraps one text field and turns its edits and Enter releases into ActionEvents whose source is
 * this panel. Each document insert or removal fires ACMD_UPDATE_INSERT or ACMD_UPDATE_REMOVE, so
 * listeners can re-read getFilterString on every change. Releasing Enter fires ACMD_ENTER_KEY and
 * then selects all the text, so the next typing replaces the filter. removeReferences unhooks this
 * panel from the field and drops it, after which getFilterString returns null.
 */
package filenet.vw.toolkit.utils.uicontrols.security;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWKeyAdapter;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class VWTypeAheadPanel extends JPanel implements DocumentListener,
		KeyListener {
	/**
	 * Separate commands let listeners tell text being added from text being deleted.
	 */
	public static final String ACMD_UPDATE_INSERT = "UpdateInsert";
	public static final String ACMD_UPDATE_REMOVE = "UpdateRemove";
	public static final String ACMD_ENTER_KEY = "EnterKey";
	
	private EventListenerList m_listenerList = null;
	private JTextField m_typeAheadTextField = null;
	
	
	public VWTypeAheadPanel() {
		m_listenerList = new EventListenerList();
		init();
	}

	public void addActionListener(ActionListener listener) {
		if ( m_listenerList != null )
			m_listenerList.add(ActionListener.class, listener);
	}
	
	public void removeActionListener(ActionListener listener) {
		if ( m_listenerList != null )
			m_listenerList.remove(ActionListener.class, listener);
	}

	public String getFilterString() {
		// Null only after removeReferences or after init failed before creating the field.
		if ( m_typeAheadTextField == null )
			return null;
		return m_typeAheadTextField.getText();
	}

	public void resetFilterString() {
		if ( m_typeAheadTextField != null ) {
			// Clearing a nonempty field produces a removal, so listeners receive
			// ACMD_UPDATE_REMOVE. An already empty field produces no event.
			m_typeAheadTextField.setText("");
			m_typeAheadTextField.requestFocus();
		}
	}
	
	
    public void removeReferences()
    {
    	if ( m_typeAheadTextField != null ) {
    		m_typeAheadTextField.getDocument().removeDocumentListener(this);
    		m_typeAheadTextField.removeKeyListener(this);
    		m_typeAheadTextField = null;
    	}
    }
	
	
    public void changedUpdate(DocumentEvent event) {
    }

    public void insertUpdate (DocumentEvent event) {
    	// Checks document identity so only edits to this panel's own field fire. A single paste
    	// fires once, like a single typed character.
    	if ( event.getDocument() == m_typeAheadTextField.getDocument() )
    		fireActionEvent(ACMD_UPDATE_INSERT);
    }
    
    public void removeUpdate(DocumentEvent event) {
    	if ( event.getDocument() == m_typeAheadTextField.getDocument() )
    		fireActionEvent(ACMD_UPDATE_REMOVE);
    }
    
    // begin KeyListener
    public void keyPressed(KeyEvent event) {
    }
    
    public void keyReleased(KeyEvent event) {
    	// Acts on release, so the field has already handled the key. Selecting all after notifying
    	// lets the next keystroke overwrite the whole filter.
    	if ( event.getKeyCode() == KeyEvent.VK_ENTER ) {
    		fireActionEvent(ACMD_ENTER_KEY);
    		m_typeAheadTextField.selectAll();
    	}
    }
    
    public void keyTyped(KeyEvent event) {
    }
    // end KeyListener
    
    
	private void init() {
		try {
			this.setLayout(new GridBagLayout());

			GridBagConstraints grid = new GridBagConstraints();
			grid.anchor = GridBagConstraints.FIRST_LINE_START;
			grid.gridx = 0;
			grid.gridy = 0;
			grid.gridwidth = 1;
			grid.gridheight = 1;
			grid.fill = GridBagConstraints.HORIZONTAL;
			grid.weightx = 1.0;
			grid.weighty = 0.0;
			// Zero insets and weightx 1 make the field span the panel's full width with no margin.
			grid.insets = new Insets(0, 0, 0, 0);

			m_typeAheadTextField = new JTextField();
			m_typeAheadTextField.setName("m_typeAheadTextField_VWTypeAheadPanel");
			m_typeAheadTextField.getDocument().addDocumentListener(this);
			m_typeAheadTextField.addKeyListener(this);
			this.add(m_typeAheadTextField, grid);
			VWAccessibilityHelper.setAccessibility(m_typeAheadTextField, this,
					VWResource.s_typeAheadNameTextField,
					VWResource.s_typeAheadNameTextField);
			m_typeAheadTextField.addKeyListener(VWKeyAdapter.s_keyAdapter);
			
		} catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}
	private void fireActionEvent(String commandString) {
        // The source is this panel, not the text field, so listeners identify the panel through
        // getSource.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, commandString);
        
        if ( event == null )
        	return;
        
        // Guaranteed to return a non-null array
        Object[] listeners = m_listenerList.getListenerList();
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if ( listeners[ i ] == ActionListener.class ) {
                ((ActionListener)listeners[ i + 1 ]).actionPerformed(event);
            }
        }
	}
}
