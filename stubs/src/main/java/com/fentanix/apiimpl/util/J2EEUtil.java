/*
 * Stand-in for the content repository client's application server utility (outside code). In a
 * plain JVM it runs actions as a JAAS subject (made the current user context of the thread as
 * well, where the repository API looks for it), finds an AuthToken among the current subject's
 * credentials and builds a JNDI context; the subclasses mark the kinds of application server.
 */
package com.fentanix.apiimpl.util;

import com.fentanix.api.util.UserContext;
import com.fentanix.apiimpl.core.ConnectionImpl;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

public class J2EEUtil
{
	private static J2EEUtil instance;

	protected J2EEUtil()
	{
	}

	/** Setting: the kind of application server this JVM runs in (WS, WSL or WL); unset in a plain JVM. */
	public static final String SERVER_KIND_PROPERTY = "com.fentanix.apiimpl.j2ee.server";

	/**
	 * The utility for the application server this JVM runs in, as the setting names it; a plain
	 * JVM gets this base class.
	 */
	public static synchronized J2EEUtil getInstance()
	{
		if (instance == null)
		{
			String kind = System.getProperty(SERVER_KIND_PROPERTY, "");
			if (kind.equalsIgnoreCase("WSL"))
				instance = new J2EEUtilWSL();
			else if (kind.equalsIgnoreCase("WS"))
				instance = new J2EEUtilWS();
			else if (kind.equalsIgnoreCase("WL"))
				instance = new J2EEUtilWL();
			else
				instance = new J2EEUtil();
		}
		return instance;
	}

	/**
	 * Runs a PrivilegedExceptionAction or PrivilegedAction as the given subject (or as the
	 * caller when the subject is null) and returns its result.
	 */
	public Object doAs(Object subject, Object action) throws Exception
	{
		Subject s = (Subject) subject;
		if (s == null)
			return run(null, action);
		UserContext uc = UserContext.get();
		uc.pushSubject(s);
		try
		{
			return run(s, action);
		}
		finally
		{
			uc.popSubject();
		}
	}

	@SuppressWarnings("unchecked")
	private static Object run(Subject s, Object action) throws Exception
	{
		if (action instanceof PrivilegedExceptionAction)
		{
			PrivilegedExceptionAction<Object> a = (PrivilegedExceptionAction<Object>) action;
			if (s == null)
				return a.run();
			try
			{
				return Subject.doAs(s, a);
			}
			catch (PrivilegedActionException e)
			{
				throw e.getException();
			}
		}
		if (action instanceof PrivilegedAction)
		{
			PrivilegedAction<Object> a = (PrivilegedAction<Object>) action;
			return s == null ? a.run() : Subject.doAs(s, a);
		}
		throw new IllegalArgumentException("Not a privileged action: " + action);
	}

	/**
	 * The AuthToken among the private credentials of the subject the caller runs as, or null.
	 */
	@SuppressWarnings("removal")
	public AuthToken getAuthTokenFromSubject()
	{
		Subject s = Subject.getSubject(AccessController.getContext());
		if (s == null)
			return null;
		for (AuthToken t : s.getPrivateCredentials(AuthToken.class))
			return t;
		return null;
	}

	public static Context getInitialContextWithParameters(ConnectionImpl conn) throws NamingException
	{
		return new InitialContext(conn == null ? null : conn.getParameters());
	}
}
