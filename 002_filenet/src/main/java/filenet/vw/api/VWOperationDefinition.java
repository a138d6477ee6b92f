package filenet.vw.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An operation of a component queue: a call of the component (for example a method of a Java
 * class) that a component step invokes, with its description and its parameters in call order.
 */
public class VWOperationDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String m_description;
	private List<VWParameterDefinition> m_parameters = new ArrayList<VWParameterDefinition>();

	VWOperationDefinition(String name, String description)
	{
		// Only null and "" are refused; a blank name is accepted.
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWOperationDefinitionNoName", "An operation needs a name.");
		m_name = name;
		m_description = description;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public VWParameterDefinition[] getParameterDefinitions()
	{
		return m_parameters.toArray(new VWParameterDefinition[0]);
	}

	/**
	 * Appends a parameter (mode a VWModeType, data type a VWFieldType).
	 */
	public VWParameterDefinition createParameterDefinition(String name, int mode, int dataType, boolean isArray)
	{
		// Names are compared case-sensitively. A null name passes this loop and is refused by the
		// VWParameterDefinition constructor.
		for (VWParameterDefinition parameter : m_parameters)
		{
			if (parameter.getName().equals(name))
				throw new VWException("vw.api.VWOperationDefinitionParameterExists", "Parameter {0} already exists in operation {1}.", new Object[]{name, m_name});
		}
		// The value expression starts null; the constructor checks the mode but not the data type.
		VWParameterDefinition parameter = new VWParameterDefinition(name, mode, null, dataType, isArray);
		m_parameters.add(parameter);
		return parameter;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
