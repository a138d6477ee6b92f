package filenet.vw.apps.manager;

import javax.swing.Icon;

/**
 * Name and icons (closed and open) of a node of the manager's tree.
 */
public class VWNodeInformation
{
	private final String m_name;
	private final Icon m_icon;
	private final Icon m_openIcon;

	public VWNodeInformation(String name, Icon icon, Icon openIcon)
	{
		m_name = name;
		m_icon = icon;
		m_openIcon = openIcon;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * @param open true for the icon of the opened node
	 */
	public Icon getIcon(boolean open)
	{
		// A node without an open icon shows its closed icon when it is open as well.
		return (open && m_openIcon != null) ? m_openIcon : m_icon;
	}
}
