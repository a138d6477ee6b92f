package filenet.vw.toolkit.admin.export;

import filenet.vw.toolkit.admin.VWConfigBaseNode;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.FocusManager;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * This class extends JTree for the export component selection tree.
 * 
 */
class VWExportImportTree extends JTree implements KeyListener
{
	// PRIVATE DATA MEMBERS
	private VWConfigBaseNode m_focus = null;
	private TreePath m_activeDragPath = null;

	/**
	 * Constructor
	 * 
	 * @param root
	 *            root node
	 * @param treePanel
	 *            containing tree panel
	 */
	public VWExportImportTree(VWConfigBaseNode root, VWExportImportTreePanel treePanel)
	{
		super(root);

		// The root is the focused node at the start, so refresh and the space key act on it until
		// setFocus is called.
		m_focus = root;
		addKeyListener(this);

		// add the focused tree node as the accessible selected item
      getAccessibleContext().getAccessibleSelection().addAccessibleSelection(0);

		// add the proper accessible information
		VWAccessibilityHelper.setAccessibility(this, treePanel, VWResource.ConfigurationTree, VWResource.ConfigurationTreeDescription);
	}

	/**
	 * Refresh
	 */
	protected void refresh()
	{
		revalidate();
		repaint();
		updateUI();

		// Reselects the focused node after the UI update. A null m_focus throws
		// NullPointerException here.
		setSelectionPath(new TreePath(m_focus.getPath()));
	}

	/**
	 * Set focus
	 * 
	 * @param focus
	 *            new focus
	 */
	protected void setFocus(VWConfigBaseNode focus)
	{
		m_focus = focus;

		// A null focus is stored but changes nothing else, and the space key then does nothing.
		if (m_focus != null)
		{
			getAccessibleContext().setAccessibleName(m_focus.getName());
         getAccessibleContext().setAccessibleDescription(m_focus.getName());
			FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			requestFocus();
		}
	}    

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent event)
	{
		// no action
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent event)
	{
		switch (event.getKeyCode())
		{
			case KeyEvent.VK_SPACE:
				// Space toggles on key release. 0 and 1 both go to 2, 2 goes back to 0, and other
				// values are left as they are. For example, a node at 1 goes 1 to 2 to 0 over two
				// presses.
				if (m_focus != null)
				{
					// toggle the export selection state of the focused node
					switch (m_focus.getExportOptSelection())
                {
                    case 0:
                        m_focus.updateExportSelection(2);
                        break;

                    case 1:
                        m_focus.updateExportSelection(2);
                        break;

                    case 2:
                        m_focus.updateExportSelection(0);
                        break;

                    default:
                        break;
                }

					// Repaints at once so the new check state is shown.
					revalidate();
					repaint();
					updateUI();
				} // end if (m_focus != null)
				break;

			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent event)
	{
		// no action
	}
}
