package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

/**
 * A pending instruction of a system step as a query returns it.
 */
public class VWInstructionElement extends VWWorkElement
{
	VWInstructionElement(VWField[] fields, VWWorkObjectID workObjectId, Object source)
	{
		// Only this package creates these; no fields are added to VWWorkElement's.
		super(fields, workObjectId, source);
	}
}
