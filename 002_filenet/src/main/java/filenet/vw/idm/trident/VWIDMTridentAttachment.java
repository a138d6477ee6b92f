package filenet.vw.idm.trident;

import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

import java.io.Serializable;

/**
 * A content library item given as an attachment that opens in the web client: its id, library
 * and library type.
 */
public class VWIDMTridentAttachment implements Serializable, IVWIDMAttachment
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so this is null after deserialization; the id, library and library type below
	 * carry the item across.
	 */
	protected transient IVWIDMItem m_item = null;
	protected String m_id = null;
	protected String m_lib = null;
	protected String m_libName = null;
	protected int m_libType = 0;

	protected VWIDMTridentAttachment()
	{
	}

	/**
	 * The attachment of a canonical item name (see VWIDMTridentItem); stored searches open as
	 * stored search attachments.
	 */
	public static IVWIDMAttachment getAttachment(String canonicalID) throws VWException
	{
		IVWIDMItem item = VWIDMTridentItem.getItem(canonicalID);
		// Stored searches get a different attachment class, so callers must not assume the result
		// is a VWIDMTridentAttachment.
		if (item instanceof VWIDMTridentStoredSearch)
			return new VWIDMStoredSearchAttachment(item);
		VWIDMTridentAttachment att = new VWIDMTridentAttachment();
		att.m_item = item;
		att.m_id = item.getId();
		att.m_lib = item.getLibraryId();
		att.m_libName = item.getLibraryLabel();
		att.m_libType = item.getLibraryType();
		return att;
	}

	/** The address of the web client (factory property "baseURL"), ending with '/'. */
	public String getBaseURL() throws VWException
	{
		String url = (String) VWIDMBaseFactory.instance().getProperties().getProperty("baseURL");
		if (url == null)
			throw new VWException("idm.trident.att.noBaseURL", "No web client address (baseURL) is set.");
		// Adds '/' only when missing: "web" and "web/" both give "web/".
		return url.endsWith("/") ? url : url + "/";
	}
}
