package filenet.vw.apps.manager;

import javax.swing.Icon;

/**
 * A folder as a folder table shows it: its name and icon.
 */
public class VWFolder
{
	private final String m_name;
	private final Icon m_icon;

	public VWFolder(String name, Icon icon)
	{
		m_name = name;
		m_icon = icon;
	}

	public String getName()
	{
		return m_name;
	}

	public Icon getIcon()
	{
		return m_icon;
	}

	/**
	 * Returns the name, so lists and tables that render cells with toString show it.
	 */
	public String toString()
	{
		return m_name;
	}
}
