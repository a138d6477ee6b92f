package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Property wraps (native library vwidmcom).
 */
public interface IFnPropertyDual extends _IUnknown
{
	public Variant getValue();

	/**
	 * The new value goes as a Variant; a plain Java value is wrapped with a Variant constructor.
	 */
	public void putValue(Variant Value);
}
