/*
 * Shows a modal dialog that takes a name and a description for a new application space, checks the
 * name, and on success builds a VWConfigAppSpaceNode from the parent region node's configuration.
 * The constructor stores the parent node and calls initialize, which builds the field panel before
 * the button panel. Key releases in the name field turn Create on or off. Create, or Enter in the
 * name field through the default button, runs the checks and then createAppSpace. The caller reads
 * the result through getNewNode once the dialog is hidden, and releaseResources removes the button
 * listeners and drops the references.
 */
package filenet.vw.toolkit.admin.property.appspace;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWException;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.VWConfigAppSpaceNode;
import filenet.vw.toolkit.admin.VWConfigBaseNode;
import filenet.vw.toolkit.admin.VWConfigRegionNode;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class VWNewAppSpaceDialog extends VWModalDialog implements ActionListener, KeyListener 
{
    protected JTextField m_nameTextField;
    protected JTextArea m_descriptionTextArea;
    protected JButton m_createButton;
    protected JButton m_cancelButton;
    protected JButton m_helpButton;

    private VWConfigBaseNode m_parentFolderNode;
    /**
     * Stays null until createAppSpace succeeds, so after Cancel or a failed attempt getNewNode
     * returns null.
     */
    private VWConfigAppSpaceNode m_newAppSpaceNode;

    public VWNewAppSpaceDialog( Frame parentFrame, 
    		                    VWConfigBaseNode parentFolderNode) 
    {
        super(parentFrame);
        m_nameTextField = null;
        m_descriptionTextArea = null;
        m_createButton = null;
        m_cancelButton = null;
        m_helpButton = null;
        m_parentFolderNode = null;
        m_newAppSpaceNode = null;
        
        // createAppSpace casts this node to VWConfigRegionNode, so any other node type ends in a
        // ClassCastException, which its VWException handler does not catch.
        m_parentFolderNode = parentFolderNode;
        initialize();
    }

    /**
     * Returns null unless Create completed without an error.
     */
    public VWConfigAppSpaceNode getNewNode()    
    {
        return m_newAppSpaceNode;
    }

    /**
     * actionPerformed reads these fields without null checks, so call this only once the dialog is
     * no longer in use.
     */
    public void releaseResources()
    {
        if(m_nameTextField != null)
        {
            m_nameTextField.removeAll();
            m_nameTextField = null;
        }
        if(m_descriptionTextArea != null)
        {
            m_descriptionTextArea.removeAll();
            m_descriptionTextArea = null;
        }
        if(m_createButton != null)
        {
            m_createButton.removeActionListener(this);
            m_createButton.removeAll();
            m_createButton = null;
        }
        if(m_cancelButton != null)
        {
            m_cancelButton.removeActionListener(this);
            m_cancelButton.removeAll();
            m_cancelButton = null;
        }
        if(m_helpButton != null)
        {
        	m_helpButton.removeActionListener(this);
        	m_helpButton.removeAll();
        	m_helpButton = null;
        }
        m_parentFolderNode = null;
    }

    public void actionPerformed(ActionEvent event)  
    {
        Object obj = event.getSource();
        // Hiding here leaves m_newAppSpaceNode as it was, so on a first attempt the caller sees
        // null.
        if(obj == m_cancelButton)
            setVisible(false);
        else if(obj == m_createButton)
        {
            // The checks run in order: empty name, then the reserved F_ or f_ prefix, then
            // creation. For example "F_Claims" is rejected with InvalidConfigName and "Claims"
            // goes on to createAppSpace. The dialog stays open after any failure.
            String nameText = m_nameTextField.getText();
            if(nameText == null || nameText.length() == 0)
                VWMessageDialog.showOptionDialog(this, VWResource.NameCanNotBeNull, JOptionPane.OK_CANCEL_OPTION);
            else
            if(nameText.startsWith("F_", 0) || nameText.startsWith("f_", 0))
                VWMessageDialog.showOptionDialog(this, VWResource.InvalidConfigName.toString(nameText), VWResource.ErrorMessage, 1);
            else
            if(createAppSpace())
                setVisible(false);
        } 
        else if (obj == m_helpButton)
		{
			VWHelp.displayPage(VWHelp.Help_Process_Config + "bpfc098.htm");
		}
        else if(obj == m_nameTextField)
        {
            // Enter in the name field is sent to the default button, which createButtonPanel sets
            // to Create, so Enter runs the same checks. doClick has no effect while Create is
            // disabled, for example while the field is empty.
            JButton defaultButton = getRootPane().getDefaultButton();
            defaultButton.doClick();
        }
    }

    public void keyPressed(KeyEvent keyevent)   
    {
    }

    public void keyReleased(KeyEvent keyevent)  
    {
    	// Recomputed on every released key, once the field has applied it, so Create is enabled
    	// only while the name field has text.
    	setCreateButtonState();
    }

    public void keyTyped(KeyEvent keyevent) 
    {
    }

    protected void initialize() 
    {
        try 
        {
            setTitle(VWResource.NewApplicationSpace);
            // If the size string cannot be parsed, a 400 by 250 default is used instead.
            Dimension dim = VWStringUtils.stringToDimension("445,275"); 
            if (dim == null) { dim = new Dimension(400, 250); }
            setSize(dim.width, dim.height);
            // Starts hidden; whoever created the dialog decides when to show it.
            setVisible(false);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(createMainPanel(), "Center");
            // "Last" is the value of BorderLayout.PAGE_END, so the buttons sit along the bottom
            // edge.
            getContentPane().add(createButtonPanel(), "Last");
            setLocationRelativeTo(m_parent);
        }
        catch(Exception ex)
        {
            // A failure while building is only logged, which can leave a partly built dialog.
            VWDebug.logException(ex);
        }
    }

    protected JPanel createMainPanel()  
    {
        try
        {
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            // Row 0 holds the name label and field, with only the field stretching. Row 1 holds
            // the description label and row 2 the text area.
            GridBagConstraints gbConst = new GridBagConstraints();
            gbConst.gridx = 0;
            gbConst.gridy = 0;
            gbConst.fill = GridBagConstraints.NONE;
            gbConst.weightx = 0.0D;
            gbConst.anchor = GridBagConstraints.FIRST_LINE_START;
            gbConst.gridwidth = 1;
            gbConst.gridheight = 1;
            gbConst.insets = new Insets(4, 0, 4, 8);
            JLabel nameLabel = new JLabel(VWResource.s_label.toString(VWResource.ApplicationSpaceName));
            VWAccessibilityHelper.setAccessibility(nameLabel, this, VWResource.ApplicationSpaceName, VWResource.ApplicationSpaceName);
            mainPanel.add(nameLabel, gbConst);
            gbConst.gridx++;
            gbConst.fill = GridBagConstraints.HORIZONTAL;
            gbConst.weightx = 1.0D;
            m_nameTextField = new JTextField();
            VWAccessibilityHelper.setAccessibility(m_nameTextField, this, VWResource.ApplicationSpaceNameTextField, VWResource.ApplicationSpaceNameTextField);
            VWAccessibilityHelper.setLabelFor(nameLabel, m_nameTextField);
            mainPanel.add(m_nameTextField, gbConst);
            gbConst.gridx = 0;
            gbConst.gridy++;
            gbConst.fill = GridBagConstraints.NONE;
            gbConst.weightx = 0.0D;
            gbConst.gridwidth = 1;
            JLabel descriptionLabel = new JLabel(VWResource.s_label.toString(VWResource.Description));
            VWAccessibilityHelper.setAccessibility(descriptionLabel, this, VWResource.Description, VWResource.Description);
            mainPanel.add(descriptionLabel, gbConst);
            gbConst.gridy++;
            gbConst.fill = GridBagConstraints.BOTH;
            gbConst.weightx = 1.0D;
            gbConst.weighty = 1.0D;
            // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the text area spans the rest of
            // its row. With weighty 1 it also takes all extra height when the dialog is resized.
            gbConst.gridwidth = 0;
            m_descriptionTextArea = new JTextArea();
            m_descriptionTextArea.setLineWrap(true);
            m_descriptionTextArea.setWrapStyleWord(true);
            VWAccessibilityHelper.setAccessibility(m_descriptionTextArea, this, VWResource.DescriptionTextArea, VWResource.DescriptionTextArea);
            VWAccessibilityHelper.setLabelFor(descriptionLabel, m_descriptionTextArea);
            mainPanel.add(new JScrollPane(m_descriptionTextArea), gbConst);
            // The key listener keeps Create in step with the field's text, and the action listener
            // catches Enter.
            m_nameTextField.addKeyListener(this);
            m_nameTextField.addActionListener(this);
            return mainPanel;
        }
        
        catch(Exception ex)
        {
            VWDebug.logException(ex);
            return null;
        }
    }

    protected JPanel createButtonPanel()    
    {
        try
        {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            m_createButton = new JButton(VWResource.Create);
            m_createButton.addActionListener(this);
            VWAccessibilityHelper.setAccessibility(m_createButton, this, VWResource.Create, VWResource.Create);
            buttonPanel.add(m_createButton);
            m_cancelButton = new JButton(VWResource.Cancel);
            m_cancelButton.addActionListener(this);
            VWAccessibilityHelper.setAccessibility(m_cancelButton, this, VWResource.Cancel, VWResource.Cancel);
            buttonPanel.add(m_cancelButton);
            m_helpButton = new JButton(VWResource.Help);
            m_helpButton.addActionListener(this);
            VWAccessibilityHelper.setAccessibility(m_helpButton, this, VWResource.Help, VWResource.Help);
            buttonPanel.add(m_helpButton);
            // initialize builds the main panel first, so the name field already exists here and
            // this first check disables Create while the name is still empty.
            getRootPane().setDefaultButton(m_createButton);
            setCreateButtonState();
            return buttonPanel;
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
            return null;
        }
    }
    
    private void setCreateButtonState() 
    {
    	// Returns early if called before the button exists, since there is nothing to update yet.
    	if (m_createButton == null)
    	{
    		return;
    	}
    	boolean bEnable = true;
        if (m_nameTextField != null) 
        {
        	String tempString = m_nameTextField.getText();
            // Only a null or zero-length name counts as empty. A name of just spaces enables
            // Create and also passes the length check in actionPerformed.
            if (tempString == null ||
            	VWStringUtils.compare(tempString, "") == 0)
            	{
            		bEnable = false;
            	}
        }
        else
        {
        	bEnable = false;
        }
        // setEnabled is called only when the state actually changes.
        if (m_createButton.isEnabled() != bEnable)
        {
        	m_createButton.setEnabled(bEnable);
        }
    	
    }

    private boolean createAppSpace()    
    {
        try
        {
            String appSpaceName = m_nameTextField.getText();
            VWConfigRegionNode regionNode = (VWConfigRegionNode)m_parentFolderNode;
            // The definition is created on the region's system configuration under the typed name.
            // A VWException from creating it or setting the description is shown to the user, and
            // false keeps the dialog open.
            VWApplicationSpaceDefinition appSpaceDef = regionNode.getSystemConfiguration().createApplicationSpaceDefinition(appSpaceName);
            appSpaceDef.setDescription(m_descriptionTextArea.getText());
            // The node takes the region's session, service name, region ID and configuration, and
            // the caller gets it through getNewNode.
            m_newAppSpaceNode = new VWConfigAppSpaceNode(regionNode.getSessionInfo(), appSpaceDef, regionNode.getServiceName(), regionNode.getRegionID(), regionNode.getSystemConfiguration());
            return true;
        }
        catch(VWException ex)
        {
            VWDebug.logException(ex);
            VWMessageDialog.showOptionDialog(this, ex.getLocalizedMessage(), VWResource.ErrorMessage, 1);
            return false;
        }
    }
}
