/*
 * Keeps an application space's name, description, write-security list and its roles, which are
 * keyed by role name in the order they were created. Roles are added, removed and renamed only
 * through this class, which refuses null, empty, taken or unknown names with a VWException. A
 * role's name is kept both as its map key and inside the role itself, and renaming changes both.
 */
package filenet.vw.api;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An application space: a set of roles, and the participants that may use the space.
 */
public class VWApplicationSpaceDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String m_description;
	/**
	 * The write security is read and set either as names or as participants, both through this one
	 * list.
	 */
	private VWSecurityList m_writeSecurity = new VWSecurityList();
	/**
	 * The LinkedHashMap keeps creation order, which getRoleDefinitions returns.
	 */
	private Map<String, VWRoleDefinition> m_roles = new LinkedHashMap<String, VWRoleDefinition>();

	VWApplicationSpaceDefinition(String name)
	{
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWApplicationSpaceDefinitionNoName", "An application space needs a name.");
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	/**
	 * The names of the participants that may use the space, or null.
	 */
	public String[] getWriteSecurity()
	{
		return m_writeSecurity.getNames();
	}

	public VWParticipant[] getWriteSecurityPx()
	{
		return m_writeSecurity.getParticipants();
	}

	public void setWriteSecurity(String[] names)
	{
		m_writeSecurity.setNames(names);
	}

	public void setWriteSecurityPx(VWParticipant[] participants)
	{
		m_writeSecurity.setParticipants(participants);
	}

	public VWRoleDefinition[] getRoleDefinitions()
	{
		// A new array is built on each call, so changing the array does not change the roles.
		return m_roles.values().toArray(new VWRoleDefinition[0]);
	}

	/**
	 * The role of that name, or null.
	 */
	public VWRoleDefinition getRoleDefinition(String name)
	{
		return m_roles.get(name);
	}

	public VWRoleDefinition createRoleDefinition(String name)
	{
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWApplicationSpaceDefinitionNoRoleName", "A role needs a name.");
		// Checked first so that put never replaces an existing role.
		if (m_roles.containsKey(name))
			throw new VWException("vw.api.VWApplicationSpaceDefinitionRoleExists", "Role {0} already exists in application space {1}.", new Object[]{name, m_name});
		VWRoleDefinition role = new VWRoleDefinition(name);
		m_roles.put(name, role);
		return role;
	}

	public void deleteRoleDefinition(String name)
	{
		if (m_roles.remove(name) == null)
			throw new VWException("vw.api.VWApplicationSpaceDefinitionNoRole", "Role {0} does not exist in application space {1}.", new Object[]{name, m_name});
	}

	/**
	 * Gives a role another name; the new name must not be taken by another role.
	 */
	public void renameRoleDefinition(String name, String newName)
	{
		VWRoleDefinition role = m_roles.get(name);
		if (role == null)
			throw new VWException("vw.api.VWApplicationSpaceDefinitionNoRole", "Role {0} does not exist in application space {1}.", new Object[]{name, m_name});
		if (newName == null || newName.length() == 0)
			throw new VWException("vw.api.VWApplicationSpaceDefinitionNoRoleName", "A role needs a name.");
		// Returns before the taken-name check, which would otherwise find the role itself and
		// throw.
		if (newName.equals(name))
			return;
		if (m_roles.containsKey(newName))
			throw new VWException("vw.api.VWApplicationSpaceDefinitionRoleExists", "Role {0} already exists in application space {1}.", new Object[]{newName, m_name});
		// The map is rebuilt so the renamed role keeps its place: renaming B to X in A, B, C gives
		// A, X, C, where remove and put would give A, C, X.
		Map<String, VWRoleDefinition> roles = new LinkedHashMap<String, VWRoleDefinition>();
		for (Map.Entry<String, VWRoleDefinition> entry : m_roles.entrySet())
			roles.put(entry.getKey().equals(name) ? newName : entry.getKey(), entry.getValue());
		// Keeps the role's own name equal to its new key.
		role.setName(newName);
		m_roles = roles;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
