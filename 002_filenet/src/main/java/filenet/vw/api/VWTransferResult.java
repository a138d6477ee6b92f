package filenet.vw.api;

import java.io.Serializable;

/**
 * The result of transferring a workflow or a configuration to the process server: the errors the
 * server found, if any, and for a workflow the version it was given.
 */
public class VWTransferResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String[] m_errors;
	private String m_version;

	/**
	 * A transfer without errors succeeded.
	 */
	public VWTransferResult(String version, String[] errors)
	{
		m_version = version;
		// Copied, so a caller changing its array later cannot change this result; null becomes
		// empty, which success() reads as no errors.
		m_errors = (errors == null) ? new String[0] : errors.clone();
	}

	public boolean success()
	{
		return m_errors.length == 0;
	}

	public String[] getErrors()
	{
		// A copy, so callers cannot alter the stored errors.
		return m_errors.clone();
	}

	/**
	 * The version the server gave the transferred workflow, or null.
	 */
	public String getVersion()
	{
		return m_version;
	}
}
