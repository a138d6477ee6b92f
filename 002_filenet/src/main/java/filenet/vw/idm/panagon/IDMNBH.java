/*
 * The root item of the library tree, with id "0", type 0 and no parent. Its contents hold one
 * library item for each library of the shared neighborhood value.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.api.BasicIDMLibrary;

import javax.swing.ImageIcon;

/**
 * The root of the library tree: the neighborhood of the library service, holding its libraries.
 */
final class IDMNBH extends IDMItem
{
	IDMNBH() throws VWException
	{
		// The shared gNBH is read only after initNBH has run.
		initNBH();
		m_id = "0";
		m_label = gNBH.label;
	}

	public boolean isRoot()
	{
		return true;
	}

	public IDMItem getParent()
	{
		return null;
	}

	public boolean isDirectory()
	{
		return true;
	}

	public String getCanonicalName()
	{
		// A label such as Main gives "0:Main"; the leading 0 matches getType.
		return "0:" + m_label;
	}

	public int getType()
	{
		return 0;
	}

	protected void initContents() throws VWException
	{
		initNBH();
		BasicIDMLibrary[] libs = gNBH.libraries;
		// With no libraries the contents are left as they were, not set to an empty array.
		if (libs == null || libs.length == 0)
			return;
		m_contents = new IDMItem[libs.length];
		for (int i = 0; i < libs.length; i++)
			m_contents[i] = new IDMLibrary(libs[i], this);
	}

	protected ImageIcon itemIcon()
	{
		loadGlobalIcons();
		return g_iconCache[0];
	}
}
