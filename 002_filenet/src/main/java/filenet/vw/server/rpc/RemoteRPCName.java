package filenet.vw.server.rpc;

/**
 * Names under which the process server's EJBs are found through a remote application server.
 */
public final class RemoteRPCName
{
	private RemoteRPCName()
	{
	}

	/**
	 * The names of LocalRPCName without the ejblocal: prefix.
	 */
	public static String getRemotePESendAPIRPCURI()
	{
		return "pe/PESendAPIRPC";
	}

	public static String getRemotePEToolsURI()
	{
		return "pe/PEToolsRPC";
	}

	public static String getRemotePECAURI()
	{
		return "pe/PECARPC";
	}

	public static String getRemotePECHURI()
	{
		return "pe/PECHRPC";
	}
}
