package filenet.vw.server;

import java.io.Serializable;

/**
 * The configuration of one queue or roster of the server's current workspace: its name and id.
 */
public class VWConfigInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final int id;

	public VWConfigInfo(String name, int id)
	{
		this.name = name;
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public int getId()
	{
		return id;
	}

	@Override
	public String toString()
	{
		// Gives, for example, "Inbox(3)". A null name shows as "null(3)".
		return name + "(" + id + ")";
	}
}
