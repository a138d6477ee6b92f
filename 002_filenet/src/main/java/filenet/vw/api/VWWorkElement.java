package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

/**
 * One row a query returned: the fields of a work item (or roster, log or queue record) as the
 * server sent them, the id of the work object, and the query it came from.
 */
public class VWWorkElement
{
	private VWField[] m_fields;
	private VWWorkObjectID m_workObjectId;
	private Object m_source;

	VWWorkElement(VWField[] fields, VWWorkObjectID workObjectId, Object source)
	{
		// Null becomes an empty array, so the lookups below need no null checks.
		m_fields = (fields == null) ? new VWField[0] : fields;
		m_workObjectId = workObjectId;
		m_source = source;
	}

	VWField[] getFields()
	{
		// The internal array itself; changes to it reach this element.
		return m_fields;
	}

	/**
	 * The field of that name, or null.
	 */
	VWField getField(String name)
	{
		for (VWField field : m_fields)
		{
			// The first field with that name wins; names are compared case-sensitively.
			if (field.getName().equals(name))
				return field;
		}
		return null;
	}

	public String[] getFieldNames()
	{
		String[] names = new String[m_fields.length];
		for (int i = 0; i < names.length; i++)
			names[i] = m_fields[i].getName();
		return names;
	}

	/**
	 * The value of the named field, or null when the element has no such field.
	 */
	public Object getFieldValue(String name)
	{
		VWField field = getField(name);
		// Null both for a missing field and for a field whose value is null.
		return (field == null) ? null : field.getValue();
	}

	public VWWorkObjectID getWorkObjectID()
	{
		return m_workObjectId;
	}

	/**
	 * The query (or other source) the element came from, or null.
	 */
	public Object getSource()
	{
		return m_source;
	}
}
