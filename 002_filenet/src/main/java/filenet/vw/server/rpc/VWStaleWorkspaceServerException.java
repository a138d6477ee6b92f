package filenet.vw.server.rpc;

import filenet.vw.api.VWServerException;
import filenet.vw.server.VWConfigResult;

/**
 * The server's answer to a call made with a stale workspace time stamp: it carries the server's
 * current configuration, so the client can adopt it and call again.
 */
public class VWStaleWorkspaceServerException extends VWServerException
{
	private static final long serialVersionUID = 1L;

	/** The tuple of this exception. */
	public static final long TUPLE = -717094841L;

	private final VWConfigResult config;

	public VWStaleWorkspaceServerException(VWConfigResult config)
	{
		// A null config is allowed: the time stamp in the message is then 0 and getConfig returns
		// null.
		super("vw.server.staleWorkspace", "The workspace has changed; current time stamp {0}.", Long.valueOf(TUPLE),
			String.valueOf(config == null ? 0 : config.getWsTimeStamp()));
		this.config = config;
	}

	public VWConfigResult getConfig()
	{
		return config;
	}
}
