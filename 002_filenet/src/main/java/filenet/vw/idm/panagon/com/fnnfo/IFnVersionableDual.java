/*
 * Declares the version calls of the native COM wrapper: checkin, checkout, copy, cancelling a
 * checkout, and the document series.
 */
package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Version wraps (native library vwidmcom).
 */
public interface IFnVersionableDual extends _IUnknown
{
	public void CheckinEx(String Directory, String FileName, int Options);

	/**
	 * The series comes back as wrapped document objects.
	 */
	public IFnDocumentDual[] getSeriesEx();

	public void CheckoutEx(String[] CheckoutPath, String Directory, String FileName, int Options);

	public void CopyEx(String[] CopyPath, String Directory, String FileName, int Options);

	public void CancelCheckoutEx(int Options);

	public void CheckoutNoCopyEx();

	public String getNumberEx();
}
