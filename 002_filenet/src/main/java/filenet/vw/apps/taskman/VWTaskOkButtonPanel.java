/*
 * Panel holding OK and Cancel buttons side by side. Both buttons report to this panel, which
 * re-fires the unchanged event to its own registered ActionListeners; those listeners tell the
 * buttons apart by the OK and CANCEL action commands. The dirty-state methods do nothing here.
 */
package filenet.vw.apps.taskman;

import filenet.vw.apps.taskman.resources.VWResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
  * This panel is an OK / Cancel button panel. 
  */
public class VWTaskOkButtonPanel extends JPanel implements ActionListener, IVWTaskButtonPanel {
    private JButton m_okButton = null;
    private JButton m_cancelButton = null;    
    /**
     * Stores pairs of listener type and listener; only ActionListener entries are added to it.
     */
    private EventListenerList m_actionListenerList = new EventListenerList();
    /**
     * Static Insets shared by both buttons: 8 pixels top, bottom and right, and none on the left.
     */
    private static Insets INSETS = new Insets(8, 0, 8, 8);
    /**
     * Constructs VWTaskOkButtonPanel
     */
    public VWTaskOkButtonPanel() {
        setDoubleBuffered(true);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = INSETS;
        m_okButton = new JButton(VWResource.OK);    
        m_okButton.setEnabled(true);
        m_okButton.addActionListener(this);
        m_okButton.setActionCommand(VWTaskActionCommand.OK);
        add(m_okButton, c);
        c.weightx = 0;
        // The constraints object is reused, and only gridx changes, so Cancel sits in the same row
        // at column 1.
        c.gridx = 1;
        c.gridy = 0;
        m_cancelButton = new JButton(VWResource.Cancel);
        m_cancelButton.setEnabled(true);
        m_cancelButton.addActionListener(this);
        m_cancelButton.setActionCommand(VWTaskActionCommand.CANCEL);
        add(m_cancelButton, c);
    }
    
    /**
     * Sets the panel to dirty; does nothing in this panel.
     */
    public void setDirty() {
    }

    /**
     * Sets the panel to clean; does nothing in this panel.
     */
    public void clearDirty() {
    }  
    
    public void addActionListener(ActionListener al)
    {
        // EventListenerList ignores a null listener. It accepts the same listener twice, and such
        // a listener is then notified twice.
        m_actionListenerList.add(ActionListener.class, al);      
    }
    
    public void removeActionListener(ActionListener al)
    {
        m_actionListenerList.remove(ActionListener.class, al);      
    }
    
    /**
     * Forwards the button action to the registered action listeners.
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {
        fireActionEvent(event);
    }      
    
    private void fireActionEvent(ActionEvent event)
    {
        if(event == null) return;
        
    	Object[] listeners = m_actionListenerList.getListenerList();
        
    	// The array alternates type and listener, so i steps by 2 from the last pair; the most
    	// recently added listener is notified first. The event's source is still the button that
    	// was pressed.
    	for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
    	    if (listeners[i] == ActionListener.class)
    	    {
    	        ((ActionListener)listeners[i+1]).actionPerformed(event);
    	    }               
    	}
    }
}
