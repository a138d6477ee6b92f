package filenet.vw.api;

import java.io.Serializable;

/**
 * A field exposed by a queue, roster or event log table: its name, data type and maximum length.
 * Names starting with "F_" are system fields; all others are data fields of the application.
 */
public class VWExposedFieldDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Prefix of the names of system fields. */
	public static final String SYSTEM_FIELD_PREFIX = "F_";

	private String m_name;
	private String m_authoredName;
	private int m_fieldType;
	private int m_length;

	public VWExposedFieldDefinition(String name, int fieldType, int length)
	{
		this(name, name, fieldType, length);
	}

	public VWExposedFieldDefinition(String name, String authoredName, int fieldType, int length)
	{
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWExposedFieldDefinitionNoName", "A field definition needs a name.");
		m_name = name;
		// A null authored name falls back to the name, so getAuthoredName never returns null.
		m_authoredName = (authoredName == null) ? name : authoredName;
		m_fieldType = fieldType;
		m_length = length;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The name as it was written by the author, before any translation.
	 */
	public String getAuthoredName()
	{
		return m_authoredName;
	}

	/**
	 * The data type of the field.
	 */
	public int getFieldType()
	{
		return m_fieldType;
	}

	public int getLength()
	{
		return m_length;
	}

	public boolean isSystemField()
	{
		// The prefix match is case-sensitive, so "f_x" is a data field. The name is never null, so
		// this cannot throw.
		return m_name.startsWith(SYSTEM_FIELD_PREFIX);
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
