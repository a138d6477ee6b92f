package filenet.vw.server;

import java.io.Serializable;

/**
 * The queues and rosters of the server's current workspace, stamped with the workspace time\n * stamp; the client sends the stamp back in every RPC header so the server can tell it is stale.
 */
public class VWConfigResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final VWConfigInfo[] queueConfigs;
	private final VWConfigInfo[] rosterConfigs;
	/**
	 * The client sends this stamp back in every RPC header. A differing stamp tells the server
	 * that the client's view is stale.
	 */
	private final long wsTimeStamp;

	public VWConfigResult(VWConfigInfo[] queueConfigs, VWConfigInfo[] rosterConfigs, long wsTimeStamp)
	{
		// The arrays are kept as given, not copied.
		this.queueConfigs = queueConfigs;
		this.rosterConfigs = rosterConfigs;
		this.wsTimeStamp = wsTimeStamp;
	}

	public VWConfigInfo[] getQueueConfigs()
	{
		return queueConfigs;
	}

	public VWConfigInfo[] getRosterConfigs()
	{
		return rosterConfigs;
	}

	public long getWsTimeStamp()
	{
		return wsTimeStamp;
	}
}
