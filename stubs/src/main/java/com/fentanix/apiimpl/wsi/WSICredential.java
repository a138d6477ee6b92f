/*
 * Stand-in for the content repository client's web service credential (outside code): a JAAS
 * private credential that carries a user name token.
 */
package com.fentanix.apiimpl.wsi;

public class WSICredential
{
	private final Security securityToken;

	public WSICredential(String username, String password)
	{
		securityToken = new Security(username, password);
	}

	public Security getSecurityToken()
	{
		return securityToken;
	}
}
