package filenet.vw.server.rpc;

/**
 * Names under which the process server's EJBs are found through a remote application server.
 */
public final class RemoteRPCName
{
	private RemoteRPCName()
	{
	}

	public static String getRemotePESendAPIRPCURI()
	{
		return "FileNet/PE/PESendAPIRPC";
	}

	public static String getRemotePEToolsURI()
	{
		return "FileNet/PE/PEToolsRPC";
	}

	public static String getRemotePECAURI()
	{
		return "FileNet/PE/PECARPC";
	}

	public static String getRemotePECHURI()
	{
		return "FileNet/PE/PECHRPC";
	}
}
