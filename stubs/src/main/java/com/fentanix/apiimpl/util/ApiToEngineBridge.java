/*
 * Stand-in for the content repository server's API-to-engine bridge (outside code): the
 * process service identity, which exists only inside the server application; outside it, as
 * here, there is none (null).
 */
package com.fentanix.apiimpl.util;

public class ApiToEngineBridge
{
	private ApiToEngineBridge()
	{
	}

	public static Object getPeServiceSubject()
	{
		return null;
	}
}
