package filenet.vw.api;

import filenet.vw.base.VWString;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * The exception of the process API. It carries a message key and a default text in
 * java.text.MessageFormat form with its arguments (see {@link VWString}); the message shown is the
 * default text. It is unchecked: callers throw and pass it on without declaring it.
 */
public class VWException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private String m_key;
	/**
	 * The cause is kept here instead of in Throwable, so it can be set more than once.
	 */
	private Throwable m_cause;
	/** True when this exception only wraps another throwable (made by VWException(Throwable)). */
	private boolean m_wrapper;

	/**
	 * Wraps a throwable; the message is the throwable's message.
	 */
	public VWException(Throwable t)
	{
		// A throwable without a message falls back to toString, which then gives its class name. A
		// null throwable leaves the message null.
		super((t == null) ? null : (t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString()));
		m_cause = t;
		m_wrapper = true;
	}

	public VWException(String key, String defaultText)
	{
		// The cast selects the array constructor, so no one-element array holding null is made.
		this(key, defaultText, (Object[])null);
	}

	/**
	 * @param arg the argument {0}; an Object[] gives the arguments {0}, {1}, ...
	 */
	public VWException(String key, String defaultText, Object arg)
	{
		// To pass one array as {0}, wrap it in an Object[] of its own.
		this(key, defaultText, (arg instanceof Object[]) ? (Object[])arg : new Object[] { arg });
	}

	public VWException(String key, String defaultText, Object arg0, Object arg1)
	{
		this(key, defaultText, new Object[] { arg0, arg1 });
	}

	public VWException(String key, String defaultText, Object arg0, Object arg1, Object arg2)
	{
		this(key, defaultText, new Object[] { arg0, arg1, arg2 });
	}

	private VWException(String key, String defaultText, Object[] args)
	{
		super(VWString.format(key, defaultText, args));
		m_key = key;
	}

	/** The message key, or null for an exception that wraps another. */
	public String getKey()
	{
		return m_key;
	}

	/**
	 * Sets the throwable that caused this exception; unlike initCause it may be called again.
	 */
	public void setCause(Throwable cause)
	{
		// Ignoring the exception itself keeps the cause chain from pointing back at its own start.
		m_cause = (cause == this) ? null : cause;
	}

	public Throwable getCause()
	{
		return m_cause;
	}

	/** Same as setCause. */
	public Throwable initCause(Throwable cause)
	{
		setCause(cause);
		return this;
	}

	/**
	 * The throwable under the wrappers that transports and reflection put around it
	 * (InvocationTargetException, UndeclaredThrowableException, RemoteException,
	 * ExecutionException and a VWException that only wraps another throwable).
	 */
	public static Throwable getRealCause(Throwable t)
	{
		// Throwables are compared by identity, so a chain that loops back stops at the first
		// repeat, and the last throwable reached is returned.
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		while (t != null && seen.add(t))
		{
			Throwable inner;
			// Only a VWException made by VWException(Throwable) is unwrapped. One made with a key
			// counts as the real cause.
			if (t instanceof InvocationTargetException)
				inner = ((InvocationTargetException)t).getTargetException();
			else if (t instanceof UndeclaredThrowableException)
				inner = ((UndeclaredThrowableException)t).getUndeclaredThrowable();
			else if (t instanceof RemoteException)
				inner = ((RemoteException)t).detail;
			else if (t instanceof ExecutionException)
				inner = t.getCause();
			else if (t instanceof VWException && ((VWException)t).m_wrapper)
				inner = t.getCause();
			else
				break;
			// A wrapper with nothing inside is returned itself, for example an
			// InvocationTargetException with no target.
			if (inner == null)
				break;
			t = inner;
		}
		return t;
	}

	/**
	 * The message of the exception followed by the description of its cause chain.
	 */
	public static String DescribeThrowableAndItsCause(VWException e)
	{
		if (e == null)
			return "";
		// String.valueOf writes "null" for an exception without a message.
		StringBuilder buf = new StringBuilder(String.valueOf(e.getLocalizedMessage()));
		if (e.getCause() != null)
			buf.append("; cause: ").append(DescribeThrowableCompletely(e.getCause()));
		return buf.toString();
	}

	/**
	 * Describes the throwable and each of its causes, one a line: class name and message.
	 */
	public static String DescribeThrowableCompletely(Throwable t)
	{
		StringBuilder buf = new StringBuilder();
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		for (; t != null && seen.add(t); t = t.getCause())
		{
			if (buf.length() > 0)
				buf.append("\nCaused by: ");
			buf.append(t.getClass().getName());
			if (t.getLocalizedMessage() != null)
				buf.append(": ").append(t.getLocalizedMessage());
		}
		return buf.toString();
	}
}
