/*
 * Abstract Swing tree node that every task-tree entry builds on, holding a name, a type code,
 * icons, a property set, flags and an optional console handler, and exported for RMI when the
 * constructor allows it. Settings such as properties, the property file path, the XML handler, the
 * JRE path and the VM flags are taken from the nearest ancestor that has them. Changes to the tree
 * are wrapped in Runnables and passed to VWTaskUtil.performUIOperation, then the shared tree model
 * is reloaded or notified. In auto mode the content pane is never created, and each UI-facing step
 * either returns early or is skipped.
 */
package filenet.vw.apps.taskman;

import filenet.vw.api.VWException;
import filenet.vw.apps.taskman.message.VWConsoleEvent;
import filenet.vw.apps.taskman.message.VWConsoleListener;
import filenet.vw.apps.taskman.resources.VWResource;
import filenet.vw.base.IVWConsole;
import filenet.vw.base.VWDebug;
import filenet.vw.base.logging.IVWConsoleHandler;
import filenet.vw.base.logging.Level;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.images.VWImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;

/**
 * Subclasses override start, stop, getActions, the show*Icon methods and lookupProcess, whose
 * defaults here do nothing, return null or false, or throw. Children are cast to VWTaskBaseNode
 * throughout, so only nodes of this class may be added as children.
 */
@SuppressWarnings("serial")
public abstract class VWTaskBaseNode extends DefaultMutableTreeNode implements ActionListener, IVWTaskMenuInfo, IVWConsole, VWConsoleListener, IVWTaskProcessLookup
{
    /**
     * Shared default icons that each node starts with until setIcon32 or setIcon16 replaces them.
     */
    protected final static ImageIcon    unknownIcon32 = VWImageLoader.createImageIcon( "type/unknode32.gif" );
    protected final static ImageIcon    unknownIcon16 = VWImageLoader.createImageIcon( "type/unknode16.gif" );
    /**
     * Type codes compared by findAncestorNode and the findChildNode methods; those find methods
     * treat -1 as "any type", so no node type may use -1.
     */
    public static final int             NODE_TYPE_UNKNOWN = 0x00;
    public static final int             NODE_TYPE_FOLDER = 0x01;
    public static final int             NODE_TYPE_ROUTER_ADMIN = 0x04;
    public static final int             NODE_TYPE_ROUTER = 0x05;
    public static final int             NODE_TYPE_WFSERVICES = 0x06;
    public static final int             NODE_TYPE_RDBOBJ = 0x11;
    public static final int             NODE_TYPE_SVC_MANAGER = 0x12;
    public static final int             NODE_TYPE_SVC_ADAPTOR = 0x13;
    public static final int             NODE_TYPE_SIM_ENGINE = 0x14;
    public static final int             NODE_TYPE_RULES_ENGINE = 0x15;
    public static final int             NODE_TYPE_PROCESS_ANALYZER = 0x16;
    public static final int             NODE_TYPE_SYSTEM = 0x30;
    /**
     * Sort modes accepted by add(newChild, sortType); any value other than the two ordered ones
     * appends at the end.
     */
    public static final int             NO_ORDER = 0;
    public static final int             ASCENDING_ORDER = 1;
    public static final int             DESCENDING_ORDER = 2;
    /**
     * Stays null in auto mode, where getContentPane throws instead of returning it.
     */
    private VWTaskContentViewPane       m_contentPane = null;
    /**
     * Handler this node is registered with as a console; replaced only through setConsoleHandler.
     */
    private IVWConsoleHandler           m_consoleHandler = null;
    private String                      m_name = null;
    private String                      m_basePropertyKey = null;
    /**
     * Loaded for m_propertiesPath; when null, every property lookup falls through to the parent
     * node.
     */
    private Properties                  m_properties = null;
    private String                      m_propertiesPath = null;
    private ImageIcon                   m_icon32 = unknownIcon32;
    private ImageIcon                   m_icon16 = unknownIcon16;
    private int                         m_type = NODE_TYPE_UNKNOWN;
    private boolean                     m_dirty = false;
    private boolean                     m_bAutoStartEnabled = false;
    /**
     * Read by the parent's expandChildNodes at startup.
     */
    private boolean                     m_bExpandAtStartup = false;
    /**
     * Read by an ancestor's setFocusToRequestingChildNode; the first flagged node found in
     * pre-order takes the focus.
     */
    private boolean                     m_bRequestFocusAtStartup = false;

