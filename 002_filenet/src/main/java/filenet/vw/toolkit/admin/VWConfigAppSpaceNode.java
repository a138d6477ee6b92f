/*
 * Builds the configuration-tree node of an application space: it takes the definition's name and
 * description, has type TYPE_APPSPACE, and gets one TYPE_ROLE child for each role definition, in
 * array order. The service name, region ID and system configuration are stored as given and
 * returned unchanged by the getters.
 */
package filenet.vw.toolkit.admin;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.utils.VWSessionInfo;

/**
 * The node of an application space in the configuration tree, with a node for each of its roles.
 */
public class VWConfigAppSpaceNode extends VWConfigBaseNode
{
	private VWApplicationSpaceDefinition	m_appSpaceDef = null;
	private String							m_serviceName = null;
	private int								m_regionID = 0;
	private VWSystemConfiguration			m_systemConfiguration = null;

	public VWConfigAppSpaceNode(VWSessionInfo sessionInfo, VWApplicationSpaceDefinition appSpaceDef, String serviceName,
		int regionID, VWSystemConfiguration systemConfiguration)
	{
		// appSpaceDef must not be null, since its name and description are read before any field
		// is set.
		super(sessionInfo, appSpaceDef.getName(), appSpaceDef.getDescription(), TYPE_APPSPACE);
		m_appSpaceDef = appSpaceDef;
		m_serviceName = serviceName;
		m_regionID = regionID;
		m_systemConfiguration = systemConfiguration;
		VWRoleDefinition[] roles = appSpaceDef.getRoleDefinitions();
		// A null role array leaves the node without children; each role child starts at
		// EXPORT_NOT_SELECTED.
		if (roles != null)
		{
			for (int i = 0; i < roles.length; i++)
				add(new VWConfigBaseNode(sessionInfo, roles[i].getName(), roles[i].getDescription(), TYPE_ROLE));
		}
	}

	public VWApplicationSpaceDefinition getApplicationSpaceDefinition()
	{
		return m_appSpaceDef;
	}

	public String getServiceName()
	{
		return m_serviceName;
	}

	public int getRegionID()
	{
		return m_regionID;
	}

	public VWSystemConfiguration getSystemConfiguration()
	{
		return m_systemConfiguration;
	}
}
