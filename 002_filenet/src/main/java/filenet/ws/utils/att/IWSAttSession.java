package filenet.ws.utils.att;

import java.io.File;

/**
 * A session with a document library through which web service attachments are loaded, saved
 * and updated.
 */
public interface IWSAttSession
{
	void close();

	IWSDocUpdater getDocUpdater(String id) throws Exception;

	IWSAttLoader getLoader(String id) throws Exception;

	/**
	 * libraryName and folder choose where saved attachments are stored as documents.
	 */
	IWSAttSaver getSaver(String libraryName, String folder) throws Exception;

	void setCredentials(String user, String password) throws Exception;

	void setCredentials(String user, String password, File file) throws Exception;
}
