package filenet.vw.toolkit.admin;

import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.images.VWImageLoader;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the configuration tree (a region, a folder of queues, rosters, logs or application
 * spaces, or one of those items). Besides its name, description and type, each node keeps its
 * state in the export selection: not selected, partly selected (some of its children are) or
 * selected.
 */
public class VWConfigBaseNode extends DefaultMutableTreeNode
{
	/** Node types; the folders are below 16 and the items from 16. */
	public static final int TYPE_REGION = 0;
	/**
	 * Folder types index ICON_NAMES directly and item types index ITEM_ICON_NAMES at type - 16; a
	 * new type needs its icon name at the matching position.
	 */
	public static final int TYPE_QUEUE_FOLDER = 1;
	public static final int TYPE_ROSTER_FOLDER = 2;
	public static final int TYPE_LOG_FOLDER = 3;
	public static final int TYPE_APPSPACE_FOLDER = 4;
	public static final int TYPE_SYSTEM_FIELDS = 5;
	public static final int TYPE_QUEUE = 16;
	public static final int TYPE_ROSTER = 17;
	public static final int TYPE_LOG = 18;
	public static final int TYPE_APPSPACE = 19;
	public static final int TYPE_ROLE = 20;
	public static final int TYPE_WORKBASKET = 21;

	/** Export selection states. */
	public static final int EXPORT_NOT_SELECTED = 0;
	public static final int EXPORT_PARTLY_SELECTED = 1;
	public static final int EXPORT_SELECTED = 2;

	/**
	 * The order must follow the TYPE_ values.
	 */
	private static final String[] ICON_NAMES = { "region", "queuefolder", "rosterfolder", "logfolder",
		"appspacefolder", "systemfields" };
	private static final String[] ITEM_ICON_NAMES = { "queue", "roster", "log", "appspace", "role", "workbasket" };

	private VWSessionInfo	m_sessionInfo = null;
	private String			m_name = null;
	private String			m_description = null;
	private int				m_type = TYPE_REGION;
	private int				m_exportSelection = EXPORT_NOT_SELECTED;

	public VWConfigBaseNode(VWSessionInfo sessionInfo, String name, String description, int type)
	{
		// The name is also the user object, so the tree shows it.
		super(name);
		m_sessionInfo = sessionInfo;
		m_name = name;
		m_description = description;
		m_type = type;
	}

	public VWSessionInfo getSessionInfo()
	{
		return m_sessionInfo;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDescription()
	{
		return m_description;
	}

	public int getType()
	{
		return m_type;
	}

	/**
	 * @return the 16 pixel icon of the node's type; folders have an open and a closed one.
	 */
	public Icon getIcon16(boolean bExpanded)
	{
		String name;
		// E.g. an expanded queue folder (1) gives "tree/queuefolderopen_16.gif" and a role (20)
		// "tree/role_16.gif"; system fields have no open icon.
		if (m_type >= 0 && m_type < ICON_NAMES.length)
			name = "tree/" + ICON_NAMES[m_type] + (bExpanded && m_type != TYPE_SYSTEM_FIELDS ? "open" : "") + "_16.gif";
		else if (m_type >= TYPE_QUEUE && m_type < TYPE_QUEUE + ITEM_ICON_NAMES.length)
			name = "tree/" + ITEM_ICON_NAMES[m_type - TYPE_QUEUE] + "_16.gif";
		else
			return null;
		return VWImageLoader.createImageIcon(name);
	}

	/**
	 * @return EXPORT_NOT_SELECTED, EXPORT_PARTLY_SELECTED or EXPORT_SELECTED.
	 */
	public int getExportOptSelection()
	{
		return m_exportSelection;
	}

	/**
	 * Selects (EXPORT_SELECTED) or deselects (EXPORT_NOT_SELECTED) the node with all the nodes
	 * below it, and updates the nodes above it: a node is selected when all its children are,
	 * partly selected when some are.
	 */
	public void updateExportSelection(int selection)
	{
		setSubtreeSelection(selection);
		// Ancestors are updated from the nearest up to the root, so each one sees its children's
		// new states. Every node of the tree must be a VWConfigBaseNode for these casts.
		for (VWConfigBaseNode parent = (VWConfigBaseNode) getParent(); parent != null; parent = (VWConfigBaseNode) parent.getParent())
			parent.m_exportSelection = parent.selectionFromChildren();
	}

	private void setSubtreeSelection(int selection)
	{
		// The value is set as given on the whole subtree, without checking.
		m_exportSelection = selection;
		for (int i = 0; i < getChildCount(); i++)
			((VWConfigBaseNode) getChildAt(i)).setSubtreeSelection(selection);
	}

	private int selectionFromChildren()
	{
		int selected = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			int childSelection = ((VWConfigBaseNode) getChildAt(i)).m_exportSelection;
			// One partly selected child makes the parent partly selected.
			if (childSelection == EXPORT_PARTLY_SELECTED)
				return EXPORT_PARTLY_SELECTED;
			if (childSelection == EXPORT_SELECTED)
				selected++;
		}
		// Only parents are asked, so the count is never zero. E.g. 3 of 3 selected gives selected,
		// 1 of 3 partly, 0 not.
		if (selected == 0)
			return EXPORT_NOT_SELECTED;
		return (selected == getChildCount()) ? EXPORT_SELECTED : EXPORT_PARTLY_SELECTED;
	}

	public String toString()
	{
		return m_name;
	}
}
