package filenet.vw.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A step of a workflow map that a participant or a component works on, with the parameters it
 * passes, and the deadline of the work on it and the reminder sent before the deadline (each an
 * expression giving a number of minutes, or null when the step has none).
 */
public class VWStepDefinition extends VWMapNodeDefinition
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by name and kept in creation order, so getParameterDefinitions lists parameters as
	 * they were created.
	 */
	private Map<String, VWParameterDefinition> m_parameters = new LinkedHashMap<String, VWParameterDefinition>();
	/**
	 * Both hold expressions, not values; null means the step has none.
	 */
	private String m_deadline;
	private String m_reminder;

	VWStepDefinition(VWMapDefinition map, int stepId, String name)
	{
		super(map, stepId, name);
	}

	/**
	 * @param value the expression that gives the parameter's value
	 */
	public VWParameterDefinition createParameter(String name, int mode, String value, int dataType, boolean isArray)
	{
		// Names are unique within a step: a second parameter of the same name throws rather than
		// replacing the first.
		if (m_parameters.containsKey(name))
			throw new VWException("vw.api.VWStepDefinitionParameterExists", "Step {0} already has a parameter {1}.", new Object[]{getName(), name});
		VWParameterDefinition parameter = new VWParameterDefinition(name, mode, value, dataType, isArray);
		m_parameters.put(name, parameter);
		return parameter;
	}

	public void deleteParameter(String name)
	{
		// Deleting a name the step does not have throws.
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
		// Each call returns a new array; changing it leaves the step's parameters as they are.
		return m_parameters.values().toArray(new VWParameterDefinition[0]);
	}

	/**
	 * The expression giving the minutes the work may stay at the step, or null.
	 */
	public String getDeadline()
	{
		return m_deadline;
	}

	public void setDeadline(String deadline)
	{
		m_deadline = deadline;
	}

	/**
	 * The expression giving the minutes before the deadline a reminder is sent, or null.
	 */
	public String getReminder()
	{
		return m_reminder;
	}

	public void setReminder(String reminder)
	{
		m_reminder = reminder;
	}
}
