package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Group wraps (native library vwidmcom).
 */
public interface IFnGroup extends _IUnknown
{
	/**
	 * GetGroupsEx of the catalog and getGroups of a user both return these objects.
	 */
	public String getName();
}
