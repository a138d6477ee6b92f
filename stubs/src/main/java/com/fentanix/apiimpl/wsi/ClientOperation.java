/*
 * Stand-in for the content repository client's web service operation (outside code): it finds
 * the WSICredential among the private credentials of the JAAS subject the caller runs as.
 */
package com.fentanix.apiimpl.wsi;

import java.security.AccessController;

import javax.security.auth.Subject;

public class ClientOperation
{
	private ClientOperation()
	{
	}

	@SuppressWarnings("removal")
	public static WSICredential getCredential()
	{
		Subject s = Subject.getSubject(AccessController.getContext());
		if (s == null)
			return null;
		for (WSICredential c : s.getPrivateCredentials(WSICredential.class))
			return c;
		return null;
	}

	public static Security getSoapEnvelopeSecurity()
	{
		WSICredential c = getCredential();
		return c == null ? null : c.getSecurityToken();
	}
}
