package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

/**
 * A work item of a queue as a queue query returns it.
 */
public class VWQueueElement extends VWWorkElement
{
	/**
	 * Only classes of this package create it; the fields, work object identifier and source go to
	 * VWWorkElement unchanged.
	 */
	VWQueueElement(VWField[] fields, VWWorkObjectID workObjectId, Object source)
	{
		super(fields, workObjectId, source);
	}
}
