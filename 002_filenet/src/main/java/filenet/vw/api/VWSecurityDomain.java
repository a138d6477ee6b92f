package filenet.vw.api;

import java.io.Serializable;

/**
 * A security domain (directory realm) in which participants are searched.
 */
public class VWSecurityDomain implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_domainName;

	public VWSecurityDomain(String domainName)
	{
		m_domainName = domainName;
	}

	public String getDomainName()
	{
		return m_domainName;
	}

	@Override
	public String toString()
	{
		// Printing a domain shows just its name, which is null when it was built with none.
		return m_domainName;
	}
}
