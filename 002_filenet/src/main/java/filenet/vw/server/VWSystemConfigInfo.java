package filenet.vw.server;

import java.io.Serializable;

/**
 * The system configuration of an isolated region as it travels between client and server: read
 * with <code>getSystemConfigInfo</code>, committed with <code>transfer</code>. It carries the
 * product it was read for, the time stamp of the server workspace it was read from (0 when built
 * by the client) and the configuration itself as one XML document: a root element holding, among
 * others, one <code>Queue</code>, <code>Roster</code> or <code>EventLog</code> element per queue,
 * roster or event log, each naming it in its <code>Name</code> attribute.
 */
public class VWSystemConfigInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int productId;
	/**
	 * 0 when the client built this info, otherwise the stamp of the workspace it was read from.
	 */
	private final long wsTimeStamp;
	private final String configXML;

	/**
	 * All values are kept as given. The XML is neither parsed nor checked here.
	 */
	public VWSystemConfigInfo(int productId, long wsTimeStamp, String configXML)
	{
		this.productId = productId;
		this.wsTimeStamp = wsTimeStamp;
		this.configXML = configXML;
	}

	public int getProductId()
	{
		return productId;
	}

	public long getWsTimeStamp()
	{
		return wsTimeStamp;
	}

	public String getConfigXML()
	{
		return configXML;
	}
}
