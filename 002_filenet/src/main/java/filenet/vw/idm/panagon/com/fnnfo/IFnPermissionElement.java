package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Permission wraps (native library vwidmcom).
 */
public interface IFnPermissionElement extends _IUnknown
{
	public String getGranteeName();

	public void putGranteeName(String Name);

	public int getAccess();

	public void putAccess(int NewAccess);

	public int getGranteeType();

	public String getID();

	public String getLabel();
}
