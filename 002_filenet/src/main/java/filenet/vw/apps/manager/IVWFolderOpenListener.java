package filenet.vw.apps.manager;

import java.util.EventListener;

/**
 * Listens for requests to open a folder of a folder table.
 */
public interface IVWFolderOpenListener extends EventListener
{
	/**
	 * Called with the event whose row names the folder to open.
	 */
	void folderOpened(VWFolderOpenEvent event);
}
