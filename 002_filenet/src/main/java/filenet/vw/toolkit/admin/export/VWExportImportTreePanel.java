package filenet.vw.toolkit.admin.export;

import filenet.vw.toolkit.admin.VWConfigBaseNode;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;

import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class is used nest a JTree in a scrollable pane.
 * 
 */
public class VWExportImportTreePanel extends JScrollPane implements TreeSelectionListener, IVWWizardPanel
{
	// PRIVATE DATA MEMBERS
	private Frame m_parentFrame=null;
	private VWExportImportTree m_tree=null;
	private VWExportImportTreeMouseAdapter m_treeMouseAdapter=null;
	private VWConfigBaseNode m_focus=null;
	private VWConfigBaseNode m_root=null;
	private ActionListener m_listener=null;
	private VWExportWizardDialog m_parentDialog=null;
	private boolean m_showState=true;

	/**
	 * Constructor
	 * @param parentDialog The export wizard dialog
	 * @param listener The export import panel action listener
	 */
	public VWExportImportTreePanel(VWExportWizardDialog parentDialog, ActionListener listener)
	{
		super();
		
		setDoubleBuffered(true);		
		m_parentDialog = parentDialog;
		m_listener = listener;
		
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * Initialize
	 * @param root The root node
	 * @param parentFrame The frame
	 */
	public void init(VWConfigBaseNode root, Frame parentFrame)
	{
		// This must run before the panel is used. The tree and the mouse adapter are created only
		// here, and setFocus uses both.
		m_parentFrame = parentFrame;
		m_root = root;
		m_focus = m_root;

		m_tree = new VWExportImportTree(m_root, this);
		// Single selection, so each selection event carries one path and one focused node.
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.addTreeSelectionListener(this);
		
		// enable tool tips
		ToolTipManager.sharedInstance().registerComponent(m_tree);

		// The renderer is created before the mouse adapter, which takes its check box size from
		// the renderer.
		VWExportTreeCellRender treeCellRender = new VWExportTreeCellRender(this);
		m_tree.setCellRenderer(treeCellRender); 
		
		m_treeMouseAdapter = new VWExportImportTreeMouseAdapter(m_tree);		
		m_tree.addMouseListener(m_treeMouseAdapter);
		
		m_treeMouseAdapter.setCheckBoxDim(treeCellRender.getCheckBoxDim());
		// The tree goes into the viewport, so it scrolls when it is larger than the panel.
		getViewport().add(m_tree);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent event)
	{
		TreePath selPath = null;
		Object obj = null;
		VWConfigBaseNode baseNode = null;

		selPath = event.getPath();
		if (selPath == null)
			return;

		// Every node is cast to VWConfigBaseNode, so a node of another type throws
		// ClassCastException.
		baseNode = (VWConfigBaseNode) selPath.getLastPathComponent();
		if (baseNode == null)
			return;

		// Keeps this panel, the tree and the mouse adapter on the same focused node.
		setFocus(baseNode);
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#checkForErrors()
	 */
	public void checkForErrors() throws Exception 
	{
		// For selective export the summary is built when this page is left. For export all, the
		// general page builds it instead.
		m_parentDialog.exportSummary();		
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getTitle()
	 */
	public String getTitle() 
	{		
		return VWResource.ExportComponentSelectionTitle;
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getInstructions()
	 */
	public String getInstructions() 
	{
		return "Select export components";
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getUniqueIdentifier()
	 */
	public String getUniqueIdentifier() 
	{
		return "EXPORT_COMPONENT_SELECTION";
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getHelpTopic()
	 */
	public String getHelpTopic() 
	{
		return "select";
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#initialize()
	 */
	public void initialize() throws Exception 
	{
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#releaseResources()
	 */
	public void releaseResources() 
	{
		// release the tree
		m_tree = null;
		
		// release the tree mouse adapter
		m_treeMouseAdapter = null;
		
		// release the listener
		m_listener = null;
		
		// release the frame
		m_parentFrame = null;
		
		// release the focused node
		m_focus = null;
		
		// release the root node
		m_root = null;
		
		// release the parent dialog
		m_parentDialog = null;
		
		// remove the GUI
		removeAll();
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#setDisplayState(boolean)
	 */
	public void setDisplayState(boolean bState) 
	{
		m_showState = bState;		
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getDisplayState()
	 */
	public boolean getDisplayState() 
	{
		return m_showState;		
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getEnableFinishButton()
	 */
	public boolean getEnableFinishButton() 
	{
		return false;
	}

	/**
	 * Set focus
	 * @param focus The focus
	 */
	private void setFocus(VWConfigBaseNode focus)
	{
		// A null focus is stored but not passed on, so the tree and the adapter keep their
		// previous focus.
		m_focus = focus;

		if (m_focus != null)
		{
			m_tree.setFocus(m_focus);
			m_treeMouseAdapter.setFocus(m_focus);
		}
	}
}
