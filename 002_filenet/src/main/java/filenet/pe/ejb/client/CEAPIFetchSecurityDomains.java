package filenet.pe.ejb.client;

import filenet.vw.api.VWSecurityDomain;

import java.security.PrivilegedExceptionAction;

/**
 * The security domains of the CE: the one domain the CE authenticates its users in.
 */
public class CEAPIFetchSecurityDomains extends CEAPIAction implements PrivilegedExceptionAction<VWSecurityDomain[]>
{
	public CEAPIFetchSecurityDomains(String ceuri)
	{
		super(ceuri, null);
	}

	@Override
	public VWSecurityDomain[] run()
	{
		// Always exactly one entry, named after the CE domain.
		return new VWSecurityDomain[] { new VWSecurityDomain(domain().get_Name()) };
	}
}
