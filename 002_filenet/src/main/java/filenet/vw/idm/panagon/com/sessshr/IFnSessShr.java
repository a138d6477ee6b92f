package filenet.vw.idm.panagon.com.sessshr;

import filenet.vw.idm.panagon.com.fnnfo._IUnknown;

/**
 * The COM interface of the session sharing object (native library vwidmcom): the logon values
 * behind a session token.
 */
public interface IFnSessShr extends _IUnknown
{
}
