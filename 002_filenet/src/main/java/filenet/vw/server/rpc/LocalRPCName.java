package filenet.vw.server.rpc;

/**
 * Names under which the process server's EJBs are found in the local application server, and the
 * CE URI prefixes that mean "the CE in this application server".
 */
public final class LocalRPCName
{
	/**
	 * These prefixes are public and not final, so a change made at run time is seen by every later
	 * reader.
	 */
	public static String LOCAL_CEURI = "local:";
	public static String ANOTHER_LOCAL_CEURI = "iiop://localhost";
	public static String SIMPLER_LOCAL_CEURI = "local";

	private LocalRPCName()
	{
	}

	/**
	 * The ejblocal: prefix reaches EJBs in this application server; RemoteRPCName gives the same
	 * names without it.
	 */
	public static String getLocalPESendAPIURI()
	{
		return "ejblocal:pe/PESendAPIRPC";
	}

	public static String getLocalPEToolsURI()
	{
		return "ejblocal:pe/PEToolsRPC";
	}

	public static String getLocalPECAURI()
	{
		return "ejblocal:pe/PECARPC";
	}

	public static String getLocalPECHURI()
	{
		return "ejblocal:pe/PECHRPC";
	}
}