    public void displayHelp()
    {
        VWTaskCore.getInstance().displayHelp();
    }

    /**
     * Plain concatenation with no separator added, so helpPage must supply any separator itself.
     */
    public String getHelpPath(String  helpPage)
    {
        return VWHelp.Help_Process_TaskManager + helpPage;
    }

    public void actionPerformed(ActionEvent ae)
    {
    }
    
    /**
     * Recurses through refreshChildren, so the whole subtree is refreshed, children first, then
     * this node's own panels. The panel step is skipped in auto mode because getContentPane throws
     * there.
     */
    public void refresh()
    {
        refreshChildren();

        if (!VWTaskCore.isAutoMode())
        {
            VWTaskTablePanel tablePanel = (VWTaskTablePanel) getContentPane().getTablePanel();
            if (tablePanel != null) {
            	tablePanel.refresh();
            }

            VWTaskPropertyPanel propertyPanel = (VWTaskPropertyPanel) getContentPane().getPropertyPanel();
            if (propertyPanel != null) {
            	propertyPanel.refresh();
            }
        }
    }

    /**
     * Adds no XML of its own, only asks each child in order to write itself; a subclass that
     * overrides this must walk the children itself or call this version.
     */
    public void toXML(StringBuffer theBuffer) throws VWException
    {
        for (Enumeration e = children(); e.hasMoreElements();)
        {
            VWTaskBaseNode taskNode = (VWTaskBaseNode) e.nextElement();
            taskNode.toXML(theBuffer);
        }
    }

    public void start() throws Exception
    {
    }

    public void stop() throws Exception
    {
    }
    
    public void inFocus()
    {
    }

    /**
     * Not supported by default; lookupTaskProcess forwards here, so only subclasses that override
     * this can answer a remote lookup.
     */
    public Object lookupProcess() throws Exception
    {
        throw new RuntimeException( "Not Supported" );
    }

    /**
     * Null means the node offers no menu actions.
     */
    public String[] getActions()
    {
        return null;
    }

    public boolean isActionEnabled(String actionCMD)
    {
        return false;
    }

    public boolean showStartIcon()
    {
        return false;
    }

    public boolean showStopIcon()
    {
        return false;
    }
    
    public boolean showDeleteIcon()
    {
    	return false;
    }
    
    public boolean showCommitIcon()
    {
    	return false;
    }
    
    public boolean showDiscardIcon()
    {
    	return false;
    }

    public boolean showPropertyIcon()
    {
        return false;
    }

    /**
     * The label depends on the node's "TaskManager.ServiceMode" property, which is inherited from
     * ancestors when this node has no properties of its own.
     */
    public String getAutomaticallyStartedText()
    {
        if (inServiceMode())
            return VWResource.AutomaticallyStarted;

        return VWResource.EnableAutomaticStartup;
    }

    public String getAutomaticallyStartedToolTip()
    {
        if (inServiceMode())
            return "";

        return VWResource.EnableAutomaticStartupToolTip;
    }

    /**
     * The Swing user object and m_name both start as name; setName later changes only m_name.
     */
    public VWTaskBaseNode( String name, String propertiesPath, String basePropertyKey, int type ) throws Exception
    {
    	super(name);
    	m_name = name;
        m_type = type;
        // Sets the path and loads the properties before anything else runs, so the content pane
        // created below can already read inherited settings.
        setPropertyFilePath( propertiesPath );
        m_basePropertyKey = basePropertyKey;

        if( !VWTaskCore.isAutoMode() )
            m_contentPane = new VWTaskContentViewPane( this, null, null );

        // outside Windows, nodes running in auto mode are not exported for remote access
        if( !VWTaskCore.isWindowsOS() )
        {
            VWTaskCore.getInstance();
            if( VWTaskCore.isAutoMode() )
                return;
        }

        // Every other constructor chains to this one, so each node is exported for RMI on Windows,
        // and elsewhere only when not in auto mode.
        UnicastRemoteObject.exportObject( this );
    }

