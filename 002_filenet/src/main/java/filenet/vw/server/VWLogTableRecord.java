package filenet.vw.server;

/**
 * A work record read from a event log.
 */
public class VWLogTableRecord extends VWWorkRecord
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to VWWorkRecord. The class alone tells that the record came from an event log.
	 */
	public VWLogTableRecord()
	{
	}
}
