package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Choice wraps (native library vwidmcom).
 */
public interface IFnChoiceDual extends _IUnknown
{
	/**
	 * The value is a Variant; read it with getString() or getBoolean().
	 */
	public Variant getValue();
}
