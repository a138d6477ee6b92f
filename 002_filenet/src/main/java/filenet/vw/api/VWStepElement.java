package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A step of a work item as the participant working on it sees it: the step's system fields
 * (F_StepName, F_Subject, F_Comment, F_Response, ...) and its parameters, which are the fields the
 * step passes in and out. The getters read the system fields; the setters change the fields and
 * mark them modified, so that only changes go back to the server.
 */
public class VWStepElement extends VWWorkElement
{
	/** getParameters option: the parameters of the workflow's own fields. */
	public static final int FIELD_USER_DEFINED = 1;
	/** getParameters option: the system fields the step exposes as parameters. */
	public static final int FIELD_SYSTEM_DEFINED = 2;

	public VWStepElement(VWField[] fields, VWWorkObjectID workObjectId, Object source)
	{
		super(fields, workObjectId, source);
	}

	private String getString(String name)
	{
		Object value = getFieldValue(name);
		// Any value is turned into its text, and a null value gives null.
		return (value == null) ? null : value.toString();
	}

	private Date getDate(String name)
	{
		Object value = getFieldValue(name);
		// A value that is not a Date, including null, gives null rather than an error.
		return (value instanceof Date) ? (Date)value : null;
	}

	private boolean getBoolean(String name)
	{
		// Only Boolean.TRUE counts as true; null or any other value reads as false.
		return Boolean.TRUE.equals(getFieldValue(name));
	}

	private void setField(String name, Object value)
	{
		VWField field = getField(name);
		// An unknown field throws rather than being added.
		if (field == null)
			throw new VWException("vw.api.VWStepElementNoField", "The step has no field {0}.", new Object[]{name});
		// true marks the field modified, so its change goes back to the server.
		field.setValue(value, true);
	}

	public String getStepName()
	{
		return getString("F_StepName");
	}

	public String getStepDescription()
	{
		return getString("F_StepDescription");
	}

	public String getSubject()
	{
		return getString("F_Subject");
	}

	public String getComment()
	{
		return getString("F_Comment");
	}

	public void setComment(String comment)
	{
		setField("F_Comment", comment);
	}

	public String getTag()
	{
		return getString("F_Tag");
	}

	public String getOperationName()
	{
		return getString("F_Operation");
	}

	public String getQueueName()
	{
		return getString("F_QueueName");
	}

	public String getCurrentQueueName()
	{
		return getString("F_CurrentQueueName");
	}

	public String getRosterName()
	{
		return getString("F_RosterName");
	}

	public String getWorkClassName()
	{
		return getString("F_Class");
	}

	public String getWorkObjectName()
	{
		return getString("F_WorkObjectName");
	}

	public String getWorkObjectNumber()
	{
		return getString("F_WobNum");
	}

	public String getWorkflowName()
	{
		return getString("F_WorkflowName");
	}

	public String getWorkflowNumber()
	{
		return getString("F_WorkFlowNumber");
	}

	public String getParticipantName()
	{
		return getString("F_ParticipantName");
	}

	public VWParticipant getOriginatorPx()
	{
		String originator = getString("F_Originator");
		// The participant is built from the name alone.
		return (originator == null) ? null : new VWParticipant(originator);
	}

	public Date getDateReceived()
	{
		return getDate("F_EnqueueTime");
	}

	public Date getLaunchDate()
	{
		return getDate("F_LaunchDate");
	}

	public Date getDeadline()
	{
		return getDate("F_Deadline");
	}

	/**
	 * 0 when the step is in time; otherwise how far it is overdue, as the server counts it.
	 */
	public int getOverdue()
	{
		Object value = getFieldValue("F_Overdue");
		// A value that is not a Number, including null, reads as 0, in time.
		return (value instanceof Number) ? ((Number)value).intValue() : 0;
	}

	public String getExceptionDescription()
	{
		return getString("F_ExceptionDescription");
	}

	public String getExceptionMap()
	{
		return getString("F_ExceptionMap");
	}

