package filenet.vw.toolkit.admin;

import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.utils.VWSessionInfo;

/**
 * The node of an isolated region in the configuration tree: it holds the region's system
 * configuration, which the nodes below it edit.
 */
public class VWConfigRegionNode extends VWConfigBaseNode
{
	private String					m_serviceName = null;
	private int						m_regionID = 0;
	private VWSystemConfiguration	m_systemConfiguration = null;

	/**
	 * @param serviceName the connection point (service) the region is reached through.
	 * @param regionID the number of the isolated region.
	 */
	public VWConfigRegionNode(VWSessionInfo sessionInfo, String serviceName, int regionID, VWSystemConfiguration systemConfiguration)
	{
		// Shown as "service:region", e.g. "CP1:1"; with a null description the export writes no
		// Description attribute.
		super(sessionInfo, serviceName + ":" + regionID, null, TYPE_REGION);
		m_serviceName = serviceName;
		m_regionID = regionID;
		m_systemConfiguration = systemConfiguration;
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
