package filenet.vw.server.rpc;

import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;

import filenet.vw.api.VWException;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * The JAAS identity a session makes its calls as: a subject, the user name of its principal and
 * the domain (the part after '@' of a user name given as user@domain).
 */
public class JAASContext
{
	/**
	 * When true, the RPC header carries the user name of this context rather than the name the
	 * session was given (system property filenet.pe.rest.basicauth.sso).
	 */
	public static boolean SUPPORT_REST_BASICAUTH_4_SSO = Boolean.getBoolean("filenet.pe.rest.basicauth.sso");

	private final Subject subject;
	private final String userName;
	private final String domain;

	/**
	 * A context for the given subject (a javax.security.auth.Subject); the user name is that of
	 * its first principal.
	 */
	public JAASContext(Object subject, String connectionPointName)
	{
		// The cast accepts only a Subject; null is allowed and leaves the user name and domain
		// null.
		this.subject = (Subject) subject;
		String n = null;
		if (this.subject != null)
		{
			// Only the first principal of the subject's set is used, in that set's iteration
			// order.
			Iterator<Principal> it = this.subject.getPrincipals().iterator();
			if (it.hasNext())
				n = it.next().getName();
		}
		this.userName = n;
		this.domain = domainOf(n);
	}

	private static String domainOf(String user)
	{
		// The last '@' splits: "a@b@c" gives domain "c", and a name without '@' gives a null
		// domain.
		int at = (user == null) ? -1 : user.lastIndexOf('@');
		return (at < 0) ? null : user.substring(at + 1);
	}

	/**
	 * The subject of the current user context, or null when the caller runs as no one.
	 */
	public static Subject getCurrentUserContextSubject()
	{
		return UserContext.getAmbientSubject();
	}

	/** The JAAS login configuration a client logs on to the CE with. */
	private static final String LOGIN_STANZA = "CEWSI";

	/**
	 * With logon, logs the user on to the CE at ceuri (which checks the password) and gives that
	 * subject; without logon, the subject of the current user context, which must exist.
	 */
	public static JAASContext getJAASContext(boolean logon, String userName, String pw, String ceuri, String rpc)
	{
		if (logon)
		{
			// A blank user name is refused before any CE connection is made; the password is
			// passed on as given.
			if (userName == null || userName.trim().length() == 0)
				throw new VWException("vw.server.rpc.JAASContext.noUser", "No user name to log on with ({0}).", rpc);
			return new JAASContext(UserContext.createSubject(Factory.Connection.getConnection(ceuri), userName, pw, LOGIN_STANZA), null);
		}
		Subject s = getCurrentUserContextSubject();
		// Without logon the caller must already run as someone, or the call fails here.
		if (s == null)
			throw new VWException("vw.server.rpc.JAASContext.noSubject", "No credentials: no user name and password given and no current subject ({0}).", rpc);
		return new JAASContext(s, null);
	}

	public Subject getSubject()
	{
		return subject;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getDomain()
	{
		return domain;
	}
}
