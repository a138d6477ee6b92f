package filenet.vw.api;

import java.io.Serializable;

/**
 * A role of an application space as the process server returns it to the runtime clients: its
 * description and home page, its members and the work baskets it gives.
 */
public class VWRole implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String applicationSpaceName;
	private final String description;
	private final String homePageURL;
	/**
	 * Both arrays are kept and returned as given, so a caller changing a returned array changes
	 * the role's own.
	 */
	private final VWParticipant[] participants;
	private final String[] workBasketNames;

	/**
	 * The role is built from the server's answer with no checks, so any value may be null.
	 */
	public VWRole(String name, String applicationSpaceName, String description, String homePageURL, VWParticipant[] participants, String[] workBasketNames)
	{
		this.name = name;
		this.applicationSpaceName = applicationSpaceName;
		this.description = description;
		this.homePageURL = homePageURL;
		this.participants = participants;
		this.workBasketNames = workBasketNames;
	}

	public String getName()
	{
		return name;
	}

	public String getApplicationSpaceName()
	{
		return applicationSpaceName;
	}

	public String getDescription()
	{
		return description;
	}

	public String getHomePageURL()
	{
		return homePageURL;
	}

	/** The members of the role. */
	public VWParticipant[] getParticipants()
	{
		return participants;
	}

	/** The work baskets it gives, as queue name and work basket name joined by '.'. */
	public String[] getWorkBasketNames()
	{
		return workBasketNames;
	}
}
