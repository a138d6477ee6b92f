package filenet.vw.apps.taskman;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * This JPanel composite, the content pane, contains the currently displayed
 * view router objects, the table on the top, and the properties on the bottom.
 * This component implements the TreeSelectionListener class so that the
 * content pane can be the receiver of the left hand side tree selection events,
 * displaying the corresponding properties and table contents.
 */
public class VWTaskContentPane extends JPanel implements TreeSelectionListener, VWTaskContentListener,
        ActionListener, TreeModelListener {

    /**
     * Node whose view is shown; also replaced by taskContentChanged without switching the
     * displayed view.
     */
    private VWTaskBaseNode m_focus = null;
    private VWTaskContentViewPane m_currentView = null;
    private Container m_parentContainer = null;
    private Frame m_parentFrame = null;
    private EventListenerList m_actionListenerList = new EventListenerList();
    private EventListenerList m_contentListenerList = new EventListenerList();

    public VWTaskContentPane() {
        super();
        setDoubleBuffered(true);
        setLayout(new BorderLayout());
    }

    /**
     * Perform initialization including setting which node will be displayed
     * initially.
     * 
     * @param node
     *            node to display.
     * @param parentContainer
     *            the parent's container.
     * @param parentFrame
     *            the parent's frame.
     */
    public void init(VWTaskBaseNode node, Container parentContainer, Frame parentFrame) {
        m_parentContainer = parentContainer;
        m_parentFrame = parentFrame;
        setFocus(node);
    }

    /**
     * Get the currently selected node.
     * 
     * @return the currently selected node
     */
    public VWTaskBaseNode getSelectedNode() {
        return m_focus;
    }

    /**
     * Sets focus to the view represented by the new focus node.
     * 
     * @param newfocus
     *            the new focus node.
     */
    protected void setFocus(VWTaskBaseNode newfocus) {
        // Clear the old view's table selection before switching, so it does not keep a stale
        // selection when shown again.
        if (m_currentView != null)
            m_currentView.clearTableSelection();
        // The node is told it has focus before its view is fetched and wired, so a null node fails
        // here before any state changes.
        newfocus.inFocus();
        m_focus = newfocus;
        // Each node supplies its own view; this pane becomes its content and action listener, so
        // events from the shown table are relayed to this pane's listeners.
        m_currentView = m_focus.getContentPane();
        m_currentView.setContentListener(this);
        m_currentView.setActionListener(this);
        m_currentView.refreshButtonPanel();
        refreshContent();
        // Fired only after the view is installed, so listeners reading the focus see the new node
        // and its displayed view together.
        fireVWTaskContentEvent(new VWTaskContentEvent(this, m_focus));
    }

    /**
     * Refresh the displayed view.
     */
    public void refreshContent() {
        // Swapping children must run as a UI operation; the whole panel is emptied and the current
        // view added back alone in the center.
        Runnable operation = new Runnable() {

            public void run() {
                removeAll();
                // Reapplies the current look and feel to the view, which may have been built or
                // last shown under another one.
                SwingUtilities.updateComponentTreeUI(m_currentView);
                add(m_currentView, BorderLayout.CENTER);
                revalidate();
                repaint();
            }
        };
        VWTaskUtil.performUIOperation(operation, true);
    }

    /**
     * Add an ActionListener to this panel. This listener will receive
     * ActionEvent(s) from the table.
     * 
     * @param al
     *            The ActionListener
     */
    public void addActionListener(ActionListener al) {
        m_actionListenerList.add(ActionListener.class, al);
    }

    /**
     * Remove an ActionListener from this panel.
     * 
     * @param al
     *            The ActionListener
     */
    public void removeActionListener(ActionListener al) {
        m_actionListenerList.remove(ActionListener.class, al);
    }

    /**
     * Add a VWTaskContentListener to this panel. This listener will receive
     * VWTaskContentEvent(s) from the table.
     * 
     * @param el
     *            The VWTaskContentListener
     */
    public void addVWTaskContentListener(VWTaskContentListener el) {
        m_contentListenerList.add(VWTaskContentListener.class, el);
    }

    /**
     * Remove a VWTaskContentListener from this panel.
     * 
     * @param el
     *            The VWTaskContentListener
     */
    public void removeVWTaskContentListener(VWTaskContentListener el) {
        m_contentListenerList.remove(VWTaskContentListener.class, el);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * filenet.vw.apps.taskman.VWTaskContentListener#taskContentChanged(filenet
     * .vw.apps.taskman.VWTaskContentEvent)
     */
    public void taskContentChanged(VWTaskContentEvent event) {
        // Only the tracked node changes here; the displayed view stays as it is, and the event is
        // passed on unchanged.
        m_focus = event.getBaseNode();
        fireVWTaskContentEvent(event);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        fireActionEvent(event);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.
     * event.TreeSelectionEvent)
     */
    public void valueChanged(TreeSelectionEvent evt) {
        TreePath path = evt.getNewLeadSelectionPath();
        // A null lead path means the selection was cleared; the current view is kept.
        if (path != null) {
            // Every node in the tree must be a VWTaskBaseNode, or this cast fails.
            VWTaskBaseNode node = (VWTaskBaseNode) path.getLastPathComponent();
            setFocus(node);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event
     * .TreeModelEvent)
     */
    public void treeNodesChanged(TreeModelEvent event) {
        // Get the parent node of the event.
        VWTaskBaseNode parent = (VWTaskBaseNode) event.getTreePath().getLastPathComponent();

        // Determine what, if any the node is that was changed. If we can
        // determine it, then we
        // will refresh its table and fire a VWTaskContentEvent to cause the
        // views property card
        // to be refreshed.
        VWTaskBaseNode node = null;
        // Only the first changed child is checked against the focus; with several changed children
        // the others never refresh the property card.
        Object[] children = event.getChildren();
        if (children != null && children.length > 0)
            // Use the first changed child.
            node = (VWTaskBaseNode) children[0];
        else if (parent != null)
            // No children reported, so the parent itself changed.
            node = parent;

        // Whichever node changed, the refreshed table is the parent's, since the parent's table
        // lists its children.
        if (node != null) {
            // First get the table for this node. Any changes should cause the
            // editable table of the parent node to refresh itself.
            VWTaskTablePanel table = parent.getContentPane().getTablePanel();
            if (table != null)
                table.refresh();
            // If the node that refered to the change was the current focus
            // node, then we fire an event
            // so that the property card for the node will be refreshed.
            if (m_focus == node)
                fireVWTaskContentEvent(new VWTaskContentEvent(this, node));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.
     * event.TreeModelEvent)
     */
    public void treeStructureChanged(TreeModelEvent evt) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event
     * .TreeModelEvent)
     */
    public void treeNodesInserted(TreeModelEvent evt) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event
     * .TreeModelEvent)
     */
    public void treeNodesRemoved(TreeModelEvent event) {
        // Get the parent node of the event.
        VWTaskBaseNode parent = (VWTaskBaseNode) event.getTreePath().getLastPathComponent();

        // After a removal only the parent's table is refreshed; the focus is not moved even if the
        // removed node had it.
        VWTaskTablePanel table = parent.getContentPane().getTablePanel();
        if (table != null)
            table.refresh();
    }

    /**
     * Notifies all registered listeners of the event. Events are fired as they
     * are received.
     * 
     * @param evt
     *            the event to spread.
     */
    private void fireActionEvent(ActionEvent evt) {
        // A null event is dropped rather than passed to listeners.
        if (evt == null)
            return;
        // EventListenerList stores pairs of class then listener, hence the step of 2 starting at
        // length - 2; the newest listener is called first.
        Object[] listeners = m_actionListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class)
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
        }
    }

    /**
     * Notifies all registered listeners of the event.
     * 
     * @param evt
     *            the event to spread.
     */
    private void fireVWTaskContentEvent(VWTaskContentEvent evt) {
        if (evt == null)
            return;
        Object[] listeners = m_contentListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == VWTaskContentListener.class)
                ((VWTaskContentListener) listeners[i + 1]).taskContentChanged(evt);
        }
    }
}
