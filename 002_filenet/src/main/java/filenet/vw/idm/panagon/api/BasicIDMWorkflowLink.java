package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * A workflow link as the library service sends it: the workflow a document event launches.
 */
public class BasicIDMWorkflowLink implements Serializable
{
	/**
	 * Serialized to the clients, so the class's fields and its serialVersionUID must stay the same
	 * on both ends.
	 */
	static final private long serialVersionUID = 7440L;

	public String ID = null;
	public String Name = null;
	public String Subject = null;
	public int EventType = 0;
	public String DocClass = null;
	/**
	 * Head document id; GetProps fills it only when linkType is 1, and SaveProps writes it as the
	 * head only then.
	 */
	public String DocID = null;
	public String WflDocID = null;
	public String WfTitle = null;
	public String VWVersion = null;
	public String Expression = null;
	public int IsolatedRegion = 0;
	public int linkType = 0;
	public boolean canModify = false;
	public boolean canDelete = false;
}
