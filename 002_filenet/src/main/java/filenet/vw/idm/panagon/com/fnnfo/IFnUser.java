package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that User wraps (native library vwidmcom).
 */
public interface IFnUser extends _IUnknown
{
	public String getName();

	public String getID();

	public int getObjectType();

	public IFnGroup getDefaultGroup();

	public IFnGroup[] getGroups();
}
