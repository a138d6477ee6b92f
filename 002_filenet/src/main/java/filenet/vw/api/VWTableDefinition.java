/*
 * Holds a named table's exposed fields and its indexes, each in a map keyed by name that keeps
 * insertion order, so the arrays handed out list them in creation order. The field and index
 * methods enforce the links between the two. A field name can be exposed once, an index needs at
 * least one field and may name only exposed fields, and a field can't be removed while an index
 * uses it; each breach throws a VWException.
 */
package filenet.vw.api;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common part of the queue, roster and event log definitions: a named table of the process
 * system with its exposed fields and indexes.
 */
abstract class VWTableDefinition implements IVWTableDefinition, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String m_description;
	/**
	 * Keyed by field name; the LinkedHashMap keeps creation order, which getFields and the XML
	 * writer follow.
	 */
	private Map<String, VWExposedFieldDefinition> m_fields = new LinkedHashMap<String, VWExposedFieldDefinition>();
	private Map<String, VWIndexDefinition> m_indexes = new LinkedHashMap<String, VWIndexDefinition>();

	VWTableDefinition(String name)
	{
		// A null or empty name throws, so every table has a name for its messages and for
		// toString.
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWTableDefinitionNoName", "A table definition needs a name.");
		m_name = name;
	}

	@Override
	public String getName()
	{
		return m_name;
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

	/**
	 * A field name can be exposed only once.
	 */
	@Override
	public VWExposedFieldDefinition createFieldDefinition(String name, int data_type, int max_length) throws VWException
	{
		return addField(new VWExposedFieldDefinition(name, data_type, max_length));
	}

	VWExposedFieldDefinition addField(VWExposedFieldDefinition field)
	{
		// Both createFieldDefinition and the XML reader go through here, so the duplicate check
		// holds either way; a duplicate leaves the existing field in place.
		if (m_fields.containsKey(field.getName()))
			throw new VWException("vw.api.VWTableDefinitionFieldExists", "Field {0} is already exposed by {1}.", new Object[]{field.getName(), m_name});
		m_fields.put(field.getName(), field);
		return field;
	}

	/**
	 * A field used by an index can't be removed before the index.
	 */
	@Override
	public void deleteFieldDefinition(String name) throws VWException
	{
		if (!m_fields.containsKey(name))
			throw new VWException("vw.api.VWTableDefinitionNoField", "Field {0} is not exposed by {1}.", new Object[]{name, m_name});
		// Every index is scanned, e.g. deleting Amount while index ByAmount lists it throws and
		// leaves the field exposed.
		for (VWIndexDefinition index : m_indexes.values())
		{
			for (String indexField : index.getFieldNames())
			{
				if (indexField.equals(name))
					throw new VWException("vw.api.VWTableDefinitionFieldIndexed", "Field {0} is used by index {1}.", new Object[]{name, index.getName()});
			}
		}
		m_fields.remove(name);
	}

	/**
	 * The exposed field of that name, or null.
	 */
	public VWExposedFieldDefinition getField(String name)
	{
		return m_fields.get(name);
	}

	@Override
	public VWExposedFieldDefinition[] getFields() throws VWException
	{
		return m_fields.values().toArray(new VWExposedFieldDefinition[0]);
	}

	/**
	 * Every field of the index must be exposed.
	 */
	@Override
	public VWIndexDefinition createIndexDefinition(String name, String[] fields) throws VWException
	{
		if (m_indexes.containsKey(name))
			throw new VWException("vw.api.VWTableDefinitionIndexExists", "Index {0} already exists on {1}.", new Object[]{name, m_name});
		// A null array counts as zero fields and is rejected like an empty one.
		int nFields = (fields == null) ? 0 : fields.length;
		if (nFields == 0)
			throw new VWException("vw.api.VWTableDefinitionEmptyIndex", "Index {0} has no fields.", new Object[]{name});
		// All names are checked before the index is stored, so a failing call adds nothing.
		for (int i = 0; i < nFields; i++)
		{
			if (!m_fields.containsKey(fields[i]))
				throw new VWException("vw.api.VWTableDefinitionNoField", "Field {0} is not exposed by {1}.", new Object[]{fields[i], m_name});
		}
		VWIndexDefinition index = new VWIndexDefinition(name, fields);
		m_indexes.put(name, index);
		return index;
	}

	@Override
	public void deleteIndexDefinition(String name) throws VWException
	{
		// remove returns null only when no index had that name, which is the one failure case.
		if (m_indexes.remove(name) == null)
			throw new VWException("vw.api.VWTableDefinitionNoIndex", "Index {0} does not exist on {1}.", new Object[]{name, m_name});
	}

	@Override
	public VWIndexDefinition[] getIndexes() throws VWException
	{
		return m_indexes.values().toArray(new VWIndexDefinition[0]);
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