    public VWTaskBaseNode( String name, String propertiesPath ) throws Exception
    {
        this( name, propertiesPath, null, NODE_TYPE_UNKNOWN );
    }
    
    public VWTaskBaseNode( String name, int type ) throws Exception
    {
        this( name, null, null, type );
    }
    
    public VWTaskBaseNode( String name ) throws Exception
    {
        this( name, NODE_TYPE_UNKNOWN );
    }
    
    /**
     * Gives an empty name, which name-based searches match only when they look for "".
     */
    public VWTaskBaseNode( int type ) throws Exception
    {
        this( "", type );
    }
    
    public VWTaskCore getTaskCore()
    {
        return VWTaskCore.getInstance();
    }

    public String getName()
    {
        return m_name;
    }

    public void setName( String name )
    {
        m_name = name;
    }

    public void setBasePropertyKey( String key )
    {
        m_basePropertyKey = key;
    }

    public String getBasePropertyKey()
    {
        return m_basePropertyKey;
    }

    private boolean getExpandAtStartup()
    {
        return m_bExpandAtStartup;
    }

    public void setExpandAtStartup( boolean expand )
    {
        m_bExpandAtStartup = expand;
    }

    private boolean getRequestFocusAtStartup()
    {
        return m_bRequestFocusAtStartup;
    }

    public void setRequestFocusAtStartup( boolean requestFocus )
    {
        m_bRequestFocusAtStartup = requestFocus;
    }

    public Icon getIcon32()
    {
        return m_icon32;
    }

    public void setIcon32( ImageIcon icon )
    {
        m_icon32 = icon;
    }

    public Icon getIcon16()
    {
        return m_icon16;
    }

    public void setIcon16( ImageIcon icon )
    {
        m_icon16 = icon;
    }

    public int getType()
    {
        return m_type;
    }

    public void setType( int type )
    {
        m_type = type;
    }

    /**
     * Callers must check VWTaskCore.isAutoMode first, as refresh does; there is no null fallback.
     */
    public VWTaskContentViewPane getContentPane()
    {
        if( VWTaskCore.isAutoMode() )
            throw new IllegalStateException( "Cannot call VWTaskBaseNode::getContentPane() in automode." );
        return m_contentPane;
    }

    /**
     * Wraps the tree-model notification in a Runnable and hands it to performUIOperation; in auto
     * mode there is no tree to notify, so it returns early.
     */
    public void nodeChanged()
    {
        if( VWTaskCore.isAutoMode() )
            return;
        final VWTaskBaseNode node = this;
        Runnable operation = new Runnable()
        {
            public void run()
            {
            	VWTaskCore.getInstance().getTreeModel().nodeChanged( node );
            }
        };
        VWTaskUtil.performUIOperation( operation );
    }

    public void reload()
    {
        if( VWTaskCore.isAutoMode() )
            return;
        final VWTaskBaseNode node = this;
        Runnable operation = new Runnable()
        {
            public void run()
            {
            	getTaskCore().getTreeModel().reload( node );
            }
        };
        VWTaskUtil.performUIOperation( operation );
    }

    /**
     * Subclasses set and clear this flag themselves; the base class only reports it through
     * isDirty.
     */
    protected void setDirty()
    {
        m_dirty = true;
    }

    protected void clearDirty()
    {
        m_dirty = false;
    }

    public boolean isDirty()
    {
        return m_dirty;
    }

    /**
     * Passes this node so the core can link the error to its source node; the displayWarning
     * overloads below do the same.
     */
    public void displayError( Exception ex )
    {
    	getTaskCore().displayError( ex, this );
    }

    public void displayError( Exception ex, boolean displayInMsgPanel )
    {
    	getTaskCore().displayError( ex, displayInMsgPanel, this );
    }

    public void displayError( String message )
    {
    	getTaskCore().displayError( message, this );
    }

