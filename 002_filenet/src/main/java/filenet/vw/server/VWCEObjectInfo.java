package filenet.vw.server;

import java.io.Serializable;

/**
 * Identifies the case or task objects in the content repository whose work objects the server\n * updates (object store, class and object ids).
 */
public class VWCEObjectInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * These are public fields filled by the caller, and any of them may be null.
	 */
	public String objectStoreId;
	public String classId;
	public String objectId;
}
