package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Choices wraps (native library vwidmcom).
 */
public interface IFnChoicesDual extends _IUnknown
{
	public int getCount();

	/**
	 * Items are fetched one at a time by ItemID; getCount gives how many there are.
	 */
	public IFnChoiceDual getItem(int ItemID);
}