    public void displayError( String message, boolean displayInMsgPanel )
    {
    	getTaskCore().displayError( message, displayInMsgPanel, this );
    }

    public void displayWarning( String message )
    {
    	getTaskCore().displayWarning( message, this );
    }

    public void displayWarning( String message, boolean displayInMsgPanel )
    {
    	getTaskCore().displayWarning( message, displayInMsgPanel, this );
    }

    public void displayWarning( Throwable t )
    {
    	getTaskCore().displayWarning( t, this );
    }

    public void displayWarning( Throwable t, boolean displayInMsgPanel )
    {
    	getTaskCore().displayWarning( t, displayInMsgPanel, this );
    }

    /**
     * Unlike the error and warning forms, no source node is passed to the core.
     */
    public void displayInformation( String message )
    {
    	getTaskCore().displayInformation( message );
    }

    public boolean displayConfirmation( String message )
    {
        return getTaskCore().displayConfirmation( message );
    }

    /**
     * Walks parent links, keeping the last non-null node in previous. For A -> B -> C, calling
     * this on C leaves previous at A. The root must itself be a VWTaskBaseNode or the cast fails.
     */
    public VWTaskBaseNode getRootNode()
    {
        TreeNode ancestor = this;
        Object previous;

        do
        {
            previous = ancestor;
        }
        while( (ancestor = ancestor.getParent()) != null );

        return (VWTaskBaseNode) previous;
    }

    /**
     * Checks this node first, so a node whose type already matches returns itself. Returns null
     * when no node on the path to the root has the type.
     */
    public VWTaskBaseNode findAncestorNode( int type )
    {
        VWTaskBaseNode bNode = this;

        while( bNode.getType() != type )
        {
            bNode = (VWTaskBaseNode) bNode.getParent();

            if( bNode == null )
                break;
        }
        return bNode;
    }

    /**
     * Returns null rather than an empty array when there are no children; refreshChildren checks
     * for that.
     */
    public VWTaskBaseNode[] getChildNodes()
    {
        if( getChildCount() != 0 )
        {
            ArrayList list = new ArrayList();

            for( Enumeration e = children(); e.hasMoreElements(); )
                list.add( e.nextElement() );

            return (VWTaskBaseNode[]) list.toArray( new VWTaskBaseNode[ list.size() ] );
        }

        return null;
    }

    /**
     * A null name passed to the full overload means "any name".
     */
    public VWTaskBaseNode findChildNode( int type )
    {
        return findChildNode( type, null, false );
    }

    /**
     * A type of -1 means "any type".
     */
    public VWTaskBaseNode findChildNode( String name )
    {
        return findChildNode( -1, name, false );
    }

    public VWTaskBaseNode findChildNode( int type, String name )
    {
        return findChildNode( type, name, false );
    }

    /**
     * First match in depth-first pre-order; null when nothing matches.
     */
    public VWTaskBaseNode findChildNode( int type, String name, boolean recursive )
    {
        VWTaskBaseNode [] node = findChildNodesImpl( type, name, recursive, true );
        if ( node != null && node.length > 0 )
            return node[ 0 ];
        return null;
    }

    public VWTaskBaseNode[] findChildNodes( int type )
    {
        return findChildNodesImpl( type, null, false, false );
    }

    public VWTaskBaseNode[] findChildNodes( String name )
    {
        return findChildNodesImpl( -1, name, false, false );
    }

    public VWTaskBaseNode[] findChildNodes( int type, String name, boolean bRecursive )
    {
        return findChildNodesImpl( type, name, bRecursive, false );
    }
    
