package filenet.vw.server.rpc;

import java.util.Locale;

/**
 * RPC header of the SOAP session: the base header plus the connection point it talks to and
 * whether the call takes part in the caller's transaction.
 */
public final class AppletRPCHeader extends BaseRPCHeader
{
	private static final long serialVersionUID = 1L;

	public String connectionPoint;
	public boolean participateInTx = false;

	public AppletRPCHeader(String guid, Locale clientLocale, String connectionPoint, Object userName, Object realm, String tenantId)
	{
		// userName and realm must be Strings or null, otherwise the cast throws
		// ClassCastException.
		super(20994, guid, clientLocale, (String) userName, (String) realm);
		this.connectionPoint = connectionPoint;
		// tenantId is not declared here, so it is the field inherited from BaseRPCHeader.
		this.tenantId = tenantId;
	}
}
