package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.VWIDMDebug;

abstract public class COMObject implements _IUnknown
{
    /**
     * Create the COM object if it hasn't been done yet. AddRef it.
     */
    protected void CreateInstance() { 
    	// A zero pointer means no native object is held, so a second call reuses the existing
    	// object and only adds a reference.
    	if(m_pUnk == 0)
    		m_pUnk=COMCreateInstance();
    	// Every call adds one reference, including when the object already existed, so each call
    	// needs a matching Release.
    	AddRef();
    }
       
    /**
     *  Create a new COM object and return its pointer.
     */
    protected abstract long COMCreateInstance();
   
    /**
     * Get the IUnknown pointer of the wrapped COM object.
     */
    public long getUnknown() { return m_pUnk; }

    /**
     * Increase the reference count to this object.
     */
    public synchronized void AddRef() {
    	// The count is guarded by the instance lock because AddRef and Release may run on
    	// different threads, including the finalizer thread.
    	m_count++;
    	VWIDMDebug.println(2048, this.getClass().getName() + " AddRef, pUnk=" + Long.toHexString(m_pUnk) + "-" + Long.toString(m_count));    	
    }
    
    /**
     * Release a reference to this object; the COM object is released when no references remain.
     */
	public synchronized void Release() {
		// The count never goes below zero, so extra Release calls are ignored instead of wrapping
		// negative.
		if (m_count > 0)
			m_count--;
		// The native object is released once, when the last Java reference goes; the zero pointer
		// stops a second release after the count is already zero.
		if (m_count == 0 && m_pUnk != 0) {
			long REFCOUNT = COMRelease(m_pUnk);
			VWIDMDebug.println(2048, this.getClass().getName() + " COMRelease, pUnk=" + Long.toHexString(m_pUnk) + ", REFCOUNT =" + Long.toString(REFCOUNT));    	
			// Clearing the pointer makes later Release calls and the finalizer skip the native
			// release.
			m_pUnk = 0;
		}
	}

    /**
     * Release the native COM object and return its remaining reference count.
     */
    protected abstract long COMRelease(long pUnk);

    /**
     * If release was not called for this object this finalize method will do it.
     */
    protected void finalize() throws Throwable {
    	// When every reference was already released, the pointer is zero and this call does
    	// nothing.
    	Release();
    }
    
	/**
	 * Zero means no native object is held; subclasses set this directly when wrapping a pointer
	 * handed in from native code.
	 */
	protected long m_pUnk = 0;
	protected long m_count = 0;
}
