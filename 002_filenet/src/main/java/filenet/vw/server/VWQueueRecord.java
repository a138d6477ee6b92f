package filenet.vw.server;

/**
 * A work record read from a queue.
 */
public class VWQueueRecord extends VWWorkRecord
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to VWWorkRecord. The class alone tells that the record came from a queue.
	 */
	public VWQueueRecord()
	{
	}
}
