package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Properties wraps (native library vwidmcom).
 */
public interface IFnPropertiesDual extends _IUnknown
{
	/**
	 * A property is found either by name or by index.
	 */
	public IFnPropertyDual getItem(String Name);

	public IFnPropertyDual getItem(int Index);
}
