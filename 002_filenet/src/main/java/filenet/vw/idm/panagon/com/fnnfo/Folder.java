/*
 * Wraps a native folder object through the inherited pointer m_pUnk and its reference count.
 * Private natives read, rename, save, refresh and list the folder, and each public *Ex method
 * calls one of them, times the call with a QTimer, and logs the result at VWIDMDebug level 256.
 * Some log lines also include the argument or the returned string, which helps tell repeated calls
 * apart. As with Document, the native object is freed only when Release, or finalize as a
 * fallback, brings m_count to zero.
 */
package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.FnIDMFolderContents;
import filenet.vw.idm.panagon.api.VWIDMDebug;
import filenet.vw.ntutil.QTimer;

/**
 * A Folder represents a container for <code>Document</code> and <code>Folder</code> objects.
 * Each public *Ex method wraps a native call and logs how long it took.
 */
public class Folder  extends COMObject implements IFnFolderDual
{
    protected static native void initIDs();

	/**
	 * The pointer is supplied by native code and stored directly. AddRef then moves m_count from 0
	 * to 1, so a single Release is enough to reach COMRelease.
	 */
	protected Folder(long pUnk)
	{
		// called from JNI code.
		super();
		m_pUnk = pUnk;
		AddRef();
	}
	private native IFnFolderDual[] getSubFolders();
	private native String getLabel();
	private native IFnPropertiesDual getProperties();
	private native int getObjectType();
	private native String getID();
	private native String getPathName();
	private native String getName();
	private native void putName(String pVal);		
	private native IFnCatalogDual getLibrary();
	/**
	 * The parent is returned as a plain Object, not as a typed interface, so callers must check
	 * its type before casting.
	 */
	private native Object getParent();
	private native IFnClassDescriptionDual getClassDescription();
	private native int getSystemType();
	private native IFnPermissionsList getPermissions();		
	private native Object[] GetContents(int ContentType);
	private native boolean GetState(int Option);
	private native void Refresh(int option);
	private native IFnPropertyDual GetExtendedProperty(String propID);
	private native IFnPropertyDual GetExtendedProperty(int propID);
	private native void Save();
	private native void SaveNew(int Options);
	/**
	 * This native returns nothing and receives a caller-supplied FnIDMFolderContents object along
	 * with the isDS flag.
	 */
	private native void GetContentsWithPaging(FnIDMFolderContents contentsObj, boolean isDS);
	
	
	/**
	 * The wrapper pattern is the same for every method: if the native call throws, the timer is
	 * never stopped and no log line is written.
	 */
	public IFnFolderDual[] getSubFoldersEx()
	{
		QTimer timer = new QTimer();
		IFnFolderDual[] res = getSubFolders();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getSubFoldersEx took " + timer.elapsed());
		return res;
	}
	
	public String getLabelEx()
	{
		QTimer timer = new QTimer();
		String res =  getLabel();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getLabelEx took " + timer.elapsed());
		return res;
	}
	
	public IFnPropertiesDual getPropertiesEx()
	{
		QTimer timer = new QTimer();
		IFnPropertiesDual res =  getProperties();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getPropertiesEx took " + timer.elapsed());
		return res;
	}
	
	public int getObjectTypeEx()
	{
		QTimer timer = new QTimer();
		int res = getObjectType();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getObjectTypeEx took " + timer.elapsed());
		return res;
	}
	
	/**
	 * The returned ID is written into the log line; a null result appears as "null".
	 */
	public String getIDEx()
	{
		QTimer timer = new QTimer();
		String res =  getID();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getIDEx " + res + " took " + timer.elapsed());
		return res;
	}
	/**
	 * The log line includes the returned path.
	 */
	public String getPathNameEx()
	{
		QTimer timer = new QTimer();
		String res =  getPathName();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getPathNameEx " + res + " took " + timer.elapsed());
		return res;
	}
	public String getNameEx()
	{
		QTimer timer = new QTimer();
		String res =  getName();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getNameEx took " + timer.elapsed());
		return res;
	}
	
	/**
	 * pVal is passed to the native setter without any check, and no value is returned.
	 */
	public void putNameEx(String pVal)
	{
		QTimer timer = new QTimer();
		putName(pVal);	
	    timer.stop();
		VWIDMDebug.println(256, "Folder:putNameEx took " + timer.elapsed());
	}
	
