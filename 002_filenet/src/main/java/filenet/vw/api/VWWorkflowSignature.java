package filenet.vw.api;

import java.io.Serializable;

/**
 * The signature of a workflow: its name and the data fields (name, type, array) that expressions
 * of the workflow can use.
 */
public class VWWorkflowSignature implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private VWFieldDefinition[] m_fields;

	public VWWorkflowSignature(String name, VWFieldDefinition[] fields)
	{
		m_name = name;
		m_fields = (fields == null) ? new VWFieldDefinition[0] : fields.clone();
	}

	public String getName()
	{
		return m_name;
	}

	public VWFieldDefinition[] getFields()
	{
		return m_fields.clone();
	}

	/**
	 * The field of that name, or null.
	 */
	public VWFieldDefinition getField(String name)
	{
		for (VWFieldDefinition field : m_fields)
		{
			if (field.getName().equals(name))
				return field;
		}
		return null;
	}
}
