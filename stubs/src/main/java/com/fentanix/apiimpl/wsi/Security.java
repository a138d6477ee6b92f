/*
 * Stand-in for the content repository client's web service security header (outside code): the
 * user name token of a SOAP envelope.
 */
package com.fentanix.apiimpl.wsi;

public class Security
{
	public static class UsernameTokenType
	{
		public String Username;
		public String Password;

		public UsernameTokenType(String username, String password)
		{
			Username = username;
			Password = password;
		}
	}

	public UsernameTokenType UsernameToken;

	public Security(String username, String password)
	{
		UsernameToken = new UsernameTokenType(username, password);
	}
}
