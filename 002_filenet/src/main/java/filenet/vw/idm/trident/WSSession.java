/*
 * Opens a content-engine session from a user name and password and hands out three helpers that
 * work on documents through it: a Loader that reads an existing attachment's content and metadata,
 * a Saver that creates a new document in a library folder from a SOAP attachment, and an Updater
 * that checks new content into an existing document. setCredentials must run before any getter,
 * because each helper's constructor uses the IDM factory that setCredentials builds, and that
 * field is null until then. The helpers are inner classes, so they share the outer session's
 * factory and user name. A static counter gives each Loader a distinct id suffix.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.api.ObjectFactory;
import com.fentanix.wcm.api.Session;

import filenet.vw.api.VWAttachment;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.ws.utils.att.IWSAttLoader;
import filenet.ws.utils.att.IWSAttSaver;
import filenet.ws.utils.att.IWSAttSession;
import filenet.ws.utils.att.IWSDocUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;

/** WSSession classes provides AttSession objects for use with WS Processors:
 *   AttLoader
 *   AttSaver
 *   DocUpdater
 *
 */
public class WSSession implements IWSAttSession {
    protected static Logger logger = Logger.getLogger("filenet.vw.idm.trident");
    /**
     * Next value handed out by GetCount; it starts at 1 and only changes while syncObj is held.
     */
    private static long TheCount = 1L;
    private static Object syncObj = new Object();

    /**
     * Returns the current counter in hexadecimal and then increments it, so calls yield "1", "2",
     * ... "9", "a", ... "f", "10"; the lock keeps two Loaders built at the same time from getting
     * the same suffix.
     */
    private static String GetCount() {
        String res = "0";

        synchronized (syncObj) {
            res = Long.toHexString(TheCount++);
        }

        return res;
    }

    /**
     * Kept after setCredentials so Updater.checkin can name the user in its error message.
     */
    String m_userName = null;
    String m_pw = null;
    protected final static String m_className = "trident.WSSession";

    /**
     * Built by setCredentials and null until it runs; a later call replaces it.
     */
    Session m_CESession     = null;
    /**
     * Used by every Loader, Saver and Updater to look up items; it is assigned near the end of
     * setCredentials, so an exception earlier in that method leaves any previous factory in place.
     */
    IVWIDMFactory m_vwIDMFactory     = null;


    /**
     */
    public WSSession()
    {       
    }

    //call an API to get name & at this point set ticket or config file

    /** setCredentials: set the credentials for the process,
     *
     */
    public void setCredentials(String name, String pw) throws Exception
    {
        // Delegates with a null file, so no configuration stream is applied to the new session.
        setCredentials(name, pw, null);
    }

    /** setCredentials: set the credentials for the process,
     *
     */
    public void setCredentials(String name, String pw, File configFile) throws Exception
    {
        // The method label carries the user name so log entries show whose session was being set
        // up; the password is not included.
        String m_method = "setCredentials:"+name;

        this.m_userName = name;
        this.m_pw = pw;

        logger.entering(m_className, m_method);

        FileInputStream configFS = null;

        try 
        {
            // The session must exist before the configuration is applied to it and before the
            // factory properties can reference it.
            m_CESession = ObjectFactory.getSession("PEWS", "Clear", m_userName, m_pw);

            if (configFile != null)
            {
                configFS = new FileInputStream(configFile);
                m_CESession.setConfiguration(configFS);
            }

            VWTridentFactoryProperties factoryProperties = 
                new VWTridentFactoryProperties();

            // We can set the property 'Session' only if we have already established it...
            factoryProperties.setProperty ("Session", m_CESession);

            factoryProperties.getCurrentUser(m_CESession);

            // The factory is fetched and given its properties only after the session is ready; any
            // exception above is logged and rethrown to the caller.
            m_vwIDMFactory = VWIDMBaseFactory.instance ("WORKPLACE");
            m_vwIDMFactory.setProperties (factoryProperties);

        } catch (Exception e) {
            logger.throwing(m_className, m_method, e);
            throw e;
        } finally {
            // Closes the configuration stream on success and on failure; a close error is ignored
            // so it cannot replace the exception being thrown.
            if (configFS != null) {
                try {
                    configFS.close();
                    configFS = null;
                } catch (Exception e) {
                }
            }
                        
            logger.exiting(m_className, m_method);
        }
    }

    /**
     */
    public IWSAttLoader getLoader(String attString) throws Exception
    {
        // Each call builds a new Loader, which resolves the attachment immediately and throws if
        // it is not a document of the expected class.
        return new Loader(attString);
    }

    /**
     */
    public IWSAttSaver getSaver(String libraryId, String folderId) throws Exception
    {
        // The library and folder are resolved in the constructor, so a bad id fails here rather
        // than at save time.
        return new Saver(libraryId, folderId);
    }

