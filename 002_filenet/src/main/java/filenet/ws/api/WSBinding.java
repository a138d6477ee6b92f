/*
 * Wraps a WSDL binding and builds wrappers for its operations. The operations are built once and
 * cached until releaseReferences clears all three fields.
 */
package filenet.ws.api;

import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;

/**
 * Wraps a WSDL binding and its operations.
 */
public class WSBinding
{
	private WSDefinition m_definition = null;
	private Binding m_binding = null;
	private WSBindingOperation[] m_operations = null;

	public WSBinding(WSDefinition definition, Binding binding)
	{
		m_definition = definition;
		m_binding = binding;
	}

	public Binding getBinding()
	{
		return m_binding;
	}

	/**
	 * The operations in the order the binding declares them; built once.
	 */
	public WSBindingOperation[] getBindingOperations()
	{
		// The operations are built only on the first call with a binding. If the binding has no
		// operation list, the result stays null and the next call tries again, so callers must
		// allow null. After releaseReferences, this always returns null.
		if (m_operations == null && m_binding != null)
		{
			List ops = m_binding.getBindingOperations();
			if (ops != null)
			{
				m_operations = new WSBindingOperation[ops.size()];
				for (int i = 0; i < ops.size(); i++)
					m_operations[i] = new WSBindingOperation((BindingOperation) ops.get(i));
			}
		}
		return m_operations;
	}

	public void releaseReferences()
	{
		m_definition = null;
		m_binding = null;
		m_operations = null;
	}
}
