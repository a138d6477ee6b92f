/*
 * Keeps one shared instance (getInstance), which init turns into the main window. Tree selection
 * and model events go to the content pane, which reports content changes to the menu bar. Menu
 * commands come back through actionPerformed to the selected node. Every display method ends in
 * display, which writes a log entry, a console-pane line or a modal dialog. Until init runs, the
 * window fields are null, and the null checks make expandNode, setFocus, viewConsoleMessagePane
 * and performExitItemAction do nothing and getSelectedNode return null.
 */
package filenet.vw.apps.taskman;

import filenet.vw.apps.taskman.message.VWConsoleMessagePanel;
import filenet.vw.apps.taskman.resources.VWResource;
import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;
import filenet.vw.sysutils.OperatingSystem;
import filenet.vw.toolkit.utils.VWBaseCore;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWSplitPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The core of the task manager: the tree of task nodes with the content of the selected one,
 * the menu bar and the console message pane in the main window, and the messages to the user.
 * In auto mode (the task service manager's process, system property
 * TaskManager.ServiceManagerProcess=true) there is no UI and messages go to the log.
 */
public class VWTaskCore extends VWBaseCore
{
	private static final Logger logger = Logger.getLogger("filenet.vw.apps.taskman");
	private static VWTaskCore s_instance = null;

	private VWTaskManager m_mainFrame = null;
	private VWTaskApplicationSettings m_settings = null;
	private VWTaskRootNode m_rootNode = null;
	private DefaultTreeModel m_treeModel = null;
	private JTree m_tree = null;
	private VWTaskContentPane m_contentPane = null;
	private VWConsoleMessagePanel m_consolePanel = null;
	private JSplitPane m_consoleSplitPane = null;

	private VWTaskCore()
	{
		// The base gets the auto-mode flag once, at construction; isAutoMode reads the system
		// property again on each call.
		super(isAutoMode());
	}

	public static synchronized VWTaskCore getInstance()
	{
		if (s_instance == null)
			s_instance = new VWTaskCore();
		return s_instance;
	}

	public static boolean isAutoMode()
	{
		// Boolean.getBoolean is true only when the property equals "true" in any letter case; a
		// missing or other value means UI mode.
		return Boolean.getBoolean("TaskManager.ServiceManagerProcess");
	}

	public static boolean isWindowsOS()
	{
		return OperatingSystem.isWindows();
	}

