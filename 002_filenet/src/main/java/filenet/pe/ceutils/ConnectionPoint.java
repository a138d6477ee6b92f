package filenet.pe.ceutils;

import java.io.Serializable;

/**
 * A connection point: the name under which clients reach an isolated region of a process server,
 * the CE URI it was resolved through and the address (DNS name or URL) of the process server. A
 * connection point without a name stands for the CE alone (no process server).
 */
public class ConnectionPoint implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The fields are public and mutable; ConnectionPoints sets the region number after
	 * construction.
	 */
	public String Name;
	public String CEURI;
	public String DNSName;
	public String site;
	public String tenantId;
	/** -1 until the server has told the number. */
	public int IsolatedRegionNumber = -1;

	public ConnectionPoint(String name, String ceuri, String dnsName, String tenantId)
	{
		this.Name = name;
		this.CEURI = ceuri;
		this.DNSName = dnsName;
		this.tenantId = tenantId;
	}

	public boolean isCEOnly()
	{
		// A null name is the only mark of a CE-only point.
		return Name == null;
	}

	@Override
	public String toString()
	{
		return Name + "@" + CEURI;
	}
}
