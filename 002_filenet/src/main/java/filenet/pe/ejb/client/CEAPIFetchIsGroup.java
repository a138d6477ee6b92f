/*
 * Checks each name by fetching it as a group from the CE directory: a name that is found gives
 * true and one that is not found gives false, in the order of the names.
 */
package filenet.pe.ejb.client;

import com.fentanix.api.core.Factory;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import java.security.PrivilegedExceptionAction;

/**
 * Tells for each name whether the CE directory has a group of that name.
 */
public class CEAPIFetchIsGroup extends CEAPIAction implements PrivilegedExceptionAction<Boolean[]>
{
	private final String[] names;

	public CEAPIFetchIsGroup(String ceuri, String[] names)
	{
		// No subject is kept, and run() does not call asSubject, so it works as whoever runs this
		// action.
		super(ceuri, null);
		this.names = names;
	}

	@Override
	public Boolean[] run()
	{
		Boolean[] res = new Boolean[names.length];
		for (int i = 0; i < names.length; i++)
		{
			try
			{
				Factory.Group.fetchInstance(connection(), names[i], null);
				res[i] = Boolean.TRUE;
			}
			catch (EngineRuntimeException e)
			{
				// Any other failure aborts the whole check.
				if (!ExceptionCode.E_OBJECT_NOT_FOUND.equals(e.getExceptionCode()))
					throw e;
				res[i] = Boolean.FALSE;
			}
		}
		return res;
	}
}