	public boolean getCanReassign()
	{
		return getBoolean("F_CanReassign");
	}

	public boolean getCanReturnToSource()
	{
		return getBoolean("F_CanReturnToSource");
	}

	public boolean getCanViewHistory()
	{
		return getBoolean("F_CanViewHistory");
	}

	public boolean getCanViewStatus()
	{
		return getBoolean("F_CanViewStatus");
	}

	/**
	 * The responses the participant may choose from, or null when the step offers none.
	 */
	public String[] getStepResponses()
	{
		Object value = getFieldValue("F_Responses");
		// Returns a copy, so changing it cannot change the step's responses.
		return (value instanceof String[]) ? ((String[])value).clone() : null;
	}

	public String getSelectedResponse()
	{
		return getString("F_Response");
	}

	/**
	 * The response must be one of the step's responses.
	 */
	public void setSelectedResponse(String response)
	{
		String[] responses = getStepResponses();
		boolean known = false;
		// Responses are compared exactly, with case counting.
		for (int i = 0; responses != null && i < responses.length; i++)
			known |= responses[i].equals(response);
		// Null is always accepted and clears the response. Any other response must be in the list,
		// so when the step offers none, every non-null response throws.
		if (response != null && !known)
			throw new VWException("vw.api.VWStepElementBadResponse", "{0} is not a response of step {1}.", new Object[]{response, getStepName()});
		setField("F_Response", response);
	}

	public boolean hasParameterName(String name)
	{
		return getField(name) != null;
	}

	/**
	 * The parameters of the step whose type is in the type mask (the sum of the field types
	 * wanted), of the workflow's own fields (FIELD_USER_DEFINED), of system fields
	 * (FIELD_SYSTEM_DEFINED) or both.
	 */
	public VWParameter[] getParameters(int typeMask, int fieldOption)
	{
		List<VWParameter> parameters = new ArrayList<VWParameter>();
		for (VWField field : getFields())
		{
			// System fields are told apart from the workflow's own fields only by the name prefix.
			boolean isSystem = field.getName().startsWith(VWExposedFieldDefinition.SYSTEM_FIELD_PREFIX);
			int option = isSystem ? FIELD_SYSTEM_DEFINED : FIELD_USER_DEFINED;
			// Both tests must pass: a type bit shared with the mask, and the field's kind in the
			// option. Option 3 takes both kinds, and a mask of 0 takes no field at all.
			if ((field.getType() & typeMask) != 0 && (fieldOption & option) != 0)
				parameters.add(new VWParameter(field.getName(), null, field.getMode(), field.getType(), field.isArray(), field.getValue()));
		}
		return parameters.toArray(new VWParameter[0]);
	}

	/**
	 * Sets a parameter; with compareValue, a value equal to the current one leaves the field
	 * unmodified.
	 */
	public void setParameterValue(String name, Object value, boolean compareValue)
	{
		VWField field = getField(name);
		if (field == null)
			throw new VWException("vw.api.VWStepElementNoParameter", "The step has no parameter {0}.", new Object[]{name});
		// An equal value returns here, so the field is not marked modified and is not sent back to
		// the server.
		if (compareValue && (value == null ? field.getValue() == null : value.equals(field.getValue())))
			return;
		field.setValue(value, true);
	}

	/**
	 * Appends the step as a StepElement element with one Field element per field.
	 */
	public void toXML(StringBuffer buffer)
	{
		buffer.append("<StepElement>");
		for (VWField field : getFields())
		{
			Object value = field.getValue();
			// The name and value are escaped by VWXMLHandler, and the type is written as its
			// number.
			buffer.append("<Field Name=\"").append(VWXMLHandler.toXMLString(field.getName()))
				.append("\" Type=\"").append(field.getType()).append("\">")
				.append(VWXMLHandler.toXMLString((value == null) ? null : value.toString()))
				.append("</Field>");
		}
		buffer.append("</StepElement>");
	}
}
