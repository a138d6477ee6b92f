package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Permissions wraps (native library vwidmcom).
 */
public interface IFnPermissionsList extends _IUnknown
{
	public int getCount();

	public IFnPermissionElement getItem(String Name);

	public IFnPermissionElement getItem(int Idx);

	public void Add(Object Grantee, int Access);

	public void Remove(String Name);

	public void Remove(int Index);

	public boolean GetState(int Option);

	public void AddByName(String Name, int Access, int GranteeType);
}
