package filenet.vw.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A role of an application space: the participants that are its members, the work baskets it
 * gives them, and the page they start on.
 */
public class VWRoleDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String m_authoredName;
	private String m_description;
	private String m_homePageURL;
	private VWSecurityList m_participants = new VWSecurityList();
	private List<VWWorkBasketDefinition> m_workBaskets = new ArrayList<VWWorkBasketDefinition>();
	private VWAttributeInfo m_attributes = new VWAttributeInfo();

	VWRoleDefinition(String name)
	{
		m_name = name;
		// Both names start equal, and setName keeps them equal. No code in this class sets the
		// authored name apart.
		m_authoredName = name;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * Renaming also resets the authored name to the new name.
	 */
	void setName(String name)
	{
		m_name = name;
		m_authoredName = name;
	}

	/**
	 * The name as it was written by the author, before any translation.
	 */
	public String getAuthoredName()
	{
		return m_authoredName;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public String getHomePageURL()
	{
		return m_homePageURL;
	}

	public void setHomePageURL(String homePageURL)
	{
		m_homePageURL = homePageURL;
	}

	/**
	 * The names of the role's members, or null when it has none.
	 */
	public String[] getRoleParticipantNames()
	{
		// Null rather than an empty array comes from VWSecurityList, so callers must check for
		// null.
		return m_participants.getNames();
	}

	public VWParticipant[] getRoleParticipantsPx()
	{
		return m_participants.getParticipants();
	}

	/**
	 * Null entries are dropped, and a name given twice is kept once.
	 */
	public void setRoleParticipants(String[] names)
	{
		m_participants.setNames(names);
	}

	/**
	 * Duplicates are judged by participant name: of two participants with the same name, only the
	 * first is kept.
	 */
	public void setRoleParticipantsPx(VWParticipant[] participants)
	{
		m_participants.setParticipants(participants);
	}

	/**
	 * The work baskets of the role; an empty array when it has none.
	 */
	public VWWorkBasketDefinition[] getWorkBasketDefinitions()
	{
		return m_workBaskets.toArray(new VWWorkBasketDefinition[0]);
	}

	/**
	 * Replaces the work baskets of the role; a basket given twice is kept once.
	 */
	public void setWorkBasketDefinitions(VWWorkBasketDefinition[] workBaskets)
	{
		// The new list is built apart and swapped in at the end. A null array or null entries give
		// no baskets, and duplicates are found with VWWorkBasketDefinition.equals.
		List<VWWorkBasketDefinition> newList = new ArrayList<VWWorkBasketDefinition>();
		for (int i = 0; workBaskets != null && i < workBaskets.length; i++)
		{
			if (workBaskets[i] != null && !newList.contains(workBaskets[i]))
				newList.add(workBaskets[i]);
		}
		m_workBaskets = newList;
	}

	/**
	 * The named attribute values of the role; changes to it are kept with the role.
	 */
	public VWAttributeInfo getAttributeInfo()
	{
		// This is the role's own object, not a copy, which is why changes to it stay with the
		// role.
		return m_attributes;
	}

	@Override
	public String toString()
	{
		// Null when the role has no name.
		return m_name;
	}
}
