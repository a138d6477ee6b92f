package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

/**
 * A workflow of a roster as a roster query returns it.
 */
public class VWRosterElement extends VWWorkElement
{
	/**
	 * Only classes of this package create it; the fields, work object identifier and source go to
	 * VWWorkElement unchanged.
	 */
	VWRosterElement(VWField[] fields, VWWorkObjectID workObjectId, Object source)
	{
		super(fields, workObjectId, source);
	}
}
