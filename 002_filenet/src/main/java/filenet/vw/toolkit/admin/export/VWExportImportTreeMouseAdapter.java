package filenet.vw.toolkit.admin.export;

import filenet.vw.toolkit.admin.VWConfigBaseNode;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Toggles the export selection of a node of the export tree when its check box (the left part of
 * its row, as wide as the renderer's check box) is clicked: a node not or partly selected becomes
 * selected, a selected one not selected.
 */
class VWExportImportTreeMouseAdapter extends MouseAdapter
{
	private JTree				m_tree = null;
	/**
	 * Zero size until setCheckBoxDim is called, so until then no click toggles anything.
	 */
	private Dimension			m_checkBoxDim = new Dimension(0, 0);
	private VWConfigBaseNode	m_focus = null;

	public VWExportImportTreeMouseAdapter(JTree tree)
	{
		m_tree = tree;
	}

	/**
	 * @param dim the size of the check box the renderer draws at the left of each row.
	 */
	public void setCheckBoxDim(Dimension dim)
	{
		// A null size keeps the previous one.
		if (dim != null)
			m_checkBoxDim = dim;
	}

	/**
	 * @param focus the node that has the focus.
	 */
	public void setFocus(VWConfigBaseNode focus)
	{
		m_focus = focus;
	}

	public void mouseClicked(MouseEvent event)
	{
		TreePath path = m_tree.getPathForLocation(event.getX(), event.getY());
		if (path == null)
			return;
		Rectangle bounds = m_tree.getPathBounds(path);
		// Only clicks left of the row start plus the check box width count; bounds is null when
		// the row is not shown.
		if (bounds == null || event.getX() >= bounds.x + m_checkBoxDim.width)
			return;
		VWConfigBaseNode node = (VWConfigBaseNode) path.getLastPathComponent();
		// A partly selected node counts as not selected, so a click selects it with its whole
		// subtree.
		node.updateExportSelection(node.getExportOptSelection() == VWConfigBaseNode.EXPORT_SELECTED
			? VWConfigBaseNode.EXPORT_NOT_SELECTED : VWConfigBaseNode.EXPORT_SELECTED);
		// The selection lives in the nodes, not the tree model, so the tree is repainted to show
		// all the changed rows.
		m_tree.repaint();
	}
}
