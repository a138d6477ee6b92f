package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Paging wraps (native library vwidmcom).
 */
public interface IFnPagingDual extends _IUnknown
{
	public void putSize(int pageSize);

	public int getSize();

	public void NextPage(Variant marker, int list);

	public void PrevPage(Variant marker, int list);
}
