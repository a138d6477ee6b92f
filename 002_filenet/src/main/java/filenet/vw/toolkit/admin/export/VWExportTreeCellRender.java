/*
 * Draws each node of the export tree as a check box followed by a label holding an icon and a
 * name, with the children placed by hand rather than by a layout manager.
 * getTreeCellRendererComponent fills this one shared panel from the node's type, name and export
 * selection state, then colours it by row selection and focus. getPreferredSize and doLayout size
 * and place the two children from their preferred sizes.
 */
package filenet.vw.toolkit.admin.export;

import filenet.vw.toolkit.admin.VWConfigBaseNode;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.images.VWImageLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreeCellRenderer;

public class VWExportTreeCellRender extends JPanel implements TreeCellRenderer
{
	/**
	 * One check box icon for each of the three export selection states.
	 */
	private static final ImageIcon ICON_SELECTED = VWImageLoader.createImageIcon("state/selected_16.gif");
	private static final ImageIcon ICON_UNSELECTED = VWImageLoader.createImageIcon("state/unselected_16.gif");
	private static final ImageIcon ICON_PARTIALSELECTED = VWImageLoader.createImageIcon("state/partialselected_16.gif");

	protected JCheckBox m_checkBox = null;
	protected JLabel m_label = null;
	/**
	 * The check box's preferred size, taken once at construction and reused by doLayout and
	 * getCheckBoxDim.
	 */
	private Dimension m_checkBoxDim;

	public VWExportTreeCellRender(VWExportImportTreePanel eventPanel)
	{
		setOpaque(true);
		// With a null layout, doLayout alone positions the two children.
		setLayout(null);
		add(m_checkBox = new JCheckBox());
		add(m_label = new JLabel());
		m_checkBoxDim = m_checkBox.getPreferredSize();
	}

	public Dimension getCheckBoxDim()
	{
		return m_checkBoxDim;
	}

	public Dimension getPreferredSize()
	{
		Dimension labelDim = m_label.getPreferredSize();
		Dimension checkBoxDim = m_checkBox.getPreferredSize();

		// Example: a 21x21 check box and an 80x16 label give 103x21; the extra 2 is added to the
		// width only.
		int nWidth = checkBoxDim.width + labelDim.width + 2;
		int nHeight = checkBoxDim.height < labelDim.height ? labelDim.height : checkBoxDim.height;
		return new Dimension(nWidth, nHeight);
	}

	public void doLayout()
	{
		Dimension labelDim = m_label.getPreferredSize();
		int nCheckY = 0;
		int nCheckX = 0;
		// The vertical offset is computed only when the label is taller than the check box.
		// Otherwise it stays at the top.
		if (labelDim.height > m_checkBoxDim.height) nCheckY = (labelDim.height - m_checkBoxDim.height) / 2;

		// Example: a label 24 tall beside a check box 21 tall gives an offset of 1. The label
		// always starts at y 0, directly after the check box.
		m_checkBox.setLocation(nCheckX, nCheckY);
		m_checkBox.setBounds(nCheckX, nCheckY, m_checkBoxDim.width, m_checkBoxDim.height);
		nCheckX += m_checkBoxDim.width;
		m_label.setLocation(nCheckX, 0);
		m_label.setBounds(nCheckX, 0, labelDim.width, labelDim.height);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean bSelected, boolean bExpanded,
			boolean bLeaf, int row,
			boolean bHasFocus)
	{
		// Every tree value must be a VWConfigBaseNode, or this cast throws.
		VWConfigBaseNode bNode = (VWConfigBaseNode) value;

		setToolTipText(bNode.getDescription());

		// The icon is cleared first because the same panel is reused for every row; node types
		// outside the listed cases would otherwise show the previous row's icon.
		m_label.setIcon(null);
		// node types that carry their own icon
		switch (bNode.getType())
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			{
				m_label.setIcon(bNode.getIcon16(bExpanded));
				// fall through...
			}
			default:
			{
				break;
			}
		}

		m_label.setText(bNode.getName());

		// 0 = not selected, 1 = partially selected, 2 = fully selected
		switch (bNode.getExportOptSelection())
		{
			case 0:
			{
				m_checkBox.setIcon(ICON_UNSELECTED);
				m_checkBox.setSelected(false);
				break;
			}
			case 1:
			{
				m_checkBox.setIcon(ICON_PARTIALSELECTED);
				m_checkBox.setSelected(true);
				// A partly selected node also has its name reformatted through the
				// PartialSelectedNodeName resource.
				m_label.setText(VWResource.PartialSelectedNodeName.toString(bNode.getName()));
				break;
			}
			case 2:
			{
				m_checkBox.setIcon(ICON_SELECTED);
				m_checkBox.setSelected(true);
				break;
			}
		}

		// Rows that are selected and focused use the highlight colours; selected rows without
		// focus use the menu colour. Other rows take the tree's colours, including a border in the
		// background colour, so a row is the same size in each case.
		if (bSelected)
		{
			if (bHasFocus)
			{
				setForeground(SystemColor.textHighlightText);
				setBackground(SystemColor.textHighlight);
				m_checkBox.setBackground(SystemColor.textHighlight);
				m_label.setBackground(SystemColor.textHighlight);
				m_label.setForeground(SystemColor.textHighlightText);
			}
			else
			{
				setBackground(SystemColor.menu);
				setForeground(SystemColor.textText);
				m_checkBox.setBackground(SystemColor.menu);
				m_label.setBackground(SystemColor.menu);
				m_label.setForeground(SystemColor.textText);
			}
			setBorder(new LineBorder(SystemColor.windowBorder));
			m_checkBox.setBorder(new LineBorder(SystemColor.windowBorder));
			m_label.setBorder(new LineBorder(SystemColor.windowBorder));
		}
		else
		{
			setBackground(tree.getBackground());
			setForeground(tree.getForeground());
			m_checkBox.setBackground(tree.getBackground());
			m_label.setBackground(tree.getBackground());
			m_label.setForeground(tree.getForeground());
			setBorder(new LineBorder(tree.getBackground()));
			m_checkBox.setBorder(new LineBorder(tree.getBackground()));
			m_label.setBorder(new LineBorder(tree.getBackground()));
		}

		// Returns this same panel on every call, so it must be painted before the next call
		// changes it.
		return this;
	}
}
