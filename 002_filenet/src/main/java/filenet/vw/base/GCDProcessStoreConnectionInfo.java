package filenet.vw.base;

import java.io.Serializable;

/**
 * How a connection point of the global configuration reaches its process store (its database
 * connection), as the process server reports it: the connection point, the isolated region it
 * leads to and the object store whose database keeps that region.
 */
public class GCDProcessStoreConnectionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String connectionPointName;
	private final String description;
	private final int isolatedRegion;
	/**
	 * Named as the process server reports it; not checked here.
	 */
	private final String objectStoreName;

	public GCDProcessStoreConnectionInfo(String connectionPointName, String description, int isolatedRegion, String objectStoreName)
	{
		this.connectionPointName = connectionPointName;
		this.description = description;
		this.isolatedRegion = isolatedRegion;
		this.objectStoreName = objectStoreName;
	}

	public String getConnectionPointName()
	{
		return connectionPointName;
	}

	public String getDescription()
	{
		return description;
	}

	public int getIsolatedRegion()
	{
		return isolatedRegion;
	}

	/** The object store whose database keeps the region (the process store). */
	public String getObjectStoreName()
	{
		return objectStoreName;
	}

	@Override
	public String toString()
	{
		// For example "CP1 (region 1 in OS1)".
		return connectionPointName + " (region " + isolatedRegion + " in " + objectStoreName + ")";
	}
}
