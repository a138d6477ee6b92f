package filenet.vw.api;

import java.io.Serializable;

/**
 * The result of creating one live work object: success, or the tuple of the error the server
 * reported.
 */
public class VWCreateLiveWOResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long m_errorTuple;

	/**
	 * An error tuple of 0 means the work object was created.
	 */
	public VWCreateLiveWOResult(long errorTuple)
	{
		m_errorTuple = errorTuple;
	}

	public boolean success()
	{
		// Any nonzero tuple counts as failure. Its value is only handed on by getErrorTuple.
		return m_errorTuple == 0;
	}

	public long getErrorTuple()
	{
		return m_errorTuple;
	}
}
