package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Permission wraps (native library vwidmcom).
 */
public interface IFnPermissionElement extends _IUnknown
{
	public String getGranteeName();

	/**
	 * Access and grantee type are the same int codes that AddByName of the permissions list takes.
	 */
	public int getAccess();

	public int getGranteeType();
}