	/**
	 * Builds the main window's content: tree, content of the selected node, console pane, menu bar.
	 */
	public void init(VWTaskManager mainFrame, VWTaskApplicationSettings settings) throws Exception
	{
		m_mainFrame = mainFrame;
		m_settings = settings;
		m_rootNode = new VWTaskRootNode(VWResource.ProcessTaskManager);
		m_treeModel = new DefaultTreeModel(m_rootNode);
		m_tree = new JTree(m_treeModel);
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_contentPane = new VWTaskContentPane();
		// The content pane is registered both as a selection listener and as a model listener, so
		// it hears which node is picked and any edit of the model.
		m_tree.addTreeSelectionListener(m_contentPane);
		m_treeModel.addTreeModelListener(m_contentPane);
		m_consolePanel = new VWConsoleMessagePanel();

		VWTaskMenuBar menuBar = new VWTaskMenuBar(mainFrame.getContentPane(), true, this);
		// These listeners are added before m_contentPane.init and setFocus run, so the menu bar is
		// already listening when those calls change the content.
		m_contentPane.addVWTaskContentListener(menuBar);
		m_consolePanel.addConsoleListener(menuBar);
		mainFrame.setJMenuBar(menuBar);

		JSplitPane treeSplitPane = new VWSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_tree), m_contentPane);
		treeSplitPane.setDividerLocation(0.3);
		m_consoleSplitPane = new VWSplitPane(JSplitPane.VERTICAL_SPLIT, treeSplitPane, m_consolePanel);
		// The top pane gets 75% of any change in height; for example, a window that grows by 200
		// pixels gives 150 to the tree and content and 50 to the console.
		m_consoleSplitPane.setResizeWeight(0.75);
		mainFrame.getContentPane().setLayout(new BorderLayout());
		mainFrame.getContentPane().add(m_consoleSplitPane, BorderLayout.CENTER);

		m_contentPane.init(m_rootNode, mainFrame.getContentPane(), mainFrame);
		m_rootNode.expandChildNodes();
		// When no child node asks for focus, the root is selected instead.
		if (!m_rootNode.setFocusToRequestingChildNode())
			setFocus(m_rootNode);
	}

	public VWTaskManager getMainFrame()
	{
		return m_mainFrame;
	}

	public VWTaskRootNode getRootNode()
	{
		return m_rootNode;
	}

	public DefaultTreeModel getTreeModel()
	{
		return m_treeModel;
	}

	public VWTaskBaseNode getSelectedNode()
	{
		return m_contentPane == null ? null : m_contentPane.getSelectedNode();
	}

	public VWConsoleMessagePanel getConsoleMsgPanel()
	{
		return m_consolePanel;
	}

	/**
	 * The XML configuration of the tasks of a taskman.properties (path, null: this process's).
	 */
	public VWTaskXMLHandler getXMLHandler(Object propertiesPath)
	{
		try
		{
			// Falls back to the shared settings when init has not set m_settings, for example in
			// auto mode.
			VWTaskApplicationSettings settings = m_settings != null ? m_settings : VWTaskApplicationSettings.getInstance();
			// A propertiesPath that is not a String throws a ClassCastException; it is caught
			// below, shown as an error, and the method returns null.
			return settings.getXMLHandler((String) propertiesPath);
		}
		catch (Exception e)
		{
			displayError(e, false);
			return null;
		}
	}

	public void expandNode(VWTaskBaseNode node, boolean collapseOthers)
	{
		if (m_tree == null)
			return;
		// Runs from the last row down to row 1 and never collapses row 0, the root. Going
		// backwards keeps rows not yet visited at their index: with rows 0 to 4 it collapses 4, 3,
		// 2, 1.
		if (collapseOthers)
			for (int i = m_tree.getRowCount() - 1; i > 0; i--)
				m_tree.collapseRow(i);
		m_tree.expandPath(new TreePath(node.getPath()));
	}

	public void setFocus(VWTaskBaseNode node)
	{
		if (m_tree == null)
			return;
		TreePath path = new TreePath(node.getPath());
		m_tree.setSelectionPath(path);
		m_tree.scrollPathToVisible(path);
	}

	/**
	 * Look and feel commands of the settings menu go to the base; any other command is an action
	 * of the selected node.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Look-and-feel commands are handled by the base class; any other command is passed to the
		// selected node, and is dropped when no node is selected.
		if (ACMD_LOOK_AND_FEEL.equals(event.getActionCommand()))
		{
			super.actionPerformed(event);
			return;
		}
		VWTaskBaseNode node = getSelectedNode();
		if (node != null)
			node.actionPerformed(event);
	}

	public void viewConsoleMessagePane()
	{
		if (m_consolePanel != null)
		{
			m_consolePanel.setVisible(!m_consolePanel.isVisible());
			// Recomputes the divider, so the top pane takes the freed space when the console is
			// hidden and gives it back when it is shown.
			m_consoleSplitPane.resetToPreferredSizes();
		}
	}

	/**
	 * Closes the main window (and so the application), after asking when confirm is true.
	 */
	public void performExitItemAction(boolean confirm)
	{
		if (m_mainFrame == null)
			return;
		// Drops the hotkey marker from the label, so a label such as "E&xit" becomes the question
		// "Exit?".
		if (confirm && !displayConfirmation(VWResource.Exit_withHK.replace("&", "") + "?"))
			return;
		// Sends a synthetic WINDOW_CLOSING event straight to the frame's handler, so the same
		// closing path runs as when the user closes the window.
		m_mainFrame.windowClosing(new WindowEvent(m_mainFrame, WindowEvent.WINDOW_CLOSING));
	}

	public void displayHelp()
	{
		VWHelp.displayPage(VWHelp.Help_Process_TaskManager);
	}

	public void displayAbout()
	{
		JOptionPane.showMessageDialog(m_mainFrame, VWResource.ProcessTaskManager, VWResource.About_withHK.replace("&", ""),
			JOptionPane.INFORMATION_MESSAGE);
	}

	public boolean displayConfirmation(String message)
	{
		// Auto mode has no window, so every confirmation counts as yes and nothing waits on a
		// dialog.
		if (isAutoMode())
			return true;
		return JOptionPane.showConfirmDialog(m_mainFrame, message, VWResource.ProcessTaskManager, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public void displayInformation(String message)
	{
		display(Level.INFO, message, false, null);
	}

	public void displayError(Exception ex)
	{
		displayError(ex, false);
	}

	public void displayError(Exception ex, boolean displayInMsgPanel)
	{
		display(Level.SEVERE, ex, displayInMsgPanel, null);
	}

	public void displayError(Object message, VWTaskBaseNode node)
	{
		displayError(message, false, node);
	}

	public void displayError(Object message, boolean displayInMsgPanel, VWTaskBaseNode node)
	{
		display(Level.SEVERE, message, displayInMsgPanel, node);
	}

	public void displayWarning(Object message, VWTaskBaseNode node)
	{
		displayWarning(message, false, node);
	}

	public void displayWarning(Object message, boolean displayInMsgPanel, VWTaskBaseNode node)
	{
		display(Level.WARNING, message, displayInMsgPanel, node);
	}

	/**
	 * A message (text or Throwable) in the console pane or a dialog; in auto mode in the log.
	 */
	private void display(Level level, Object message, boolean inMsgPanel, VWTaskBaseNode node)
	{
		// For a Throwable the text is its localized message; a null message or a null localized
		// message becomes the text "null".
		String text = (message instanceof Throwable) ? String.valueOf(((Throwable) message).getLocalizedMessage()) : String.valueOf(message);
		// A request for the console pane before the pane exists also goes to the log, so the
		// message is not lost.
		if (isAutoMode() || (inMsgPanel && m_consolePanel == null))
		{
			if (message instanceof Throwable)
				logger.log(level, "VWTaskCore", "display", text, (Throwable) message);
			else
				logger.log(level, text);
			return;
		}
		if (inMsgPanel)
		{
			// The node's name goes with the message as its source; it is null when no node is
			// given.
			m_consolePanel.writeMessage(level, text, node != null ? node.getName() : null, null);
			return;
		}
		// SEVERE maps to an error dialog and WARNING to a warning dialog; any other level, such as
		// INFO from displayInformation, maps to an information dialog.
		int type = level == Level.SEVERE ? JOptionPane.ERROR_MESSAGE : level == Level.WARNING ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
		JOptionPane.showMessageDialog(m_mainFrame, text, VWResource.ProcessTaskManager, type);
	}
}