    /**
     */
    public IWSDocUpdater getDocUpdater(String docId) throws Exception
    {
        return new Updater(docId);
    }

    /** close connection/session
     */
    public void close() 
    {
    }

    //------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------
    class Loader implements IWSAttLoader
    {
        /**
         * Filled from the document's MimeType property in the constructor or by setMimeType;
         * getMimeType returns this field and does not re-read the document.
         */
        String m_mimeType = null;
        String m_attS     = null;
        String m_id       = null;

        IVWIDMDocument m_doc = null;     

        public Loader(String attString) throws Exception
        {
            // The original attachment string is kept so toString can return it unchanged.
            m_attS = attString;

            // attS is a valid VWAttachment string..
            VWAttachment m_att = new VWAttachment(attString);

            // VWAttachment Ids are not unique!!
            m_id = m_att.getId() + GetCount();

            // The parsed attachment is turned into an IDM item through the session's factory; only
            // the expected document class is accepted, and any other item type raises an
            // exception.
            m_doc = (IVWIDMDocument) m_vwIDMFactory.getIDMItemFromVWAttachment(m_att);

            if (!(m_doc instanceof filenet.vw.idm.trident.VWIDMTridentDocument))
                throw new Exception("Unexpected attachment type!");

            // Fall back to a generic mime type when the property can't be read
            try
            {
                // Only an exception triggers the fallback below; a property that reads back as
                // null leaves the mime type null.
                m_mimeType = (String) m_doc.getProp("MimeType");
            } catch (Exception e) {
                m_mimeType = "application/binary";
            }
        }

        public InputStream[] getContentStreams() throws Exception
        {
            return m_doc.getContentStreams();
        }

        /** getContents: returns byte array of contents..
         */
        public byte[] getContents() throws Exception
        {
            return m_doc.getContents();
        }    

        public String getId()
        {
            // Attachment id plus the hex counter, e.g. id "ABC" with counter value 26 gives
            // "ABC1a", so two Loaders on the same attachment report different ids.
            return m_id;
        }        

        public String getLabel()
        {
            return m_doc.getLabel();
        }

        public String getFileName()
        {
            return m_doc.getFileName();
        }

        public String getMimeType()
        {
            return m_mimeType;
        }

        public void setMimeType(String mimeType)
        {
            m_mimeType = mimeType;
        }

        public String toString()
        {
            return m_attS;
        }
    }

    //------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------
    class Saver implements IWSAttSaver
    {
        /**
         * The raw ids are stored alongside the resolved objects; toString reports the resolved
         * names instead.
         */
        String m_libId = null;
        String m_folderId = null;

        IVWIDMLibrary m_lib = null;
        IVWIDMFolder  m_folder = null;

        public Saver(String libId, String folderId) throws Exception
        {
            String m_method = "Saver:ctor:"+libId+":"+folderId;

            logger.entering(m_className, m_method);

            try 
            {
                m_libId    = libId;
                m_folderId = folderId;

                // A null library from the factory makes the next line throw NullPointerException,
                // whereas a null folder is only caught later by saveAttachment.
                m_lib    = m_vwIDMFactory.getIDMLibrary(libId);
                m_folder = m_lib.getFolder(folderId);      
            } finally {
                // The exit is logged even when a lookup throws; unlike saveAttachment, the
                // exception itself is not logged here.
                logger.exiting(m_className, m_method);
            }
        }

        /** saveAttachment: saves an attachment to ECM..        
         */
        public VWAttachment saveAttachment(AttachmentPart incomingAtt, String docTitle, String docFileName) throws Exception
        {
            String m_method = "Saver.saveAttachment";

            logger.entering(m_className, m_method);

            InputStream is = null;

            try 
            {
                // A null attachment returns null without creating a document; the finally block
                // still logs the exit.
                if (incomingAtt == null)
                    return null;

                is = incomingAtt.getDataHandler().getInputStream();

                if (is == null)
                    throw new Exception("Unable to retrieve attachment stream..");

                // A missing file name becomes "POATT" and a missing title becomes the current time
                // in Date.toString() form.
                if (docFileName == null)
                    docFileName = "POATT";

                if (docTitle == null)
                    docTitle = new Date().toString();

                if (logger.isFinest())
                    logger.finest(m_className, m_method, "docFileName="+docFileName+", docTitle="+docTitle);

                // Both targets are checked before the document is created from the stream, with
                // DocumentTitle and MimeType taken from the title and the attachment's content
                // type.
                if (m_lib == null) throw new Exception("Invalid library..");
                if (m_folder == null) throw new Exception("Invalid folder..");

                // create the document 
                IVWIDMDocument newDoc = m_lib.createDocumentFromStream("{01A3A8C2-7AEC-11D1-A31B-0020AF9FBB1C}", 
	                                                        m_folder,
                                                            docFileName,
															new String[]{"DocumentTitle","MimeType"},
															new String[]{docTitle, incomingAtt.getContentType()},
															null,
                                                            null,
                                                            null,
                                                            is);

                // The caller gets the new document in attachment form so it can store it as an
                // attachment value.
                return newDoc.getVWAttachment();
            } catch (Exception e) {
                logger.throwing(m_className, m_method, e);
                throw e;
            } finally {
                // The stream is closed whether creation succeeds or fails, so
                // createDocumentFromStream must finish reading it before it returns.
                if (is != null)
                {
                    try {
                        is.close();
                    } catch (Exception e) { }
                }

                logger.exiting(m_className, m_method);
            }
        }

