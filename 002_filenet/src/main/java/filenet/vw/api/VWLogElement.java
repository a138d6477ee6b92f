package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

/**
 * An event of an event log as a log query returns it.
 */
public class VWLogElement extends VWWorkElement
{
	VWLogElement(VWField[] fields, VWWorkObjectID workObjectId, Object source)
	{
		// Only this package creates these; no fields are added to VWWorkElement's.
		super(fields, workObjectId, source);
	}
}
