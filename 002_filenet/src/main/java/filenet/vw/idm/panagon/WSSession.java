package filenet.vw.idm.panagon;

import filenet.vw.api.VWAttachment;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.vw.idm.trident.VWIDMTridentDocument;
import filenet.ws.utils.att.IWSAttLoader;
import filenet.ws.utils.att.IWSAttSaver;
import filenet.ws.utils.att.IWSAttSession;
import filenet.ws.utils.att.IWSDocUpdater;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import javax.xml.soap.AttachmentPart;

/**
 * WSSession enables Process to store attachments into a FileNet content
 * server like the Panagon imaging system.
 */
public class WSSession implements IWSAttSession {
	protected static Logger logger = Logger.getLogger("filenet.vw.idm");
	protected final static String m_className = "panagon.WSSession";

	private static long TheCount = 1;
	private static Object syncObj = new Object();

	/**
	 * Returns a process-wide counter in hex, starting at "1", so the tenth call returns "a". The
	 * lock keeps concurrent callers from ever getting the same value.
	 */
	private static String GetCount() {
		String res = "0";
		synchronized (syncObj) {
			res = Long.toHexString(TheCount++);
		}
		return res;
	}

	/**
	 * This inner class provides the necessary methods to store an in-coming
	 * attachment into the imaging system.
	 */
	class Saver implements IWSAttSaver {
		String m_libId = null;
		String m_folderId = null;
		IVWIDMLibrary m_lib = null;
		IVWIDMFolder m_folder = null;

		/**
		 * Store the in-bound attachment into the repository and return a
		 * VWAttachment object describing the location and identity of the newly
		 * stored content object.
		 * 
		 * @param incomingAtt
		 *            An in-bound attachment.
		 * @param docTitle
		 *            The title for the new document describing the attachment.
		 * @param docFileName
		 *            The name of the file for the document.
		 * @return VWAttachment object representing the newly stored object.
		 * @throws Exception
		 */
		@Override
		public VWAttachment saveAttachment(AttachmentPart incomingAtt, String docTitle, String docFileName)
				throws Exception {
			String m_method = "Saver.saveAttachment";
			logger.entering(m_className, m_method);
			try {
				// A null attachment creates no document and returns null instead of throwing.
				if (incomingAtt == null)
					return null;
				InputStream is = incomingAtt.getDataHandler().getInputStream();
				// The whole attachment is read into memory because createDocument takes a byte
				// array. An empty attachment yields a zero-length document.
				byte[] buffer = is.readAllBytes();
				if (docFileName == null)
					docFileName = "POATT";
				if (docTitle == null)
					docTitle = new Date().toString();
				if (logger.isFinest())
					logger.finest(m_className, m_method, "docFileName=" + docFileName + ", docTitle=" + docTitle);
				// The document class is "General", and the title is stored in its "Title"
				// property.
				IVWIDMDocument newDoc = m_lib.createDocument("General", m_folder, docFileName, new String[] { "Title" },
					new String[] { docTitle },null, null, null,buffer);
				return newDoc.getVWAttachment();
			}
			catch (Exception e) {
				logger.throwing(m_className, m_method, e);
				// The original exception is rethrown after logging so the caller sees the real
				// cause.
				throw e;
			}
			finally {
				logger.exiting(m_className, m_method);
			}
		}

		/**
		 * This resolves the library and folder at once, and any failure propagates so no Saver
		 * exists. It relies on the outer factory, which stays null until setCredentials has run.
		 */
		public Saver(String libId, String folderId) throws Exception {
			String m_method = "Saver:ctor:" + libId + ":" + folderId;
			logger.entering(m_className, m_method);
			try {
				m_libId = libId;
				m_folderId = folderId;
				//create the Panagon library object
				m_lib = m_vwIDMFactory.getIDMLibrary(libId);
				//create the Panagon folder object
				m_folder = m_lib.getFolder(folderId);
			}
			finally {
				logger.exiting(m_className, m_method);
			}
		}

		@Override
		public String toString() {
			// This falls back when the library or folder lookup gave null.
			if (m_folder != null && m_lib != null)
				return ("Saver:folder=" + m_folder.getName() + ",lib=" + m_lib.getName());
			return "INVALID_SAVER";
		}
	}

	/**
	 * The inner class is used to return the binary data of an existing content
	 * object back into Process.
	 */
	class Loader implements IWSAttLoader {
		String m_mimeType = null;
		String m_attS = null;
		IVWIDMDocument m_doc = null;
		String m_id = null;

		/*
		 * Construct the Loader with the attachment String denoting the address
		 * of the repository object.
		 * 
		 * @param attString @throws Exception
		 */
		public Loader(String attString) throws Exception {
			m_attS = attString;
			VWAttachment m_att = new VWAttachment(attString);
			//create a framework wrapper object of the Panagon document from attachment
			m_doc = (IVWIDMDocument) m_vwIDMFactory.getIDMItemFromVWAttachment(m_att);
			// Only IDMDocument items are accepted. A null result or any other item kind fails
			// construction, so every Loader has a non-null m_doc.
			if (m_doc != null && (m_doc instanceof IDMDocument)) {
				// The counter suffix gives two Loaders on the same document distinct ids. For
				// example, the 31st Loader created gets "<docId>_1f".
				m_id = m_doc.getId() + "_" + GetCount();
				// This is the default until setMimeType replaces it.
				m_mimeType = "application/binary";
			}
			else
				throw new Exception("Unexpected attachment type!");
		}

		/*
		 * Get the binary data as byte array of the repository content object.
		 * 
		 * @return Byte array containing the binary data.
		 * 
		 * @throws Exception
		 */
		@Override
		public byte[] getContents() throws Exception {
			return m_doc.getContents();
		}

