package filenet.vw.api;

import java.io.Serializable;

/**
 * A data field of a workflow: its name, data type, whether it is an array, and the expression of
 * its initial value.
 */
public class VWFieldDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private int m_fieldType;
	private boolean m_isArray;
	private String m_value;

	/**
	 * The value is the text of an expression, not the value itself, and null is accepted.
	 */
	VWFieldDefinition(String name, int fieldType, boolean isArray, String value)
	{
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWFieldDefinitionNoName", "A field needs a name.");
		m_name = name;
		m_fieldType = fieldType;
		m_isArray = isArray;
		m_value = value;
	}

	public String getName()
	{
		return m_name;
	}

	public int getFieldType()
	{
		return m_fieldType;
	}

	public boolean isArray()
	{
		return m_isArray;
	}

	/**
	 * The expression of the field's initial value.
	 */
	public String getValue()
	{
		return m_value;
	}

	/**
	 * Sets the expression of the field's initial value.
	 */
	public void setValue(String value)
	{
		m_value = value;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
