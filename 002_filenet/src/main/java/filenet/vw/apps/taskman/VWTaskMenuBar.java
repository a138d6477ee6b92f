/*
 * Menu bar with File, Action, Console, an optional settings menu supplied by VWTaskCore, and Help.
 * Each fixed item gets an action command and this bar as its listener. actionPerformed compares
 * the incoming command against the fixed ones and dispatches to the VWTaskCore singleton; any
 * other command, such as an entry in the Action menu, is passed to VWTaskCore.actionPerformed.
 * taskContentChanged rebuilds the Action menu from the selected node's action list, and
 * consoleVisibilityChanged keeps the message-pane check box in step with the console.
 */
package filenet.vw.apps.taskman;

import filenet.vw.apps.taskman.message.VWConsoleEvent;
import filenet.vw.apps.taskman.message.VWConsoleListener;
import filenet.vw.apps.taskman.resources.VWResource;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.VWStringUtils;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * This class is the default menu bar that the Process Task Manager UI uses.
 */
public class VWTaskMenuBar extends JMenuBar implements ActionListener, VWTaskContentListener, VWConsoleListener
{
    /**
     * Used only to fetch the settings menu during construction; the handlers go through
     * VWTaskCore.getInstance() instead.
     */
    private VWTaskCore m_taskCore = null;
    
    // file menu
    public JMenu m_fileMenu = null;
    /**
     * The menu and item fields are public and stay null if initMenuBar fails before reaching them.
     */
    public JMenuItem m_exitItem = null;
    
    // action menu items
    public JMenu m_actionMenu = null;

    // console menu items
    public JMenu m_consoleMenu = null;
    public JCheckBoxMenuItem m_consoleMsgPaneItem = null;
    public JMenuItem m_optionsItem = null;
    public JMenuItem m_clearItem = null;

    // help menu items
    public JMenu m_helpMenu = null;
    public JMenuItem m_helpTopicsItem = null;
    public JMenuItem m_aboutItem = null;
       
	/**
	 * Constructor.
	 */
	public VWTaskMenuBar(Container parent, boolean msgPanelVisible, VWTaskCore taskCore)
	{
		super();
		m_taskCore = taskCore;
		initMenuBar(parent, msgPanelVisible);
	}
	
