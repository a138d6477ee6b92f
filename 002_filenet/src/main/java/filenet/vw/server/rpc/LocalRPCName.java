package filenet.vw.server.rpc;

/**
 * Names under which the process server's EJBs are found in the local application server, and the
 * CE URI prefixes that mean "the CE in this application server".
 */
public final class LocalRPCName
{
	public static String LOCAL_CEURI = "local:";
	public static String ANOTHER_LOCAL_CEURI = "iiop://localhost";
	public static String SIMPLER_LOCAL_CEURI = "local";

	private LocalRPCName()
	{
	}

	public static String getLocalPESendAPIURI()
	{
		return "ejblocal:FileNet/PE/PESendAPIRPC";
	}

	public static String getLocalPEToolsURI()
	{
		return "ejblocal:FileNet/PE/PEToolsRPC";
	}

	public static String getLocalPECAURI()
	{
		return "ejblocal:FileNet/PE/PECARPC";
	}

	public static String getLocalPECHURI()
	{
		return "ejblocal:FileNet/PE/PECHRPC";
	}
}