    /**
     * A child matches when its type equals type (or type is -1) and its name equals name (or name
     * is null). Each child is tested before its subtree, so results come in pre-order. With
     * returnFirst the loop stops at the first hit at any depth: for children [X(type 5) holding
     * Z(type 6), Y(type 6)], a recursive search for type 6 returns Z, not Y. Returns null when
     * nothing matches.
     */
    private VWTaskBaseNode[] findChildNodesImpl( int type, String name, boolean bRecursive, boolean returnFirst )
    {
    	VWTaskBaseNode[] childNodes;
    	VWTaskBaseNode bNode;
        ArrayList nodeList = null;
        
        for( Enumeration e = children(); e.hasMoreElements(); )
        {
            bNode = (VWTaskBaseNode) e.nextElement();
            if( (bNode.getType() == type || type == -1) && ((name != null && bNode.getName().equals(name)) || name == null) )
            {
                if( nodeList == null )
                    nodeList = new ArrayList();
                nodeList.add( bNode );
                // A matching child is not searched further when only the first hit is wanted.
                if( returnFirst )
                	break;
            }
            if( bRecursive )
            {
            	childNodes = bNode.findChildNodesImpl(type,  name, bRecursive, returnFirst);
            	if (childNodes != null) {
            		if( nodeList == null )
            			nodeList = new ArrayList();
            		for (int i=0; i<childNodes.length; i++) {
            			nodeList.add(childNodes[i]);
            		}
            		// A nested hit ends this level's loop, which keeps pre-order "first"
            		// semantics.
            		if( returnFirst )
            			break;
            	}
            }
        }
    	if (nodeList != null) {
    		return (VWTaskBaseNode[]) nodeList.toArray( new VWTaskBaseNode[nodeList.size()]);
    	}
    	return null;
    }

    /**
     * Removes the node through the tree model, not directly, so model listeners are told; the work
     * is queued through performUIOperation.
     */
    public void delete()
    {
        final VWTaskBaseNode node = this;
        Runnable operation = new Runnable()
        {
            public void run()
            {
            	getTaskCore().getTreeModel().removeNodeFromParent( node );
            }
        };
        VWTaskUtil.performUIOperation( operation );
    }

    /**
     * Replaces the Swing version so the model reloads, the table refreshes and the selection is
     * repaired.
     */
    public void removeAllChildren()
    {
        final VWTaskBaseNode node = this;
        Runnable operation = new Runnable()
        {
            public void run()
            {
                // Must be computed before removal, because the selected node leaves the tree
                // afterwards; Swing counts a node as its own descendant, so a selected parent also
                // counts.
                boolean descendantSelected = node.isNodeDescendant( VWTaskCore.getInstance().getSelectedNode() );
                
                removeAllChildrenSuperImpl();

                getTaskCore().getTreeModel().reload( node );

                VWTaskTablePanel tablePanel = (VWTaskTablePanel) node.getContentPane().getTablePanel();
                if( tablePanel != null )
                    tablePanel.refresh();
                // Moves the focus to this node so the selection no longer points at a node that
                // was removed.
                if (descendantSelected)
                    VWTaskCore.getInstance().setFocus(node);
            }
        };
        VWTaskUtil.performUIOperation( operation );
    }
            
    /**
     * Inside the anonymous Runnable, super refers to Runnable's superclass, so this helper reaches
     * DefaultMutableTreeNode's removeAllChildren without calling the override again.
     */
    private void removeAllChildrenSuperImpl()
    {
        super.removeAllChildren();
    }

    /**
     * Overloads Swing's add(MutableTreeNode); a call whose argument has a static type other than
     * VWTaskBaseNode goes to the Swing method instead and skips the UI operation and the reload.
     */
    public void add( VWTaskBaseNode newChild )
    {
        add( newChild, NO_ORDER );
    }
    
