package filenet.vw.apps.taskman;

import filenet.vw.toolkit.utils.VWSplitPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * This class is responsible for displaying the properties and the table of
 * viewable components.
 */
public class VWTaskContentViewPane extends JPanel implements VWTaskPropertyChangedListener {

    /* the associated base node model */
    private VWTaskBaseNode m_taskNode = null;

    /* the property panel sitting on the bottom of the pane */
    private JPanel m_propPanel = null;
    /**
     * The caller-supplied panel; m_propPanel is the wrapper that adds the button panel below it.
     */
    private VWTaskPropertyPanel m_taskPanel = null;

    /* the table sitting on the top of the pane */
    private VWTaskTablePanel m_tablePanel = null;

    /* a split pane between property view panel and table */
    private VWSplitPane m_viewSplitPane = null;

    /* the button panel to hold apply and autostart buttons */
    private VWTaskApplyButtonPanel m_buttonPanel = null;

    /* listener for task content changes. */
    private VWTaskContentListener m_contentListener = null;

    /* listener for actions */
    private ActionListener m_actionListener = null;

    /* preset fraction for divider */
    private double m_dividerLocation = .25;

    /**
     * Constructor
     * 
     * @param node
     *            the associated base node.
     * @param p
     *            the property view panel.
     * @param table
     *            the table view panel.
     */
    public VWTaskContentViewPane(VWTaskBaseNode node, VWTaskPropertyPanel p, VWTaskTablePanel table) {
        super();
        setDoubleBuffered(true);
        setLayout(new BorderLayout());
        m_taskNode = node;
        // No refresh during construction; refreshContent runs once after both panels are set.
        setPropertyPanel(p, false, true, false);
        setTablePanel(table, false);
        refreshContent();
    }

    public void setPropertyPanel(VWTaskPropertyPanel panel) {
        setPropertyPanel(panel, true, true, false);
    }

    public void setPropertyPanel(VWTaskPropertyPanel panel, boolean buttonPanel, boolean autoStartConfigurable) {
        setPropertyPanel(panel, true, buttonPanel, autoStartConfigurable);
    }

    public VWTaskPropertyPanel getPropertyPanel() {
        return m_taskPanel;
    }

    public VWTaskApplyButtonPanel getButtonPanel() {
        return m_buttonPanel;
    }

    public void setTablePanel(VWTaskTablePanel table) {
        // Only this public path updates component orientation; the table from the constructor is
        // not passed through it.
        VWTaskUtil.updateComponentOrientation(table);
        setTablePanel(table, true);
    }

    public VWTaskTablePanel getTablePanel() {
        return m_tablePanel;
    }

    /**
     * Set a new divider location.
     * 
     * @param location
     *            fraction in the range of [0f, 1f].
     */
    public void setDividerLocation(double location) {
        m_dividerLocation = location;
        refreshContent();
    }

    /**
     * Set the content listener for the content view pane.
     * 
     * @param tl
     *            the listener for content changes.
     */
    protected void setContentListener(VWTaskContentListener tl) {
        // The listener is kept so that a table set later receives it as well.
        m_contentListener = tl;
        if (m_tablePanel != null)
            m_tablePanel.setContentListener(tl);
    }

    /**
     * Set the action listener for the content view pane.
     * 
     * @param al
     *            the listener for actions.
     */
    protected void setActionListener(ActionListener al) {
        m_actionListener = al;
        if (m_tablePanel != null)
            m_tablePanel.setActionListener(al);
    }

    /**
     * Clear the current selection in the table.
     */
    protected void clearTableSelection() {
        if (m_tablePanel != null)
            m_tablePanel.clearSelection();
    }

    /**
     * Refresh the current settings in the button panel.
     */
    protected void refreshButtonPanel() {
        if (m_buttonPanel != null)
            m_buttonPanel.updateAutostartText(m_taskNode);
    }

    /**
     * Fails with a NullPointerException if the pane was built without a button panel, as the
     * constructor's path builds none.
     */
    public void setDirty() {
        m_buttonPanel.setDirty();
        m_taskNode.setDirty();
    }

