package filenet.vw.api;

import java.io.Serializable;

/**
 * The part every kind of map node has: name, id, description and documentation, and its map.
 */
abstract class VWMapNodeDefinition implements VWMapNode, Serializable
{
	private static final long serialVersionUID = 1L;

	private VWMapDefinition m_map;
	private int m_stepId;
	private String m_name;
	private String m_description;
	private String m_documentation;

	VWMapNodeDefinition(VWMapDefinition map, int stepId, String name)
	{
		m_map = map;
		m_stepId = stepId;
		m_name = name;
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public int getStepId()
	{
		return m_stepId;
	}

	@Override
	public VWMapDefinition getMap()
	{
		return m_map;
	}

	@Override
	public String getDescription()
	{
		return m_description;
	}

	@Override
	public void setDescription(String description)
	{
		m_description = description;
	}

	@Override
	public String getDocumentation()
	{
		return m_documentation;
	}

	@Override
	public void setDocumentation(String documentation)
	{
		m_documentation = documentation;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
