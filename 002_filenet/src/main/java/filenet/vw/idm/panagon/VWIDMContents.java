package filenet.vw.idm.panagon;

import filenet.vw.idm.panagon.api.BasicIDMFolderContents;
import filenet.vw.idm.toolkit.IVWIDMContents;

/**
 * The contents of a container item: items already at hand, or the batches of a folder the library
 * service fetches.
 */
public class VWIDMContents extends IVWIDMContents
{
	private IDMItem[] m_items = null;
	private BasicIDMFolderContents m_contents = null;
	private IDMItem m_parent = null;
	private IDMLibrary m_lib = null;

	public VWIDMContents(IDMItem[] items)
	{
		m_items = items;
	}

	/**
	 * Parent and library belong to the fetched batches; the items constructor leaves them null.
	 */
	public VWIDMContents(BasicIDMFolderContents contents, IDMItem parent, IDMLibrary lib)
	{
		m_contents = contents;
		m_parent = parent;
		m_lib = lib;
	}

	/** Lets go of the items and of the remote batches. */
	public void release()
	{
		// A second call finds m_contents null and makes no remote call.
		m_items = null;
		if (m_contents != null && m_contents.contents != null)
		{
			try
			{
				// A failing remote release is ignored, and the fields below are cleared anyway.
				m_contents.contents.release();
			}
			catch (Exception e)
			{
				// the service may be gone already
			}
		}
		m_contents = null;
		m_parent = null;
		m_lib = null;
	}
}
