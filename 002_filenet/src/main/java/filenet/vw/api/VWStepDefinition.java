package filenet.vw.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A step of a workflow map that a participant or a component works on, with the parameters it
 * passes.
 */
public class VWStepDefinition extends VWMapNodeDefinition
{
	private static final long serialVersionUID = 1L;

	private Map<String, VWParameterDefinition> m_parameters = new LinkedHashMap<String, VWParameterDefinition>();

	VWStepDefinition(VWMapDefinition map, int stepId, String name)
	{
		super(map, stepId, name);
	}

	/**
	 * @param value the expression that gives the parameter's value
	 */
	public VWParameterDefinition createParameter(String name, int mode, String value, int dataType, boolean isArray)
	{
		if (m_parameters.containsKey(name))
			throw new VWException("vw.api.VWStepDefinitionParameterExists", "Step {0} already has a parameter {1}.", new Object[]{getName(), name});
		VWParameterDefinition parameter = new VWParameterDefinition(name, mode, value, dataType, isArray);
		m_parameters.put(name, parameter);
		return parameter;
	}

	public void deleteParameter(String name)
	{
		if (m_parameters.remove(name) == null)
			throw new VWException("vw.api.VWStepDefinitionNoParameter", "Step {0} has no parameter {1}.", new Object[]{getName(), name});
	}

	/**
	 * The parameter of that name, or null.
	 */
	public VWParameterDefinition getParameterDefinition(String name)
	{
		return m_parameters.get(name);
	}

	public VWParameterDefinition[] getParameterDefinitions()
	{
		return m_parameters.values().toArray(new VWParameterDefinition[0]);
	}
}
