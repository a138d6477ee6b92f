/*
 * Extends the base RPC header with a connection point, timestamps, a region, a user id and
 * locality and transaction flags. The full constructor passes the fixed version 20994 to the base
 * class. constructHeader builds a header with no connection point, zero region and user id, and
 * the current time as its RPC timestamp. checkMyClientVersion compares the header's version and
 * build against the same 20994.
 */
package filenet.vw.server.rpc;

import java.util.Locale;

public final class RPCHeader extends BaseRPCHeader
{
	public static final long serialVersionUID = 5L;

	public String connectionPoint;
	public long wsTimeStamp;
	public long lgTimeStamp;
	public int regionId;
	public long rpcTimeStamp;
	public int userId;
	public boolean isLocal;

	public boolean participateInTx;

	/**
	 * The no-argument form leaves all other fields at their defaults, with both flags false.
	 */
	public RPCHeader(){
		this.isLocal = false;
		this.participateInTx = false;
		
	}
		
	public RPCHeader(String _guid, Locale _clientLocale, String _connectionPoint, String _userName, String _realm, long _lgTimeStamp, int _regionId,
			long _rpcTimeStamp, int userId, boolean isLocal, String tenantId) {
		super(20994, _guid, _clientLocale, _userName, _realm);
		this.isLocal = false;
		this.participateInTx = false;
		connectionPoint = _connectionPoint;
		lgTimeStamp = _lgTimeStamp;
		regionId = _regionId;
		rpcTimeStamp = _rpcTimeStamp;
		this.userId = userId;
		this.isLocal = isLocal;
		this.tenantId = tenantId;
	}
	
	/**
	 * A header for a client that is not bound to a connection point, carrying the given
	 * credentials as its token.
	 */
	public static RPCHeader constructHeader(String guid, String userName, String pw, boolean encrypted, Locale clientLocale, String tenantId) {
		RPCHeader h = new RPCHeader(guid, clientLocale, null, userName, null, 0L, 0, System.currentTimeMillis(), 0, false, tenantId);
		// The token is set only when both a user name and a password are given; otherwise the
		// header carries none.
		if (userName != null && pw != null)
			h.setToken(userName, pw, encrypted);
		return h;
	}

	public String getRPCVersionInfo() {
		// Appends the connection point after ":::"; a null connection point shows as "null".
		return super.getRPCVersionInfo() + ":::" + connectionPoint;
	}

	public void  checkMyClientVersion() {
		BaseRPCHeader.CheckClientVersion(version, buildVersion, 20994, null);
	}
}
