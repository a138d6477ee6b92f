package filenet.vw.api;

import java.io.Serializable;

/**
 * A parameter of a step: its name, direction (VWModeType), data type, whether it is an array, the
 * expression that gives its value, and a description.
 */
public class VWParameterDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private int m_mode;
	private String m_value;
	private int m_dataType;
	private boolean m_isArray;
	private String m_description;

	VWParameterDefinition(String name, int mode, String value, int dataType, boolean isArray)
	{
		// Name and mode are checked here and have no setters, so they stay valid. Data type and
		// array flag are taken as given and may change later.
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWParameterDefinitionNoName", "A parameter needs a name.");
		if (!VWModeType.isValid(mode))
			throw new VWException("vw.api.VWParameterDefinitionBadMode", "{0} is not a parameter mode.", new Object[]{Integer.valueOf(mode)});
		m_name = name;
		m_mode = mode;
		// The value expression may be null, as VWOperationDefinition passes it.
		m_value = value;
		m_dataType = dataType;
		m_isArray = isArray;
	}

	public String getName()
	{
		return m_name;
	}

	public int getMode()
	{
		return m_mode;
	}

	/**
	 * The expression that gives the parameter's value.
	 */
	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	public int getDataType()
	{
		return m_dataType;
	}

	public void setDataType(int dataType)
	{
		m_dataType = dataType;
	}

	public boolean getIsArray()
	{
		return m_isArray;
	}

	public void setIsArray(boolean isArray)
	{
		m_isArray = isArray;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
