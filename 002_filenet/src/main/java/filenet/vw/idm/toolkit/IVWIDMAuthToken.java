package filenet.vw.idm.toolkit;

/**
 * The logon token a factory keeps for the process server session.
 */
public class IVWIDMAuthToken
{
}
