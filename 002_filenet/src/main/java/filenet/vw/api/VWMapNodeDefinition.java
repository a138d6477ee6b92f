/*
 * Keeps the state shared by every map node kind: an id, name and map fixed at construction, an
 * editable description and documentation, and a name-keyed attribute table. Each attribute is
 * stored as a two-slot array, an Integer field type followed by a String array of fields.
 * setAttribute validates and copies the fields in, and getAttributeFields copies them out, so
 * callers never hold the stored field arrays.
 */
package filenet.vw.api;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The part every kind of map node has: name, id, description and documentation, its attributes
 * (name, field type and the fields that give their values) and its map.
 */
abstract class VWMapNodeDefinition implements VWMapNode, Serializable
{
	private static final long serialVersionUID = 1L;

	private VWMapDefinition m_map;
	private int m_stepId;
	private String m_name;
	private String m_description;
	private String m_documentation;
	/**
	 * LinkedHashMap keeps attributes in insertion order for getAttributeNames, and setting an
	 * existing name again keeps its original position.
	 */
	private Map<String, Object[]> m_attributes = new LinkedHashMap<String, Object[]>();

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
	public String[] getAttributeNames()
	{
		return m_attributes.keySet().toArray(new String[0]);
	}

	@Override
	public int getAttributeType(String name)
	{
		Object[] attribute = m_attributes.get(name);
		// 0 stands for a missing attribute, because setAttribute only stores types that
		// VWFieldType.isValid accepts.
		return (attribute == null) ? 0 : ((Integer)attribute[0]).intValue();
	}

	@Override
	public String[] getAttributeFields(String name)
	{
		Object[] attribute = m_attributes.get(name);
		return (attribute == null) ? null : ((String[])attribute[1]).clone();
	}

	@Override
	public void setAttribute(String name, int type, String[] fields)
	{
		if (name == null || name.trim().length() == 0)
			throw new VWException("vw.api.VWMapNodeAttributeNoName", "The attribute has no name.");
		if (!VWFieldType.isValid(type))
			throw new VWException("vw.api.VWMapNodeAttributeBadType", "The attribute {0} has no valid field type.", name);
		// A null fields array is stored as an empty one, so getAttributeFields returns null only
		// for a missing attribute.
		m_attributes.put(name, new Object[]{Integer.valueOf(type), (fields == null) ? new String[0] : fields.clone()});
	}

	@Override
	public void deleteAttribute(String name)
	{
		m_attributes.remove(name);
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
