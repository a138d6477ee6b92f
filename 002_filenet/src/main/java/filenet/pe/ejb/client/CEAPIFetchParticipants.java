package filenet.pe.ejb.client;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import filenet.vw.api.VWParticipant;

import java.security.PrivilegedExceptionAction;

/**
 * Looks the given names up in the CE directory as users or groups; a name that is neither gives
 * a null entry.
 */
public class CEAPIFetchParticipants extends CEAPIAction implements PrivilegedExceptionAction<VWParticipant[]>
{
	private final String[] names;

	public CEAPIFetchParticipants(String ceuri, String domainName, String[] names, long rpcArgFlag)
	{
		super(ceuri, null);
		this.names = names;
	}

	@Override
	public VWParticipant[] run()
	{
		// A name that is neither a user nor a group leaves its entry null; any other error ends
		// the whole call.
		VWParticipant[] res = new VWParticipant[names.length];
		for (int i = 0; i < names.length; i++)
		{
			try
			{
				res[i] = participant(names[i]);
			}
			catch (EngineRuntimeException e)
			{
				if (!ExceptionCode.E_OBJECT_NOT_FOUND.equals(e.getExceptionCode()))
					throw e;
			}
		}
		return res;
	}
}
