/*
 * Wraps a port-type operation. Its name is also its toString text, so a list of these shows
 * operation names, and the name is null for a null operation.
 */
package filenet.ws.api;

import javax.wsdl.Operation;

/**
 * Wraps an operation of a WSDL port type.
 */
public class WSOperation
{
	private Operation m_operation = null;

	public WSOperation(Operation operation)
	{
		m_operation = operation;
	}

	public String getName()
	{
		if (m_operation != null)
			return m_operation.getName();
		return null;
	}

	public Operation getOperation()
	{
		return m_operation;
	}

	public String toString()
	{
		return getName();
	}
}
