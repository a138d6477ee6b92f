package filenet.vw.api;

import java.io.Serializable;

/**
 * A parameter of a step element at run time: its definition (name, direction, data type, array)
 * and its current value.
 */
public class VWParameter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String m_description;
	private int m_mode;
	private int m_fieldType;
	private boolean m_isArray;
	private Object m_value;

	VWParameter(String name, String description, int mode, int fieldType, boolean isArray, Object value)
	{
		// Nothing is checked here; every value is kept as given.
		m_name = name;
		m_description = description;
		m_mode = mode;
		m_fieldType = fieldType;
		m_isArray = isArray;
		m_value = value;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDescription()
	{
		return m_description;
	}

	/**
	 * The direction of the parameter (VWModeType).
	 */
	public int getMode()
	{
		return m_mode;
	}

	public int getFieldType()
	{
		return m_fieldType;
	}

	public boolean isArray()
	{
		return m_isArray;
	}

	public Object getValue()
	{
		return m_value;
	}

	void setValue(Object value)
	{
		// Only this package changes the value; name, mode, type and array flag stay as created.
		m_value = value;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
