package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that MultipleValues wraps (native library vwidmcom).
 */
public interface IFnMVSetDual extends _IUnknown
{
	public Variant getItem(int ndx);

	public int getCount();

	public void Add(Variant newValue);

	public void Remove(Variant varID, int start);
}
