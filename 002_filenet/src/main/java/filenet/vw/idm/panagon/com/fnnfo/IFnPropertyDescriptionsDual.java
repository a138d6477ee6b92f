package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that PropertyDescriptions wraps (native library vwidmcom).
 */
public interface IFnPropertyDescriptionsDual extends _IUnknown
{
	/**
	 * A description is found by property name or by index; getCount gives how many there are.
	 */
	public IFnPropertyDescriptionDual getItem(String Name);

	public IFnPropertyDescriptionDual getItem(int Index);

	public int getCount();
}
