/*
 * Sends tools RPCs to a process engine server over HTTP. Each instance holds one RPCHeader, built
 * once from the credentials, locale and tenant id with a fresh random id, and reuses it on every
 * call. The jpe_tools_* wrappers pack their arguments into an array with a null placeholder in
 * slot 0. invokeRPC checks the RPC name against the shared stats table, puts the header into slot
 * 0 and then posts through InvokeRPCViaHTTP.
 */
package filenet.vw.server.tools;

import filenet.vw.api.VWException;
import filenet.vw.base.VWUUID;
import filenet.vw.base.logging.Logger;
import filenet.vw.server.rpc.BasePostURL;
import filenet.vw.server.rpc.RPCHeader;
import filenet.vw.server.rpc.RPCUtilities;

import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class PEToolsRPCClientHTTP implements IPEToolsRPCRemote
{
	/**
	 * Shared by all instances; invokeRPC uses it to reject RPC names the interface does not define
	 * before any request is built.
	 */
	private static final RPCUtilities stats 							= RPCUtilities.GetAnotherRPCUtilities(IPEToolsRPCRemote.class, "PETOOLSRPC-client");
	private String			url = null;
	private String			guid = null;
	private RPCHeader		rpcHeader = null;
	private static Logger logger = Logger.getLogger("filenet.vw.server.tools");
	final static String		m_className = "PEToolsRPCClientHTTP";

	protected	String getUrl()
	{
		return( url );
	}

	/**
	 * Private so that callers go through getInstance, which handles a null URL. The header is
	 * built here once, so a client keeps the same credentials and random id for its whole life.
	 */
	private PEToolsRPCClientHTTP(String url, String username, String pw, boolean encrypted, Locale clientLocale, String tenantId)
	{
		this.url = url;
		this.guid = VWUUID.randomUUID().toString();
	    this.rpcHeader = RPCHeader.constructHeader(guid, username, pw, encrypted, clientLocale, tenantId);
	}

	/**
	 * Returns null instead of throwing when serviceName is null, and uses the JVM default locale
	 * for the header.
	 */
	static public PEToolsRPCClientHTTP getInstance(String serviceName, String username, String pw,
			boolean encrypted, String tenantId)
	{
		if(serviceName == null)
		{
			return(null);
		}
		return( new PEToolsRPCClientHTTP(serviceName, username, pw, encrypted, Locale.getDefault(), tenantId));
	}

    static public PEToolsRPCClientHTTP getInstance(String serviceName, String username, String pw,
			boolean encrypted, Locale clientLocale, String tenantId) 
	{
		if (serviceName == null) 
		{
			return (null);
		}
		return (new PEToolsRPCClientHTTP(serviceName, username, pw, encrypted, clientLocale, tenantId));
	}

	/**
	 * The caller's header argument is ignored, because slot 0 is always overwritten with this
	 * client's header. params must therefore be non-null with at least one element. The fixed
	 * version number is passed to the post unchanged.
	 */
	public Object invokeRPC( String rpcName, Object[] params )
	{
		if (stats.isValid(rpcName) == false) 
		{
			throw new VWException("filenet.jpe.rpc.tools.PEToolsRPCClientHTTP.invokeInvalidRPC", "rcp = " + rpcName);
		}
		params[0] = this.rpcHeader;
		return( InvokeRPCViaHTTP(rpcName, params, 20993) );
	}

	private Object InvokeRPCViaHTTP( String rpcName, Object[] params, int version )
	{
		String	newUrl = null;

		if( url.contains("?"))
		{
			newUrl = url + "&name=" + rpcName;
		}
		else
		{
			newUrl = url + "?name=" + rpcName;
		}
		try
		{
			// Entry is logged only for calls with more than two parameters whose second parameter
			// is a String other than "readcdl_cmd"; jpe_tools_ping, with two slots, is never
			// logged. The finally block tests the same condition, so entering and exiting always
			// pair.
			if( (params != null) && (params.length > 2) &&
				(params[1] instanceof java.lang.String) &&
				(!(params[1].toString().equals("readcdl_cmd"))) )
			{
				logger.entering( m_className, newUrl, params );
			}

			// Parsing the URL both yields the query string for getPostURL and fails on a malformed
			// URL; that failure reaches the catch below.
			URL newURLwithQuery = new URL(newUrl);
			String urlStringPlusQuery = newURLwithQuery.getQuery();

			BasePostURL postUrl = BasePostURL.getPostURL(newUrl, urlStringPlusQuery);
			// The tenant id stored in the header is turned into the extra request headers sent
			// with the post.
			Map <String, String> b64Hdrs = BasePostURL.getTenantIdMap (this.rpcHeader.tenantId);
			return( postUrl.postObjects(rpcName, params, 0, 0, 0, "PETOOLSRPC", version, b64Hdrs) );
		}
		catch (Throwable tt)
		{
			// Every failure, checked or not, reaches the caller as an unchecked VWException
			// carrying the underlying cause.
			throw new VWException(VWException.getRealCause(tt));
		}
		finally
		{
			if( (params != null) && (params.length > 2) &&
				(params[1] instanceof java.lang.String) &&
				(!(params[1].toString().equals("readcdl_cmd"))) )
			{
				logger.exiting( m_className, newUrl, params );
			}
		}
    }

    public static void main(String[] args) 
    {
		try
		{
			// Manual smoke test: a ping and then a test call. Passing null headers is fine because
			// invokeRPC supplies its own.
			String serverToolsURL = "http://peserver.example:8080/peengine/api/petoolsapi";
			PEToolsRPCClientHTTP cl = PEToolsRPCClientHTTP.getInstance(serverToolsURL, "testuser", "<password>", false, null);

			System.out.println (cl.jpe_tools_ping(null, "HI from PEToolsRPCClientHTTP!"));
			System.out.println ("calling jpe_tools_test!");
			cl.jpe_tools_test(null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }

	public String jpe_tools_ping( RPCHeader header, String s_string ) 
	{
		// Slot 0 is a null placeholder that invokeRPC replaces with the header, so each argument
		// sits at its index in the server-side signature plus one.
		return ((String) invokeRPC("jpe_tools_ping", new Object[] { null, s_string }));
	}

	public void jpe_tools_test( RPCHeader header )
	{
		invokeRPC("jpe_tools_test", new Object[] { null });
	}

	public Object[] jpe_tools_vwmsg_process( RPCHeader header, String connPointName, long nStartTime, long nEndTime, int nMaxBlock,
			boolean fDeleteMsg, boolean fVerbose, String pFormat, String pWhereClause, int options )
	{
		// Primitive arguments are autoboxed into the Object array.
		return ((Object[]) invokeRPC("jpe_tools_vwmsg_process", new Object[]{null, connPointName, nStartTime,
			nEndTime, nMaxBlock, fDeleteMsg, fVerbose, pFormat, pWhereClause, options}));
	}

	public Object[] jpe_tools_sendCommand( RPCHeader header, String RPC_name, Object[] cmdInput, Object identifier )
	{
		return ((Object[]) invokeRPC("jpe_tools_sendCommand", new Object[]{null, RPC_name, cmdInput, identifier}));

    }

	public AsyncRPCRecord jpe_tools_asyncCommand( RPCHeader header, AsyncRPCParameterBase params, Object identifier ) throws Exception
	{
		return ((AsyncRPCRecord) invokeRPC("jpe_tools_asyncCommand", new Object[]{null, params, identifier}));
	}

	public Object[] jpe_tools_asyncGetStatus( RPCHeader header, String RPC_name, Object[] cmdInput, Object identifier ) throws Exception
	{
		return ((Object[]) invokeRPC("jpe_tools_asyncGetStatus", new Object[]{null, RPC_name, cmdInput, identifier}));
	}


	public void jpe_tools_asyncAbort( RPCHeader header, String RPC_name, Object[] cmdInput, Object identifier ) throws Exception
	{
		invokeRPC("jpe_tools_asyncAbort", new Object[]{null, RPC_name, cmdInput, identifier});
	}

	public Object jpe_tools_getBlob( RPCHeader header, String cpName ) throws Exception
	{
		return( invokeRPC( "jpe_tools_getBlob", new Object[]{ null, cpName } ) );
	}

	public void jpe_tools_setBlob( RPCHeader header, String cpName, Object obj ) throws Exception
	{
		invokeRPC( "jpe_tools_setBlob", new Object[]{ null, cpName, obj } );
	}
}