    /**
     * Inserts newChild by name. In ascending order it goes before the first child whose name is >=
     * the new name; in descending order it goes before the first child whose name is <= the new
     * name. If no child qualifies, or for NO_ORDER, it goes at the
     * end. For example, ascending into [b, d] puts "c" at index 1. Errors are logged, not thrown.
     */
    public void add( VWTaskBaseNode newChild, int sortType )
    {
        try
        {
            int childCount = getChildCount();
            String newName = newChild.getName();

            if( childCount == 0 )
            {
                insertTaskNode( newChild, 0 );
            }
            else
            {
                boolean bDone = false;
                String childName = null;

                if( sortType == ASCENDING_ORDER )
                {
                    for( int i = 0; i < childCount; i++ )
                    {
                        childName = ((VWTaskBaseNode) getChildAt( i )).getName();

                        // Equal names count as qualifying, so a duplicate name goes before the
                        // existing child.
                        if( VWStringUtils.compare( newName, childName ) <= 0 )
                        {
                            insertTaskNode( newChild, i );
                            bDone = true;
                            break;
                        }
                    }
                }
                else if( sortType == DESCENDING_ORDER )
                {

                    for( int i = 0; i < childCount; i++ )
                    {
                        childName = ((VWTaskBaseNode) getChildAt( i )).getName();

                        // The arguments are reversed here: adding "c" to [d, b] skips d (d > c)
                        // and stops at b, giving index 1.
                        if( VWStringUtils.compare( childName, newName ) <= 0 )
                        {
                            insertTaskNode( newChild, i );
                            bDone = true;
                            break;
                        }
                    }
                }

                // Nothing qualified, or NO_ORDER was given, so the child goes after the last one.
                if( !bDone )
                    insertTaskNode( newChild, childCount );
            }
        }
        catch( Exception ex )
        {
            VWDebug.logException( ex );
        }
    }

    /**
     * Looks up "<basePropertyKey>.JRE" (for example "Router.JRE" with base key "Router"); when
     * this node has no base key or no value, it asks the parent, so the nearest ancestor that has
     * a value wins. Returns null at the root with no match.
     */
    public String getJREBinPath()
    {
        VWTaskBaseNode parent = (VWTaskBaseNode) getParent();
        String jreBin = null;

        if( m_basePropertyKey != null )
            jreBin = getProperty( m_basePropertyKey + ".JRE", null );

        if( jreBin == null && parent != null )
            jreBin = parent.getJREBinPath();

        return jreBin;
    }

    /**
     * Splits "<base>.VMFlags" on whitespace, so "-Xmx512m -Dx=1" becomes two entries. The parent
     * is asked only when this node has a base key and finds no tokens; with a null base key the
     * result is an empty list and no ancestor is consulted.
     */
    public ArrayList getVMFlags()
    {
        VWTaskBaseNode parent = (VWTaskBaseNode) getParent();
        ArrayList list = new ArrayList();

        if( m_basePropertyKey != null )
        {
            String vmFlags = getProperty( m_basePropertyKey + ".VMFlags", null );

            if( vmFlags != null )
            {
                for( StringTokenizer tokens = new StringTokenizer( vmFlags ); tokens.hasMoreTokens(); )
                    list.add( tokens.nextToken() );
            }

            if( list.size() == 0 && parent != null )
                list = parent.getVMFlags();
        }

        return list;
    }

    public String getProperty( String key )
    {
        return getProperty( key, null );
    }

    /**
     * Once a node has its own properties, a missing key returns defaultValue without asking the
     * parent. Delegation uses the one-argument form, so the parent lookup runs with a null
     * default. At a root with no properties the result is null.
     */
    public String getProperty( String key, String defaultValue )
    {
        if( m_properties != null )
            return m_properties.getProperty( key, defaultValue );

        if( getParent() != null )
            return ((VWTaskBaseNode) getParent()).getProperty( key );

        return null;
    }

    public boolean getBooleanProperty( String key )
    {
        String value = getProperty( key );
        // Case-insensitive, so "TRUE" counts; a missing key or any other text gives false.
        return (value != null && value.equalsIgnoreCase( "true" ));
    }

    public String getServiceName()
    {
        return getProperty( "TaskManager.ServiceName", null );
    }

    public String getServiceDisplayName()
    {
        return getProperty( "TaskManager.ServiceDisplayName", null );
    }

    /**
     * Nearest ancestor-or-self path; null if no node on the way to the root has one.
     */
    public String getPropertyFilePath()
    {
        if( m_propertiesPath != null )
            return m_propertiesPath;

        if( getParent() != null )
            return ((VWTaskBaseNode) getParent()).getPropertyFilePath();

        return null;
    }

    /**
     * Path and properties are always replaced together, so getProperty and getPropertyFilePath
     * refer to the same file.
     */
    protected void setPropertyFilePath( String path )
    {
        m_propertiesPath = path;
        m_properties = VWTaskApplicationSettings.getInstance().getProperties( path );
    }

