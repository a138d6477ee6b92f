package filenet.vw.idm.panagon.com.fnnfo;

/**  
 * <code>Paging</code> provides access to paging controls.
 *
 */
public class Paging extends COMObject implements IFnPagingDual
{
    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * Paging has no public constructor or static loader; it is only built around a pointer that
     * already exists, after another class has loaded the library.
     */
    protected Paging(long pUnk)
    {
        m_pUnk = pUnk;
    	// Takes this wrapper's own reference on the shared pointer, so releasing it does not free
    	// the native object for other holders.
    	this.AddRef();
    }


    /**
	 * <p> <b>Description:</b> 
	 * This method sets the size for the search result page size.
	 * 
	 * @param pageSize  - an integer denoting the number of objects to to be retrieved.
	 * 
	 */
	public native void putSize(int pageSize);

	/**
	 * <p> <b>Description:</b> 
	 * This method returns the size of the page of data returned from search result objects.
	 * 
	 * @return an integer representing the number of items in the page.
	 * 
	 */
	public native int getSize();

	/**
	 * <p> <b>Description:</b> 
	 * This method paginates forward, setting the page in search result.
	 * 
	 * @param marker  - a Variant used to keep the position of the search result page.
	 * @param list  - an integer denoting the number of objects to be return by the search.
	 * 
	 */
	public native void NextPage(Variant marker, int list);

	/**
	 * <p> <b>Description:</b> 
	 * This method paginates backward, setting the page in search result.
	 * 
	 * @param marker  - a Variant used to keep the position of the search result page.
	 * @param list  - an integer denoting the number of objects to be return by the search.
	 * 
	 */
	public native void PrevPage(Variant marker, int list);

	/**
	 * <p> <b>Description:</b> 
	 * This method creates an instance of this Paging wrapper class.
	 * 
	 * @return A pointer to an instance of this Paging.
	 * 
	 */
    protected native long COMCreateInstance();

    /**
	 * <p> <b>Description:</b> 
	 * This method releases references held by the Paging object.
	 * 
	 * @return a pointer to the pUnknown object.
	 * 
	 */
    protected native long COMRelease(long pUnk);


}
