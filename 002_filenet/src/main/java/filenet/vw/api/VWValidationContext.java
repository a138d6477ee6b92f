package filenet.vw.api;

import java.util.Vector;

/**
 * What a validation run collects into: the errors found so far, added to the vector the caller
 * gave.
 */
public class VWValidationContext
{
	private Object m_session;
	private Vector m_errors;

	/**
	 * @param session the session the run may ask the server through, or null
	 * @param errors the vector errors are added to; a new one when null
	 */
	public VWValidationContext(Object session, Vector errors)
	{
		m_session = session;
		// The caller's vector is shared, not copied: errors added here show up in it at once.
		m_errors = (errors == null) ? new Vector() : errors;
	}

	public Object getSession()
	{
		return m_session;
	}

	@SuppressWarnings("unchecked")
	public void addValidationError(VWValidationError error)
	{
		m_errors.addElement(error);
	}

	public VWValidationError[] getValidationErrors()
	{
		// The vector must hold only VWValidationError objects, or toArray throws
		// ArrayStoreException.
		return (VWValidationError[])m_errors.toArray(new VWValidationError[0]);
	}
}
