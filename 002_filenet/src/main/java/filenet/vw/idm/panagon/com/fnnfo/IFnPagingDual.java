package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Paging wraps (native library vwidmcom).
 */
public interface IFnPagingDual extends _IUnknown
{
}
