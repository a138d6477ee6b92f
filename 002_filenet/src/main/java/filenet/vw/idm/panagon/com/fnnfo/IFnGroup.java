package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Group wraps (native library vwidmcom).
 */
public interface IFnGroup extends _IUnknown
{
	public String getName();

	public String getID();

	public int getObjectType();

	public IFnUser[] getUsers();
}
