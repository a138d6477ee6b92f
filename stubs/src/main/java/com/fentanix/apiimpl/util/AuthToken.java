/*
 * Stand-in for the content repository client's authentication token (outside code): a bearer
 * token that a container identity may carry, sent as the HTTP Authorization header.
 */
package com.fentanix.apiimpl.util;

public class AuthToken
{
	private final String httpAuthHeader;
	private final String realm;

	public AuthToken(String httpAuthHeader, String realm)
	{
		this.httpAuthHeader = httpAuthHeader;
		this.realm = realm;
	}

	public boolean usesHttpAuthHeader()
	{
		return httpAuthHeader != null && httpAuthHeader.length() > 0;
	}

	public String getHttpAuthHeader()
	{
		return httpAuthHeader;
	}

	public String getRealm()
	{
		return realm;
	}

	@Override
	public String toString()
	{
		return "AuthToken[realm=" + realm + "]";
	}
}
