package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnCatalogDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnFolderDual;

/**
 * Fills a folder contents object from the native library on its own thread, so the client can
 * read the first batch while the rest is still fetched. A failed fetch leaves the contents empty.
 */
public class GetFolderContentsThread extends Thread
{
	private final IFnCatalogDual m_lib;
	private final IFnFolderDual m_folder;
	private final boolean m_isDS;
	private final FnIDMFolderContents m_contents;

	/** Fetches the top folders of a library. */
	public GetFolderContentsThread(IFnCatalogDual lib, FnIDMFolderContents contents)
	{
		super("GetFolderContents");
		m_lib = lib;
		m_folder = null;
		m_isDS = false;
		m_contents = contents;
	}

	/** Fetches the contents of a folder. */
	public GetFolderContentsThread(IFnFolderDual folder, FnIDMFolderContents contents, boolean isDS)
	{
		super("GetFolderContents");
		m_lib = null;
		m_folder = folder;
		m_isDS = isDS;
		m_contents = contents;
	}

	public void run()
	{
		try
		{
			// With a folder its contents are fetched, otherwise the library's top folders.
			if (m_folder != null)
				m_folder.GetContentsWithPagingEx(m_contents, m_isDS);
			else
				m_lib.getTopFoldersWithPagingEx(m_contents);
		}
		catch (Throwable t)
		{
			VWIDMDebug.println("GetFolderContentsThread: " + t);
			m_contents.allocItems(0);
		}
		finally
		{
			// Runs on every path; release ignores whichever of the two is null.
			ComLibHelper.release(m_folder);
			ComLibHelper.release(m_lib);
		}
	}
}