		/*
		 * Get an array of InputStream(s) which can be used to read the binary
		 * data of a repository object.
		 * 
		 * @return InputStream[] An array of InputStream objects.
		 * 
		 * @throws Exception
		 */
		@Override
		public InputStream[] getContentStreams() throws Exception {
			return m_doc.getContentStreams();
		}

		/*
		 * Get the id of this repository object.
		 * 
		 * @return String id of repository object
		 */
		@Override
		public String getId() {
			return m_id;
		}

		@Override
		public String getLabel() {
			return m_doc.getLabel();
		}

		@Override
		public String getFileName() {
			return m_doc.getFileName();
		}

		/*
		 * Get the mime type of the repository object's binary data like
		 * application/msword. Defaults to "application/binary" unless set
		 * with setMimeType.
		 * 
		 * @return String mime type of binary data.
		 */
		@Override
		public String getMimeType() {
			return m_mimeType;
		}

		@Override
		public void setMimeType(String mimeType) {
			m_mimeType = mimeType;
		}

		@Override
		public String toString() {
			return m_attS;
		}
	}

	/**
	 * The inner class is used to replace the binary data of an existing content
	 * object.
	 */
	class Updater implements IWSDocUpdater {
		String m_mimeType = null;
		String m_attS = null;
		String m_id = null;
		IVWIDMDocument m_doc = null;

		/*
		 * Construct the Updater with the attachment String denoting the address
		 * of the repository object.
		 * 
		 * @param attString @throws Exception
		 */
		public Updater(String attString) throws Exception {
			m_attS = attString;
			m_doc = (IVWIDMDocument) m_vwIDMFactory.getIDMItem(m_attS);
			// Only VWIDMTridentDocument is accepted here, which is narrower than Loader's check. A
			// null lookup result also fails this test.
			if (!(m_doc instanceof VWIDMTridentDocument)) {
				throw new Exception("Unexpected attachment type!");
			}
		}

		/**
		 * The check-in method is meant to replace the binary data of any
		 * documents that are contained in the attachment array with the data
		 * provided in the incomingAtts AttachmentPart array. Not implemented.
		 * 
		 * @param incomingAtts
		 *            The array of AttachmentPart objects containing the binary
		 *            data to store into the repository objects.
		 * 
		 * @param userFileNames
		 *            An array of Strings so that user can change the
		 *            filename of content object during checkin operation.
		 * 
		 * @throws Exception
		 */
		@Override
		public void checkin(AttachmentPart[] incomingAtts, String[] userFileNames) throws Exception {
			if (incomingAtts == null)
				throw new NullPointerException("checkin attachment is null");
			else
				throw new Exception("Not yet implemented");
		}

		@Override
		public String toString() {
			return m_attS;
		}
	}

	String m_userName = null;
	String m_pw = null;
	IVWIDMFactory m_vwIDMFactory = null;

	@Override
	public void setCredentials(String name, String pw, File configFile) throws Exception {
		// The configFile argument is not used.
		setCredentials(name, pw);
	}

	/**
	 * @see filenet.ws.utils.att.IWSAttSession#setCredentials(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void setCredentials(String name, String pw) throws Exception {
		String m_method = "setCredentials:" + name;
		m_userName = name;
		m_pw = pw;
		logger.entering(m_className, m_method);
		try {
			VWPanagonFactoryProperties factoryProperties = new VWPanagonFactoryProperties();
			// The IDM port is fixed here. It is not read from any configuration.
			factoryProperties.setProperty("idmPort", new Integer(32771));
			
			//construct the panagon factory using the imaging LibraryType WEB_WORKFLO.
			m_vwIDMFactory = VWIDMBaseFactory.instance("WEB_WORKFLO");
			//set the properties for accessing and authenticating in the panagon.
			m_vwIDMFactory.setProperties(factoryProperties);
			//create a token for the user name and password that will be used for subsequent sessions.
			VWIDMAuthToken.setVWSessionToken(new VWIDMAuthToken(name, pw, null, null, null));
		}
		catch (Exception e) {
			logger.throwing(m_className, m_method, e);
			throw e;
		}
		finally {
			logger.exiting(m_className, m_method);
		}
	}

	/**
	 * The getLoader method is called with attString which is the string
	 * represenation of an IWSAttLoader(s) and must be returned as an
	 * IWSAttLoader object.
	 * 
	 * @return An instance of an IWSAttLoader.
	 */
	@Override
	public IWSAttLoader getLoader(String attString) throws Exception {
		return new Loader(attString);
	}

	/**
	 * The getSaver method is called within the context of a process activity
	 * and must return an IWSAttSaver object.
	 */
	@Override
	public IWSAttSaver getSaver(String libraryId, String folderId) throws Exception {
		return new Saver(libraryId, folderId);
	}

	/**
	 * The getDocUpdater method is called within the context of an existing
	 * process activity.
	 * 
	 * @param docId
	 *            String id of the document tbe updated.
	 * @return IWSDocUpdater to be used to document data being stored.
	 * @throws Exception
	 */
	@Override
	public IWSDocUpdater getDocUpdater(String docId) throws Exception {
		return new Updater(docId);
	}

	/**
	 * The close method is called whenever a PA session is being terminated and
	 * any resources should be released here.
	 */
	@Override
	public void close() {
		// This releases through a static call on the factory class, not through m_vwIDMFactory.
		VWIDMBaseFactory.release();
	}

	public static String _get_FILE_DATE() {
		return ("$Date:   11 Jun 2007 23:54:36  $");
	}

	public static String _get_FILE_AUTHOR() {
		return ("$Author:   jdoe  $");
	}

	public static String _get_FILE_REVISION() {
		return ("$Revision:   1.11  $");
	}
}
