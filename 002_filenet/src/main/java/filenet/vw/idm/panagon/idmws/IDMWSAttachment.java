package filenet.vw.idm.panagon.idmws;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.IDMItem;
import filenet.vw.idm.panagon.VWPanagonFactoryProperties;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

import java.applet.Applet;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A library item given as an attachment that opens in the library's web pages. With the web
 * application of product 1 (WEB_WORKFLO) the page that hosts the applet runs the command (a
 * script function of the page, given the library and id); otherwise a web page of the library's
 * web application is opened.
 */
public abstract class IDMWSAttachment implements Serializable, IVWIDMAttachment
{
	private static final long serialVersionUID = 1L;

	/**
	 * The item is transient and is not serialized; after deserialization only the id, library and
	 * library type remain.
	 */
	protected transient IVWIDMItem m_item = null;
	protected String m_id = null;
	protected String m_lib = null;
	protected int m_libType = 0;

	/** The attachment of a library item (folder, document or stored search). */
	public static IVWIDMAttachment fromIVWIDMItem(IDMItem item) throws VWException
	{
		// Item types 2, 3 and 4 become a folder, a document and a stored search; any other type is
		// refused.
		switch (item.getType())
		{
			case 2:
				return new IDMWSFolder(item);
			case 3:
				return new IDMWSDocument(item);
			case 4:
				return new IDMWSStoredSearch(item);
			default:
				throw new VWException("idm.panagon.idmws.IDMWSAttachment.badType", "Item type {0} has no attachment.",
						Integer.toString(item.getType()));
		}
	}

	/** The attachment of a canonical name TYPE:LIBRARYTYPE:LIBRARY:ID. */
	public static IVWIDMAttachment getAttachment(String canonicalID) throws VWException
	{
		// The split stops at four parts, so the id may hold colons itself: "3:1:Lib:a:b" gives
		// type 3, library type 1, library "Lib" and id "a:b". A null name gives no parts and fails
		// the length check.
		String[] parts = canonicalID == null ? new String[0] : canonicalID.split(":", 4);
		if (parts.length < 4)
			throw new VWException("idm.panagon.idmws.IDMWSAttachment.badName", "{0} is not a canonical item name.", canonicalID);
		try
		{
			int type = Integer.parseInt(parts[0]);
			int libType = Integer.parseInt(parts[1]);
			switch (type)
			{
				case 2:
					// The constructors take the id first and then the library, the reverse of
					// their order in the name.
					return new IDMWSFolder(parts[3], parts[2], libType);
				case 3:
					return new IDMWSDocument(parts[3], parts[2], libType);
				case 4:
					return new IDMWSStoredSearch(parts[3], parts[2], libType);
				default:
					break;
			}
		}
		catch (NumberFormatException e)
		{
		}
		// This is reached for an unknown type and also for a type or library type that is not a
		// number.
		throw new VWException("idm.panagon.idmws.IDMWSAttachment.badName", "{0} is not a canonical item name.", canonicalID);
	}

	private static VWPanagonFactoryProperties properties() throws VWException
	{
		// Precondition: the back end in use gives VWPanagonFactoryProperties, as the cast
		// requires.
		return (VWPanagonFactoryProperties) VWIDMBaseFactory.instance().getProperties();
	}

	/** Whether the commands run in the page of product 1 (WEB_WORKFLO). */
	protected boolean isPanagon() throws VWException
	{
		// The factory in use is read on every call, so a switch of back end through
		// VWIDMBaseFactory is seen at once.
		return properties().getProduct() == 1;
	}

	/** The address of the library's web application, ending with '/'. */
	protected String getBaseURL() throws VWException
	{
		String url = properties().getBaseURL();
		if (url == null)
			throw new VWException("idm.panagon.idmws.IDMWSAttachment.noBaseURL", "No web application address (baseURL) is set.");
		// Example: a base ending in "app" becomes "app/", and one already ending with '/' is kept
		// as it is.
		return url.endsWith("/") ? url : url + "/";
	}

	/** The viewer the web application opens documents with. */
	protected String getViewer() throws VWException
	{
		return properties().getViewer();
	}

	/** Runs a command of the page that hosts the applet on this attachment's library and id. */
	protected void invoke(String command) throws VWException
	{
		Applet applet = properties().getApplet();
		if (applet == null)
			throw new VWException("idm.panagon.idmws.IDMWSAttachment.noPage", "No web page to run {0} in.", command);
		// Example: command "open", library L and id 5 give javascript:open('L','5'). Both values
		// are escaped so that a quote in them cannot end the script string early.
		String call = "javascript:" + command + "('" + escape(m_lib) + "','" + escape(m_id) + "')";
		try
		{
			// Java has no handler for the "javascript:" scheme, so new URL would refuse it without
			// this one. The address is only passed to the browser and is never opened here.
			applet.getAppletContext().showDocument(new URL(null, call, new URLStreamHandler()
			{
				protected URLConnection openConnection(URL u) throws IOException
				{
					throw new IOException("A script address cannot be opened");
				}
			}));
		}
		catch (Exception e)
		{
			// Any failure, including a malformed address, becomes a VWException carrying the
			// message of the cause.
			throw new VWException("idm.panagon.idmws.IDMWSAttachment.invoke", "Cannot run {0}. {1}", command, e.getMessage());
		}
	}

	private static String escape(String s)
	{
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// just added before each quote would be doubled too: a'b must give a\'b.
		return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
