/*
 * Declares a workflow link: getters and setters for its name, subject, event type, document class
 * and id, workflow definition id and title, and condition expression, plus save, delete and
 * validate. Its id, version, isolated region and link type have getters only.
 */
package filenet.vw.idm.toolkit;

import filenet.vw.api.VWException;

/**
 * A workflow link of a library: launches a workflow when an event happens to a document.
 */
public interface IVWIDMLink
{
	public String getId();

	public String getName();

	public String getSubject();

	public int getEventType();

	public String getDocumentClass();

	public String getDocumentId();

	public String getWflDocID();

	public String getWfTitle();

	public String getVWVersion();

	public String getExpression();

	public int getIsolatedRegion();

	public int getLinkType();

	public void setName(String linkName);

	public void setSubject(String wfSubject);

	public void setEventType(int eventType);

	public void setDocumentClass(String docClass);

	public void setDocumentId(String docID);

	public void setWflDocID(String wfDefID);

	public void setWfTitle(String wfTitle);

	public void setExpression(String expression);

	/**
	 * canModify and canDelete declare no exception, unlike save, delete and validate.
	 */
	public boolean canModify();

	public boolean canDelete();

	public void save() throws VWException;

	public void delete() throws VWException;

	public void validate() throws VWException;

	public IVWIDMPropertyDescription[] getAssociatedPropertyDescriptions() throws VWException;
}