        public String toString()
        {
            // Guards against a folder or library that was never resolved, so getName is only
            // called on non-null objects.
            if ((m_folder == null) || (m_lib == null))
                return "INVALID_SAVER";

            return "Saver:folder="+m_folder.getName()+",lib="+m_lib.getName();
        }
    }

    //------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------
    class Updater implements IWSDocUpdater
    {
        String m_mimeType = null;
        String m_attS     = null;
        String m_id       = null;

        IVWIDMDocument m_doc = null;      

        /**
         * The item is looked up by document id rather than by attachment string, and any item that
         * is not the expected document class is rejected.
         */
        public Updater(String attString) throws Exception
        {
            // attS is a valid docid..
            m_attS = attString;

            m_doc = (IVWIDMDocument) m_vwIDMFactory.getIDMItem(m_attS);

            if (!(m_doc instanceof filenet.vw.idm.trident.VWIDMTridentDocument))
                throw new Exception("Unexpected attachment type!");
        }

        /**
         * checkin: saves a bunch of attachments in ECM
         *
         */
        public void checkin(AttachmentPart[] incomingAtts, String[] userFileNames) throws Exception
        {
            String m_method = "Updater.checkin";

            logger.entering(m_className, m_method);

            InputStream is = null;
            InputStream[] ins = null;
            String[] mimeTypes = null;
            int nAtts = 0;

            try 
            {
                // A null or empty array returns at once, so the document is neither checked out
                // nor checked in.
                nAtts = (incomingAtts==null)? 0: incomingAtts.length;

                if (nAtts == 0)
                    return;

                ins = new InputStream[nAtts];
                mimeTypes = new String[nAtts];

                // Every stream and content type is gathered before the document is touched, so a
                // missing handler or stream on any attachment aborts before a checkout is marked.
                for (int i=0; i<nAtts; i++) 
                {
                    DataHandler dh = incomingAtts[i].getDataHandler();

                    if (dh == null)
                        throw new Exception("NO HANDLER!");

                    ins[i] = dh.getInputStream();

                    if ((ins[i] != null) && (logger.isFinest()))
                        logger.finest(m_className, m_method, "use DataHandler=" + ins[i].getClass().getName());

                    if (ins[i] == null)
                        throw new Exception("Unable to retrieve attachment stream..");

                    mimeTypes[i] = incomingAtts[i].getContentType();
                }

                // A checkout is marked only when the document allows it; otherwise the code goes
                // straight to the checkin test.
                if (m_doc.canCheckout())
                {
                    m_doc.markCheckout();

                    // refresh the document object after marking it as checked-out
                    m_doc.refresh();
                }
    	  	    
                // The message carries the user name and the document's text form to identify who
                // failed on which document.
                if (!m_doc.canCheckin())
                    throw new Exception("Unable to save the attachments due to insufficient checkin privileges for "+m_userName+" for doc="+m_doc);

                // Streams, file names and content types go in as parallel arrays; userFileNames is
                // not checked here, so a mismatch in its length is left to checkinFromStreams.
                m_doc.checkinFromStreams(ins, userFileNames, mimeTypes);
            } catch (Exception e) {
                logger.throwing(m_className, m_method, e);
                throw e;
            } finally {
                if (is != null)
                {
                    try {
                        is.close();
                    } catch (Exception e) { }
                }

                logger.exiting(m_className, m_method);
            }
        }

        public String toString()
        {
            // Returns the document id the Updater was built with.
            return m_attS;
        }
    }


    // Version control tags
    public static String _get_FILE_DATE()    		{
			return "$Date:   11 Jun 2007 23:54:24  $";
	  	}
    public static String _get_FILE_AUTHOR()  		{
			return "$Author:   devuser  $";
	  	}
    public static String _get_FILE_REVISION()
    {
        return "$Revision:   1.15  $";
    }
}