    public boolean inServiceMode()
    {
        return getBooleanProperty( "TaskManager.ServiceMode" );
    }

    /**
     * Uses the nearest ancestor-or-self that has a path; at the top it asks the core for the
     * handler that goes with a null path.
     */
    public VWTaskXMLHandler getXMLHandler()
    {
        if( m_propertiesPath != null )
            return getTaskCore().getXMLHandler( m_propertiesPath );

        if( getParent() != null )
            return ((VWTaskBaseNode) getParent()).getXMLHandler();

        return getTaskCore().getXMLHandler( null );
    }

    /**
     * Mutual recursion with refresh: each child refreshes its own children before its panels.
     */
    public void refreshChildren()
    {
        VWTaskBaseNode [] nodes = getChildNodes();

        if ( nodes != null )
        {
            for( int i = 0; i < nodes.length; i++ )
                nodes[ i ].refresh();
        }
    }

    public boolean getAutoStartEnabled()
    {
        return m_bAutoStartEnabled;
    }

    /**
     * Produces for example AutomaticallyStarted="true", ready to put inside an XML start tag.
     */
    public String getAutoStartAttributeString()
    {
        return "AutomaticallyStarted" + "=\"" + new Boolean( getAutoStartEnabled() ).toString() + "\"";
    }

    public void setAutoStartEnabled( boolean enabled )
    {
        m_bAutoStartEnabled = enabled;
    }

    /**
     * The AutomaticallyStarted attribute wins. Otherwise AutoStartupEnabled is read, except when
     * auto mode and service mode are both on. Boolean parsing gives true only for "true" in any
     * case. With neither attribute read, the flag keeps its value.
     */
    public void setAutoStartEnabled( Element ele )
    {
        if( ele.getAttributeNode( "AutomaticallyStarted" ) != null )
            setAutoStartEnabled( new Boolean( ele.getAttribute( "AutomaticallyStarted" ) ).booleanValue() );

        else if( !VWTaskCore.isAutoMode() || !inServiceMode() )
        {
            if( ele.getAttributeNode( "AutoStartupEnabled" ) != null )
                setAutoStartEnabled( new Boolean( ele.getAttribute( "AutoStartupEnabled" ) ).booleanValue() );
        }
    }

    /**
     * Does nothing in auto mode or when the same handler is passed again. Otherwise it unregisters
     * the old handler, ignoring failures so the swap still happens, then registers the new one at
     * INFO. Passing null only unregisters.
     */
    public void setConsoleHandler( IVWConsoleHandler consoleHandler ) throws Exception
    {
        if( VWTaskCore.isAutoMode() )
            return;

        if( m_consoleHandler == null || consoleHandler == null || !m_consoleHandler.equals( consoleHandler ) )
        {
            if( m_consoleHandler != null )
            {
                try
                {
                    VWDebug.logInfo( "Unregistering for console messages. Source: " + getName() );
                    m_consoleHandler.removeConsole( this );
                }
                catch( Exception ex )
                {
                }
            }

            m_consoleHandler = consoleHandler;

            if( m_consoleHandler != null )
            {
                VWDebug.logInfo( "Registering for console messages. Source: " + getName() );
                m_consoleHandler.addConsole( this, Level.INFO );
            }
        }
    }

    /**
     * Depth-first over the whole subtree; a failure on one child is logged and the loop goes on
     * with the next.
     */
    protected void expandChildNodes()
    {
        for( Enumeration e = children(); e.hasMoreElements(); )
        {
            try
            {
                VWTaskBaseNode node = (VWTaskBaseNode) e.nextElement();

                if( node.getExpandAtStartup() )
                	getTaskCore().expandNode( node, false );

                node.expandChildNodes();
            }
            catch( Exception ex )
            {
                VWDebug.logException( ex );
            }
        }
    }

