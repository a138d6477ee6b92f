package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that MultipleValues wraps (native library vwidmcom).
 */
public interface IFnMVSetDual extends _IUnknown
{
}
