package filenet.vw.toolkit.utils.mapui;

/**
 * What the step UIs of a map share: the settings of the map they are shown on.
 */
public class VWMapNodeUIToolkit
{
	private VWMapAttribs m_mapAttribs;

	public VWMapNodeUIToolkit(VWMapAttribs mapAttribs)
	{
		// Kept as given; a null settings object is returned as null.
		m_mapAttribs = mapAttribs;
	}

	public VWMapAttribs getMapAttribs()
	{
		return m_mapAttribs;
	}
}
