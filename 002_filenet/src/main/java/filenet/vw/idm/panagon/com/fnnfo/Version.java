/*
 * Wraps a native versionable object that is reached through a stored interface pointer and only
 * ever built from an existing pointer. Each public Ex method calls the matching private native
 * method, measures that call with a QTimer, writes the elapsed time to VWIDMDebug, and then
 * returns the native result unchanged. No state is kept between calls apart from the pointer held
 * by the base class, so the wrappers can be called in any order the native object allows.
 */
package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.VWIDMDebug;
import filenet.vw.ntutil.QTimer;

public class Version extends COMObject implements IFnVersionableDual
{
    // Dispatch ID initialization
    protected static native void initIDs();
    
    // Constructor taking an IUnknown*
    protected Version(  long    pUnk )
    {
        // Bump the reference count and continue
        m_pUnk = pUnk;
        // m_pUnk is assigned before AddRef because AddRef takes no argument, so it can only act on
        // the pointer already held by the object.
        AddRef();
    }

    private native void Checkin( String    Directory
                               , String    FileName
    		                   , int       Options );
    
    private native IFnDocumentDual[] getSeries();

    private native void Checkout( String[]    CheckoutPath
                                , String      Directory
                                , String      FileName
                                , int         Options );
    
    private native void Copy( String[]    CopyPath
                            , String      Directory
                            , String      FileName
                            , int         Options );
     
    private native void CancelCheckout( int    Options );
    
    private native void CheckoutNoCopy();
    
    private native void IndexContent( int    Options );
    
    private native void Archive( int    Options );
    
    private native String getNumber();
    
    private native String getCheckoutPath();
    
    private native IFnUser getCheckoutUser();
    
    private native IFnGroup getCheckoutGroup();
    
    private native Variant getCheckoutDate();
    
    private native void MakePermanent( int    Options );
    
    private native void ArchiveEx( String    Dir );
    
    // COMObject methods
    protected  native long COMCreateInstance();
    protected  native long COMRelease( long pUnk );
    
	
	// --------------------------------------------------------------------------------
	// IFnVersionableDual Methods
	// --------------------------------------------------------------------------------
    public void CheckinEx( String Directory, String FileName, int Options )
    {
    	// The timer starts right before the native call and stops right after it, so the logged
    	// figure covers only the native work and not the string building or logging.
    	QTimer qt = new QTimer();
    	Checkin( Directory, FileName, Options );
    	qt.stop();
    	// No finally block is used here, so if the native call throws, neither stop nor this log
    	// line runs and nothing is logged for that call.
    	VWIDMDebug.println( 256
    					  , "Version:CheckinEx took " + qt.elapsed() );
    }
    
    public IFnDocumentDual[] getSeriesEx()
    {
    	QTimer qt = new QTimer();
    	// The native array is returned as it is, with no copy or null check, so callers see
    	// exactly what the native layer produced.
    	IFnDocumentDual[] res = getSeries();
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:getSeriesEx took " + qt.elapsed() );
    	return res;
    }
    
    public void CheckoutEx( String[] CheckoutPath, String Directory, String FileName, int Options )
    {
    	QTimer qt = new QTimer();
    	// CheckoutPath, Directory, FileName and Options are passed straight through with no
    	// checks, so any validation of null or empty values is left to the native call.
    	Checkout( CheckoutPath, Directory, FileName, Options );
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:CheckoutEx took " + qt.elapsed() );
    }

    public void CopyEx( String[] CopyPath, String Directory, String FileName, int Options )
    {
    	QTimer qt = new QTimer();
    	Copy( CopyPath, Directory, FileName, Options );
    	qt.stop();
    	VWIDMDebug.println( 256 
    			          , "Version:CopyEx took " + qt.elapsed() );
    }

    public void CancelCheckoutEx( int Options )
    {
    	QTimer qt = new QTimer();
    	// Options is forwarded unchanged; the wrapper gives no meaning to its bits.
    	CancelCheckout( Options );
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:CancelCheckoutEx took " + qt.elapsed() );
    }

    public void CheckoutNoCopyEx()
    {
    	QTimer qt = new QTimer();
    	CheckoutNoCopy();
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:CheckoutNoCopyEx took " + qt.elapsed() );
    }

    public void IndexContentEx( int Options )
    {
    	QTimer qt = new QTimer();
    	IndexContent( Options );
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:IndexContentEx took " + qt.elapsed() );
    }

    public String getNumberEx()
    {
    	QTimer qt = new QTimer();
    	// The result is captured before the timer stops so the return value is not affected by the
    	// logging that follows.
    	String res = getNumber();
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:getNumberEx took " + qt.elapsed() );
    	return res;
    }

    public String getCheckoutPathEx()
    {
    	QTimer qt = new QTimer();
    	String res = getCheckoutPath();
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:getCheckoutPathEx took " + qt.elapsed() );
    	return res;
    }

    public IFnUser getCheckoutUserEx()
    {
    	QTimer qt = new QTimer();
    	// A user, group or date result is returned exactly as the native getter produced it,
    	// including whatever it returns when nothing is checked out.
    	IFnUser res = getCheckoutUser();
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:getCheckoutUserEx took " + qt.elapsed() );
    	return res;
    }

    public IFnGroup getCheckoutGroupEx()
    {
    	QTimer qt = new QTimer();
    	IFnGroup res = getCheckoutGroup();
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:getCheckoutGroupEx took " + qt.elapsed() );
    	return res;
    }

    public Variant getCheckoutDateEx()
    {
    	QTimer qt = new QTimer();
    	Variant res = getCheckoutDate();
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:getCheckoutDateEx took " + qt.elapsed() );
    	return res;
    }

    public void MakePermanentEx( int Options )
    {
    	QTimer qt = new QTimer();
    	// The same 256 value is passed to VWIDMDebug.println as in every other wrapper here, so
    	// all timings in this class appear or are hidden together.
    	MakePermanent( Options );
    	qt.stop();
    	VWIDMDebug.println( 256 
    					  , "Version:MakePermanentEx took " + qt.elapsed() );
    }

   
}
