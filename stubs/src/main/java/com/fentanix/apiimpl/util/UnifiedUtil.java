/*
 * Stand-in for the content repository server's internal utility (outside code). Its members work
 * only inside the server's own application; outside it, as here, they fail, which is how the
 * callers tell that they do not run inside that application.
 */
package com.fentanix.apiimpl.util;

import java.io.IOException;

import javax.security.auth.Subject;

public class UnifiedUtil
{
	private UnifiedUtil()
	{
	}

	public static Subject getPeServiceSubject() throws IOException
	{
		throw new IOException("No process service identity outside the server application");
	}

	public static void mEnc(byte[] data, Object key)
	{
		throw new UnsupportedOperationException("Not inside the server application");
	}
}
