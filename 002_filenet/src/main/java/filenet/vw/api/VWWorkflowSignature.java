package filenet.vw.api;

import java.io.Serializable;

/**
 * The signature of a transferred workflow: the parameters it takes and returns. Expressions are
 * compiled against it, so it answers a field's name, type and array flag.
 */
public class VWWorkflowSignature implements Serializable
{
	private static final long serialVersionUID = 1L;

	private VWFieldDefinition[] m_fields = new VWFieldDefinition[0];

	public VWWorkflowSignature()
	{
	}

	public VWWorkflowSignature(VWFieldDefinition[] fields)
	{
		// A null array leaves the signature with no fields. A given array is copied, so later
		// changes to the caller's array do not reach the signature.
		if (fields != null)
			m_fields = fields.clone();
	}

	public VWFieldDefinition[] getFields()
	{
		// A copy, so a caller cannot add, drop or reorder the fields the signature holds.
		return m_fields.clone();
	}

	/**
	 * The field of that name (names are case sensitive), or null.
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
