package filenet.vw.ntutil.security.base;

import java.io.Serializable;

/**
 * An SSPI handle (credentials or security context): the two words of the native handle, filled
 * in by the native library.
 */
public class SSPISecHandle implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both words stay 0 until the native library fills them. toString shows the upper word first.
	 */
	private long m_lower = 0;
	private long m_upper = 0;

	public String toString()
	{
		return "SSPISecHandle[" + Long.toHexString(m_upper) + ":" + Long.toHexString(m_lower) + "]";
	}
}
