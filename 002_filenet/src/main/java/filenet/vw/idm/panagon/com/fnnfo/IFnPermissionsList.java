package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Permissions wraps (native library vwidmcom).
 */
public interface IFnPermissionsList extends _IUnknown
{
	public int getCount();

	/**
	 * An element is found by grantee name or by position; getCount gives how many there are.
	 */
	public IFnPermissionElement getItem(String Name);

	public IFnPermissionElement getItem(int Idx);

	public void AddByName(String Name, int Access, int GranteeType);
}
