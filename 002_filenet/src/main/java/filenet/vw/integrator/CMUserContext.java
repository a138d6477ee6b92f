package filenet.vw.integrator;

import javax.security.auth.Subject;

/**
 * The user (JAAS subject) and connection point under which the component manager runs the
 * current thread's work.
 */
public class CMUserContext
{
	/**
	 * One context per thread; a thread that never called set has none.
	 */
	private static final ThreadLocal<Object[]> s_context = new ThreadLocal<Object[]>();

	/**
	 * Sets the subject and connection point of the current thread (null clears them).
	 */
	public static void set(Subject subject, String connectionPoint)
	{
		// Only both null removes the entry; with one null the other value is kept.
		if (subject == null && connectionPoint == null)
			s_context.remove();
		else
			s_context.set(new Object[] { subject, connectionPoint });
	}

	public static Subject getSubject()
	{
		Object[] context = s_context.get();
		return context == null ? null : (Subject) context[0];
	}

	public static String getConnectionPoint()
	{
		Object[] context = s_context.get();
		return context == null ? null : (String) context[1];
	}
}
