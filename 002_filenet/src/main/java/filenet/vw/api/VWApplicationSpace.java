package filenet.vw.api;

import java.io.Serializable;

/**
 * An application space as the process server returns it to the runtime clients: its description
 * and the names of its roles.
 */
public class VWApplicationSpace implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;
	private final String[] roleNames;

	public VWApplicationSpace(String name, String description, String[] roleNames)
	{
		this.name = name;
		this.description = description;
		// The array is stored and returned as given, so a later change to it by any holder shows
		// through.
		this.roleNames = roleNames;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String[] getRoleNames()
	{
		return roleNames;
	}
}
