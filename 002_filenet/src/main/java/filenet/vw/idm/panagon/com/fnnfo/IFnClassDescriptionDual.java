package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that ClassDescription wraps (native library vwidmcom).
 */
public interface IFnClassDescriptionDual extends _IUnknown
{
	public String getName();

	public String getID();

	/**
	 * The descriptions come as a collection object, read with getCount and getItem.
	 */
	public IFnPropertyDescriptionsDual getPropertyDescriptions();
}
