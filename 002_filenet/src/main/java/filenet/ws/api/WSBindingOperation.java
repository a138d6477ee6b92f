/*
 * Gives the name of a binding operation and the names of its input and output. Each getter returns
 * null when the operation, its input or its output is missing.
 */
package filenet.ws.api;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;

/**
 * Wraps an operation of a WSDL binding with the names of its input and output.
 */
public class WSBindingOperation
{
	private BindingOperation m_bindingOperation = null;

	public WSBindingOperation(BindingOperation bindingOperation)
	{
		m_bindingOperation = bindingOperation;
	}

	public String getName()
	{
		if (m_bindingOperation != null)
			return m_bindingOperation.getName();
		return null;
	}

	public String getInputName()
	{
		// The null operation is checked first, so a wrapper built with null returns null here
		// instead of failing.
		BindingInput input = m_bindingOperation != null ? m_bindingOperation.getBindingInput() : null;
		if (input != null)
			return input.getName();
		return null;
	}

	public String getOutputName()
	{
		BindingOutput output = m_bindingOperation != null ? m_bindingOperation.getBindingOutput() : null;
		if (output != null)
			return output.getName();
		return null;
	}

	/**
	 * Null when the operation has no name, which lists must tolerate.
	 */
	public String toString()
	{
		return getName();
	}
}