    /**
     * Pre-order: a flagged child takes the focus before its descendants are checked, and the
     * search stops at the first one. The return value tells the caller's loop to stop too.
     */
    protected boolean setFocusToRequestingChildNode()
    {
        for( Enumeration e = children(); e.hasMoreElements(); )
        {
            try
            {
                VWTaskBaseNode node = (VWTaskBaseNode) e.nextElement();

                if( node.getRequestFocusAtStartup() ) {
                	getTaskCore().setFocus( node );
                    return true;
                }

                if( node.setFocusToRequestingChildNode() )
                    return true;
            }
            catch( Exception ex )
            {
                VWDebug.logException( ex );
            }
        }

        return false;
    }

    /**
     * Forwards the new level to the registered handler so it filters messages for this console;
     * does nothing when no handler is set.
     */
    public void consoleLevelChanged( VWConsoleEvent evt )
    {
        try
        {
            if( m_consoleHandler != null )
                m_consoleHandler.setConsoleLevel( this, evt.getConsoleLevel() );
        }
        catch( Exception ex )
        {
            VWDebug.logError( "Error while notifying console handler of new console message level." );
            VWDebug.logException( ex );
        }
    }

    public void consoleVisibilityChanged( VWConsoleEvent evt )
    {
    }

    /**
     * With summary "Start failed" the text is "Start failed", a blank line, then the stack trace,
     * written at SEVERE; a null summary gives the trace alone.
     */
    public void writeException( Exception e, String summary )
    {
        StringWriter details = new StringWriter();
        e.printStackTrace( new PrintWriter( details ) );
        writeMessage( Level.SEVERE, (summary != null ? summary + "\n\n" : "") + details.toString() );
    }

    /**
     * Always goes to the debug log at info level whatever logLevel is; the console panel, tagged
     * with this node's name and 16-pixel icon, is used only outside auto mode.
     */
    public void writeMessage( Level logLevel, String message )
    {
        VWDebug.logInfo( message );
        if( VWTaskCore.isAutoMode() )
            return;
        getTaskCore().getConsoleMsgPanel().writeMessage( logLevel, message, getName(), m_icon16 );
    }

    public String getConsoleName() throws RemoteException, VWException
    {
        return getName();
    }

    /**
     * These console operations are not supported by a tree node; each throws RemoteException.
     */
    public Vector getProperties() throws RemoteException
    {
        throw new RemoteException( "Not applicable" );
    }

    public boolean getLoggingState() throws RemoteException
    {
        throw new RemoteException( "Not applicable" );
    }

    public void setLoggingState( boolean logState ) throws RemoteException
    {
        throw new RemoteException( "Not applicable" );
    }

    public boolean getTracingState() throws RemoteException
    {
        throw new RemoteException( "Not applicable" );
    }

    public void setTracingState( boolean state ) throws RemoteException
    {
        throw new RemoteException( "Not applicable" );
    }

    /**
     * Forwards to lookupProcess, so the default again throws unless a subclass overrides it.
     */
    public Object lookupTaskProcess() throws Exception
    {
        return lookupProcess();
    }

    /**
     * Runs as a UI operation: it saves the current selection, inserts, reloads the model only when
     * this node sits under the tree the core shows, then restores the focus. Nodes built in a
     * detached subtree therefore cause no reload.
     */
    private void insertTaskNode( final VWTaskBaseNode node, final int index )
    {
        final VWTaskBaseNode thisNode = this;
        Runnable operation = new Runnable()
        {
            public void run()
            {
                VWTaskBaseNode selectedNode = VWTaskCore.getInstance().getSelectedNode();

                thisNode.insert( node, index );

                VWTaskRootNode root = VWTaskCore.getInstance().getRootNode();
                if( root != null && root.equals( thisNode.getRoot() ) )
                    VWTaskCore.getInstance().getTreeModel().reload( thisNode );

                // The reload can reset the tree selection, so the node selected before the insert
                // gets the focus back.
                VWTaskCore.getInstance().setFocus( selectedNode );
            }
        };
        VWTaskUtil.performUIOperation( operation );
    }
    
    public static String _get_FILE_DATE()
    {
        return "$Date:   13 Jun 2008 08:50:32  $";
    }

    public static String _get_FILE_AUTHOR()
    {
        return "$Author:   devuser  $";
    }

    public static String _get_FILE_REVISION()
    {
        return "$Revision:   1.51  $";
    }
}
