package filenet.vw.api;

import java.io.Serializable;

/**
 * A batch of case objects updated together with the work items that are saved: the ids of the
 * case objects and the property values set on each.
 */
public class VWCaseObjectBatch implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String[] caseObjectIds;
	private final java.util.Map<String, Object>[] properties;

	/**
	 * properties[i] holds the values for caseObjectIds[i]. Both arrays are kept as given, and
	 * their lengths are not compared here.
	 */
	public VWCaseObjectBatch(String[] caseObjectIds, java.util.Map<String, Object>[] properties)
	{
		this.caseObjectIds = caseObjectIds;
		this.properties = properties;
	}

	public String[] getCaseObjectIds()
	{
		return caseObjectIds;
	}

	/** The property values set on each case object, in the order of the ids. */
	public java.util.Map<String, Object>[] getProperties()
	{
		return properties;
	}
}
