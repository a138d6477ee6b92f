package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that User wraps (native library vwidmcom).
 */
public interface IFnUser extends _IUnknown
{
	public String getName();

	/**
	 * The groups of the user, as group wrappers.
	 */
	public IFnGroup[] getGroups();
}
