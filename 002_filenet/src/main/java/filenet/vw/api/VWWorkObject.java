package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

/**
 * A work object as a query returns it, with all its fields.
 */
public class VWWorkObject extends VWWorkElement
{
	/**
	 * Adds no behaviour; fields, id and source are kept by VWWorkElement.
	 */
	VWWorkObject(VWField[] fields, VWWorkObjectID workObjectId, Object source)
	{
		super(fields, workObjectId, source);
	}
}
