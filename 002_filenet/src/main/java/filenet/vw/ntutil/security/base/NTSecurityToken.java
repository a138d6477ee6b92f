package filenet.vw.ntutil.security.base;

import java.io.Serializable;

/**
 * The Windows identity of a thread or security context, as the native library reports it.
 */
public class NTSecurityToken implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_domain;
	private String m_user;

	public NTSecurityToken(String domain, String user)
	{
		m_domain = domain;
		m_user = user;
	}

	/**
	 * DOMAIN\\user, or the user alone when there is no domain.
	 */
	public String toString()
	{
		return (m_domain == null || m_domain.length() == 0) ? m_user : m_domain + "\\" + m_user;
	}
}