    /*
     * (non-Javadoc)
     * 
     * @see filenet.vw.apps.taskman.VWTaskPropertyChangedListener#taskPropertyChanged()
     */
    public void taskPropertyChanged(VWTaskPropertyChangedEvent evt) {
        // Without a button panel there are no apply or reset controls, so property changes are
        // ignored and no dirty state is tracked.
        if (m_buttonPanel != null) {
            if (evt.propertiesApplied()) {
                // clear any dirty flags
                m_buttonPanel.clearDirty();
                m_taskNode.clearDirty();
                // Autostart is copied to the node only when configurable; nodeChanged then
                // notifies the tree so views refresh.
                if (m_buttonPanel.isAutoStartConfigurable())
                    m_taskNode.setAutoStartEnabled(m_buttonPanel.isAutoStartSelected());
                m_taskNode.nodeChanged();
            } else if (evt.propertiesReset()) {
                // Reset restores the checkbox from the node, undoing unapplied edits.
                if (m_buttonPanel.isAutoStartConfigurable())
                    m_buttonPanel.setAutoStartSelected(m_taskNode.getAutoStartEnabled());
                m_buttonPanel.clearDirty();
                m_taskNode.clearDirty();
            } else {
                setDirty();
            }
        }
    }

    /**
     * Set the property panel that will be displayed.
     * 
     * @param p
     *            the property view panel to display.
     * @param refresh
     *            whether we should refresh the content of the pane.
     */
    private void setPropertyPanel(VWTaskPropertyPanel p, boolean refresh, boolean buttonPanel,
            boolean autoStartConfigurable) {
        m_taskPanel = p;
        if (p != null) {
            // A new wrapper is built every call, so an old button panel is dropped only when a new
            // one is made; with buttonPanel false the previous m_buttonPanel stays.
            m_propPanel = new JPanel(new BorderLayout());
            m_taskPanel.addVWTaskPropertyChangedListener(this);
            m_propPanel.add(m_taskPanel, BorderLayout.CENTER);
            if (buttonPanel) {
                m_buttonPanel = new VWTaskApplyButtonPanel(this, autoStartConfigurable, m_taskNode);
                // The property panel listens to the apply and reset buttons.
                m_buttonPanel.addActionListener(m_taskPanel);
                m_propPanel.add(m_buttonPanel, BorderLayout.PAGE_END);
            }
        } else {
            m_propPanel = null;
        }
        if (refresh)
            refreshContent();
    }

    /**
     * Set the table panel that will be displayed.
     * 
     * @param p
     *            the table view panel to display.
     * @param refresh
     *            whether we should refresh the content of the pane.
     */
    private void setTablePanel(VWTaskTablePanel p, boolean refresh) {
        if (p != null) {
            m_tablePanel = p;
            // A new table gets the listeners already set, which may still be null.
            m_tablePanel.setContentListener(m_contentListener);
            m_tablePanel.setActionListener(m_actionListener);
        } else {
            m_tablePanel = null;
        }
        if (refresh)
            refreshContent();
    }

    /**
     * Refresh the pane contents.
     */
    private void refreshContent() {
        // clear the panel
        removeAll();

        // The split pane is rebuilt on every refresh, so a divider moved by the user reverts to
        // m_dividerLocation.
        if (m_tablePanel != null && m_propPanel != null) {
            m_viewSplitPane = new VWSplitPane(JSplitPane.VERTICAL_SPLIT, m_tablePanel, m_propPanel);
            m_viewSplitPane.setOneTouchExpandable(true);
            m_viewSplitPane.setDividerSize(8);
            m_viewSplitPane.setDividerLocation(m_dividerLocation);
            add(m_viewSplitPane, BorderLayout.CENTER);
        } else if (m_propPanel != null) {
            add(m_propPanel, BorderLayout.CENTER);
        } else if (m_tablePanel != null) {
            // JPanel.add returns its argument, so the table itself is added, not the new JPanel.
            add(new JPanel().add(m_tablePanel), BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    protected VWTaskBaseNode getNode() {
        return m_taskNode;
    }
}
