package filenet.vw.api;

import java.io.Serializable;

/**
 * One problem found when a workflow definition is validated: how severe it is, what kind of
 * problem, where it is (step, item, map, step id, instruction id) and its message.
 */
public class VWValidationError implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int m_severity;
	private int m_errorType;
	private Object m_stepName;
	private String m_itemName;
	private String m_message;
	private Object m_mapName;
	private Object m_stepId;
	private Object m_instructionId;

	public VWValidationError(int severity, int errorType, Object stepName, String itemName, String message,
			Object mapName, Object stepId, Object instructionId)
	{
		m_severity = severity;
		m_errorType = errorType;
		m_stepName = stepName;
		m_itemName = itemName;
		m_message = message;
		m_mapName = mapName;
		m_stepId = stepId;
		m_instructionId = instructionId;
	}

	public int getSeverity()
	{
		return m_severity;
	}

	public int getErrorType()
	{
		return m_errorType;
	}

	public String getMessage()
	{
		return m_message;
	}

	/**
	 * E.g. "Map Workflow, step Approve (12), instruction 3, item Amount: value is not a number".
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		if (m_mapName != null)
			buffer.append("Map ").append(m_mapName);
		if (m_stepName != null)
			buffer.append(buffer.length() > 0 ? ", " : "").append("step ").append(m_stepName);
		// The step id follows the step name without a comma, as in "step Approve (12)"; without a
		// step name it follows the map, e.g. "Map Workflow (12)".
		if (m_stepId != null)
			buffer.append(" (").append(m_stepId).append(")");
		if (m_instructionId != null)
			buffer.append(buffer.length() > 0 ? ", " : "").append("instruction ").append(m_instructionId);
		// An empty item name is skipped like null.
		if (m_itemName != null && m_itemName.length() > 0)
			buffer.append(buffer.length() > 0 ? ", " : "").append("item ").append(m_itemName);
		// The colon separator is written only when some location was written; otherwise the result
		// is the bare message.
		if (buffer.length() > 0)
			buffer.append(": ");
		return buffer.append(m_message).toString();
	}
}