    /**
     * Action handlers.
     */
    public void actionPerformed(final ActionEvent ae)
    {
        String actionCMD = ae.getActionCommand();
        Object source = ae.getSource();        
        
        // An exception from any handler is logged and swallowed, so it never propagates into Swing
        // event dispatch. A command that matches no fixed entry, such as a node action, falls
        // through to VWTaskCore.actionPerformed.
        try
        {           
            if(VWStringUtils.compare(actionCMD,VWTaskActionCommand.EXIT) == 0)
            {
                VWTaskCore.getInstance().performExitItemAction(true);
            }
            else if(VWStringUtils.compare(actionCMD,VWTaskActionCommand.VIEW_MSG_PANE) == 0)
            {
                VWTaskCore.getInstance().viewConsoleMessagePane();
            }
            else if(VWStringUtils.compare(actionCMD,VWTaskActionCommand.OPTIONS) == 0)
            {
                VWTaskCore.getInstance().getConsoleMsgPanel().showOptionsDialog();
            }
            else if(VWStringUtils.compare(actionCMD,VWTaskActionCommand.CLEAR) == 0)
            {
                VWTaskCore.getInstance().getConsoleMsgPanel().clear();
            }
            else if(VWStringUtils.compare(actionCMD,VWTaskActionCommand.HELP_TOPICS) == 0)
            {
                VWTaskCore.getInstance().displayHelp();
            }
            else if(VWStringUtils.compare(actionCMD,VWTaskActionCommand.ABOUT) == 0)
            {
                VWTaskCore.getInstance().displayAbout();
            }
            else
                VWTaskCore.getInstance().actionPerformed(ae);
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }
    
    /**
     * This api updates the Action menu with the available actions on the selected node.  
     */
    public void taskContentChanged(VWTaskContentEvent evt)
    {
        // The event's node must be non-null, because getActions is called on it without a check.
        IVWTaskMenuInfo node = evt.getBaseNode();        
        String [] actions = node.getActions();
        JMenuItem actionItem = null;
        
        // remove all and recreate the actions menu.
        m_actionMenu.removeAll();
        
        // A null action list leaves the Action menu empty, because it has already been cleared.
        if(actions != null)
        {
            for(int i=0; i<actions.length; i++)
            {
                // An entry equal to "Add Separator" becomes a separator instead of a menu item.
                if(VWStringUtils.compare(actions[i],"Add Separator") == 0) //$NON-NLS-1$
                    m_actionMenu.addSeparator();
                else
                {
	                // The raw action string becomes the action command. It therefore reaches
	                // VWTaskCore.actionPerformed unless it equals one of the fixed commands. The
	                // node decides, per action, whether the item is enabled.
	                actionItem = VWStringUtils.getMenuItemUsingString(actions[i]);                    
	                actionItem.setActionCommand(actions[i]);
	                actionItem.setEnabled(node.isActionEnabled(actions[i]));
	                actionItem.addActionListener(this);
	                m_actionMenu.add(actionItem);
                }
            }           
        }
        
        // Re-applies the default locale's orientation so that newly added items match the rest of
        // the menu.
        if(m_actionMenu != null) {
           m_actionMenu.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
        }
    }
    
    public void consoleVisibilityChanged(VWConsoleEvent evt)
    {
        // setState changes the check mark without firing an action event, so syncing it does not
        // call viewConsoleMessagePane again.
        m_consoleMsgPaneItem.setState(evt.isVisible());
    }
    
    /**
     * The menu bar ignores console level changes.
     */
    public void consoleLevelChanged(VWConsoleEvent evt)
    {
    }
        
    /**
     * Initializes the menu bar for the taskman application.
     */
	private void initMenuBar(Container parent, boolean msgPanelVisible)
    {        
        // A failure stops the build at that point: the remaining menus are not added and their
        // fields stay null. The exception is only logged.
        try
        {
            // file menu items
            m_fileMenu = VWStringUtils.getMenuUsingString(VWResource.File_withHK);
            add(m_fileMenu);
            m_exitItem = VWStringUtils.getMenuItemUsingString(VWResource.Exit_withHK);  
            m_exitItem.setActionCommand(VWTaskActionCommand.EXIT);
            m_exitItem.addActionListener(this);
            m_fileMenu.add(m_exitItem);
            
            // action menu items
            m_actionMenu = VWStringUtils.getMenuUsingString(VWResource.Action_withHK);
            add(m_actionMenu);
            
            // console menu items        
            m_consoleMenu = VWStringUtils.getMenuUsingString(VWResource.Console_withHK);               
            add(m_consoleMenu);            
            m_consoleMsgPaneItem = VWStringUtils.getCheckBoxMenuItemUsingString(VWResource.ViewMessages_withHK);
            m_consoleMsgPaneItem.setActionCommand(VWTaskActionCommand.VIEW_MSG_PANE);
            // The initial check state mirrors the msgPanelVisible value passed by the creator.
            m_consoleMsgPaneItem.setState(msgPanelVisible);
            m_consoleMsgPaneItem.addActionListener(this);
            m_consoleMenu.add(m_consoleMsgPaneItem);
            m_consoleMenu.addSeparator();            
            m_optionsItem = VWStringUtils.getMenuItemUsingString(VWResource.Options_dots_withHK);
            m_optionsItem.setActionCommand(VWTaskActionCommand.OPTIONS);
            m_optionsItem.addActionListener(this);
            m_consoleMenu.add(m_optionsItem);
            m_clearItem = VWStringUtils.getMenuItemUsingString(VWResource.Clear_withHK);                
            m_clearItem.setActionCommand(VWTaskActionCommand.CLEAR);
            m_clearItem.addActionListener(this);
            m_consoleMenu.add(m_clearItem);
             
            //settings menu items
            JMenu settingsMenu = m_taskCore.getSettingsMenu(this);
            // The settings menu is optional; when present, it sits between Console and Help.
            if(settingsMenu != null)
            {
                add(settingsMenu);    
            }
            
            //help menu items
            m_helpMenu = VWStringUtils.getMenuUsingString(VWResource.Help_withHK);            
            add(m_helpMenu);
            m_helpTopicsItem = VWStringUtils.getMenuItemUsingString(VWResource.HelpTopics_withHK);
            m_helpTopicsItem.setActionCommand(VWTaskActionCommand.HELP_TOPICS);
            m_helpTopicsItem.addActionListener(this);
            m_helpMenu.add(m_helpTopicsItem);
            m_aboutItem = VWStringUtils.getMenuItemUsingString(VWResource.About_withHK);                
            m_aboutItem.setActionCommand(VWTaskActionCommand.ABOUT);
            m_aboutItem.addActionListener(this);
            m_helpMenu.add(m_aboutItem);            
        }
        catch(Exception ex)
        {
            VWDebug.logException(ex);
        }
    }

}
