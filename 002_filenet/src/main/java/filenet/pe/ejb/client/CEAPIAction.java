package filenet.pe.ejb.client;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.security.Group;
import com.fentanix.api.security.User;
import com.fentanix.apiimpl.util.J2EEUtil;

import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;

import java.security.PrivilegedExceptionAction;

/**
 * Base of the session's calls that go to the CE (the content repository) directly instead of to
 * the process server: it keeps the CE URI and the JAAS subject the calls are made as (null for the
 * directory actions, which the session runs as its subject itself).
 */
abstract class CEAPIAction
{
	protected final String ceuri;
	/**
	 * This is null for the directory actions, which the session runs under its own subject.
	 */
	protected final Object subject;

	protected CEAPIAction(String ceuri, Object subject)
	{
		this.ceuri = ceuri;
		this.subject = subject;
	}

	/**
	 * Runs the action as the subject (as the caller when there is none); failures come as
	 * VWException.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T asSubject(PrivilegedExceptionAction<T> action)
	{
		try
		{
			return (T) J2EEUtil.getInstance().doAs(subject, action);
		}
		catch (VWException e)
		{
			// A VWException passes through as it is so it is not wrapped twice; every other
			// exception, checked ones from the action included, is wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new VWException(e);
		}
	}

	/** A connection to the CE. */
	protected Connection connection()
	{
		return Factory.Connection.getConnection(ceuri);
	}

	/** The domain of the CE. */
	protected Domain domain()
	{
		// Each call opens a new connection and fetches the domain again, so a loop pays for this
		// on every pass.
		return Factory.Domain.fetchInstance(connection(), null, null);
	}

	/** The object store whose id (in braces) or symbolic name is given. */
	protected ObjectStore objectStore(String idOrName)
	{
		for (ObjectStore os : domain().get_ObjectStores())
		{
			// The id is compared in its string form (in braces), the name ignoring case, and the
			// first store that matches either way wins.
			if (idOrName.equalsIgnoreCase(String.valueOf(os.get_Id())) || idOrName.equalsIgnoreCase(os.get_SymbolicName()))
				return os;
		}
		throw new VWException("ejb.client.CEAPI.noObjectStore", "The CE has no object store {0}.", idOrName);
	}

	/**
	 * The user or group of that name as a participant.
	 *
	 * @throws EngineRuntimeException E_OBJECT_NOT_FOUND when the name is neither
	 */
	protected VWParticipant participant(String name)
	{
		try
		{
			// The user is tried first. Only "not found" falls through to the group lookup, whose
			// own "not found" goes to the caller.
			User u = Factory.User.fetchInstance(connection(), name, null);
			return new VWParticipant(u.get_ShortName(), u.get_DisplayName(), false);
		}
		catch (EngineRuntimeException e)
		{
			if (!ExceptionCode.E_OBJECT_NOT_FOUND.equals(e.getExceptionCode()))
				throw e;
		}
		Group g = Factory.Group.fetchInstance(connection(), name, null);
		return new VWParticipant(g.get_ShortName(), g.get_DisplayName(), true);
	}
}
