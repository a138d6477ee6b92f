/*
 * Plain serializable values of one document, filled by the library service and sent to its
 * clients. The boolean flags mirror the document's state checks.
 */
package filenet.vw.idm.panagon.api;

import java.util.GregorianCalendar;

/**
 * The values of a document as the library service sends them.
 */
public class BasicIDMDocument implements BasicIDMItem
{
	static final private long serialVersionUID = 7440L;

	public String id = null;
	public String label = null;
	public String docType = null;
	public String user = null;
	public GregorianCalendar lastModified = null;
	public String verNum = null;
	public String verFileName = null;
	public boolean isCheckedOut = false;
	public boolean isArchived = false;
	public boolean canView = false;
	public boolean canCheckout = false;
	public boolean canCheckin = false;
	public boolean canCancelCheckout = false;
	public boolean allowRel = false;
	public boolean allowWflRelAsHead = false;

	public String toString()
	{
		// Gives, for example, "Document 12 Report"; a missing id or label shows as null.
		return "Document " + id + " " + label;
	}
}