	public IFnCatalogDual getLibraryEx()
	{
		QTimer timer = new QTimer();
		IFnCatalogDual res =  getLibrary();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getLibraryEx took " + timer.elapsed());
		return res;
	}
	/**
	 * The result is passed on exactly as the native getParent returned it, still typed as Object.
	 */
	public Object getParentEx() 
	{
		QTimer timer = new QTimer();
		Object res =  getParent();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getParentEx took " + timer.elapsed());
		return res;
	}

	public IFnClassDescriptionDual getClassDescriptionEx()
	{
		QTimer timer = new QTimer();
		IFnClassDescriptionDual res = getClassDescription();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getClassDescriptionEx took " + timer.elapsed());
		return res;
	}
	
	public int getSystemTypeEx()
	{
		QTimer timer = new QTimer();
		int res =  getSystemType();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getSystemTypeEx took " + timer.elapsed());
		return res;
	}
	public IFnPermissionsList getPermissionsEx() {
		QTimer timer = new QTimer();
		IFnPermissionsList res =  getPermissions();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:getPermissionsEx took " + timer.elapsed());
		return res;
	}
	
	/**
	 * ContentType is passed through unchanged and included in the log line. The resulting array
	 * can hold elements of any type the native side returns.
	 */
	public Object[] GetContentsEx(int ContentType)
	{
		QTimer timer = new QTimer();
		Object[] res =  GetContents(ContentType);
	    timer.stop();
		VWIDMDebug.println(256, "Folder:GetContentsEx " + Integer.toString(ContentType)+ " took " + timer.elapsed());
		return res;
	}

	/**
	 * The Option value is included in the log line, which the Document version of this method does
	 * not do.
	 */
	public boolean GetStateEx(int Option)
	{
		QTimer timer = new QTimer();
		boolean res =  GetState(Option);
	    timer.stop();
		VWIDMDebug.println(256, "Folder:GetStateEx " + Integer.toString(Option)+ " took " + timer.elapsed());
		return res;
	}

	public void RefreshEx(int Option)
	{
		QTimer timer = new QTimer();
		Refresh(Option);
	    timer.stop();
		VWIDMDebug.println(256, "Folder:RefreshEx took " + timer.elapsed());
	}
	
	/**
	 * The log line includes the property name and the timing.
	 */
	public IFnPropertyDual GetExtendedPropertyEx(String propID)
	{
		QTimer timer = new QTimer();
		IFnPropertyDual res =  GetExtendedProperty(propID);
	    timer.stop();
		VWIDMDebug.println(256, "Folder:GetExtendedPropertyEx " + propID +" took " + timer.elapsed());
		return res;
	}
	
	public IFnPropertyDual GetExtendedPropertyEx(int propID)
	{
		QTimer timer = new QTimer();
		IFnPropertyDual res =  GetExtendedProperty(propID);
	    timer.stop();
		VWIDMDebug.println(256, "Folder:GetExtendedPropertyEx " + Integer.toString(propID)+ " took " + timer.elapsed());
		return res;
	}
	
	/**
	 * Save and SaveNewEx below each call their own native method; nothing here decides between
	 * them.
	 */
	public void SaveEx() {
		QTimer timer = new QTimer();
		Save();
	    timer.stop();
		VWIDMDebug.println(256, "Folder:SaveEx took " + timer.elapsed());
	}
	
	public void SaveNewEx(int Options)
	{
		QTimer timer = new QTimer();
		SaveNew(Options);
	    timer.stop();
		VWIDMDebug.println(256, "Folder:SaveNewEx took " + timer.elapsed());
	}
	/**
	 * Both arguments go to the native call unchanged. The method itself returns nothing, so any
	 * output depends on what the native side does with contentsObj.
	 */
	public void GetContentsWithPagingEx(FnIDMFolderContents contentsObj, boolean isDS)
	{
		QTimer timer = new QTimer();
		GetContentsWithPaging(contentsObj,isDS);
	    timer.stop();
		VWIDMDebug.println(256, "Folder:GetContentsWithPagingEx took " + timer.elapsed());
	}
	
	/**
	 * These provide the native create and release steps that COMObject's CreateInstance and
	 * Release call.
	 */
	protected native long COMCreateInstance();		
	protected native long COMRelease(long pUnk);
	
}
