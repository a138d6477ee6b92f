/*
 * Wraps a native document object whose pointer is held in the inherited m_pUnk and whose lifetime
 * follows COMObject's reference count. The native accessors and actions are all private, so
 * outside code reaches them only through the public *Ex methods. Each of those calls exactly one
 * native method, times the call with a QTimer, logs the elapsed time through VWIDMDebug at level
 * 256, and then returns the native result unchanged. The Java object does not free its native
 * pointer on its own: a caller's Release, or finalize as a fallback, drops the count and calls
 * COMRelease once it reaches zero.
 */
package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.VWIDMDebug;
import filenet.vw.ntutil.QTimer;

/**
 * A Document object represents a stored document.
 * Each public *Ex method wraps a native call and logs how long it took.
 */
public class Document extends COMObject implements IFnDocumentDual
{
    protected static native void initIDs();

	/**
	 * The pointer comes from native code, so it is stored directly rather than through
	 * CreateInstance. AddRef then raises m_count from 0 to 1, which means one matching Release
	 * brings it back to 0 and triggers COMRelease.
	 */
	protected Document(long pUnk)
	{
		// called from JNI code.
		super();
		m_pUnk = pUnk;
		AddRef();
	}
	/**
	 * These natives are private, which is why the *Ex wrappers below are the only entry points;
	 * their names carry no suffix only because the wrappers need the *Ex names.
	 */
	private native IFnClassDescriptionDual getClassDescription();
	private native IFnFolderDual[] getFoldersFiledIn();
	private native String getID();
	private native String getLabel();
	private native IFnCatalogDual getLibrary();
	private native String getName();
	private native int getObjectType();
	private native int getPageCount();
	private native IFnPermissionsList getPermissions();		
	private native IFnPropertiesDual getProperties();
	private native int getSystemType();
	private native IFnVersionableDual getVersion();
	private native String getMimeType();
	private native String getIconFile();
	private native String getTypeName();		
	private native void Delete();
	/**
	 * This overload and the next look up an extended property either by name or by integer ID;
	 * each is reached through the matching GetExtendedPropertyEx.
	 */
	private native IFnPropertyDual GetExtendedProperty(String propName);
	private native IFnPropertyDual GetExtendedProperty(int propID);
	private native boolean GetState(int Option);
	private native void Launch(int LaunchOption);
	private native void Save();
	private native void SaveNew(String Files, int SaveNewOptions);
	private native void Refresh(int option);
	private native IFnRelationDual[] FilterRelationships(String RelationshipClassName, int FilterOption, int Option);
	
	/**
	 * Every wrapper follows the same steps: create the timer, call the native, stop the timer,
	 * log, and return. If the native call throws, the exception propagates before stop() and
	 * println run, so a failed call is never logged.
	 */
	public IFnClassDescriptionDual getClassDescriptionEx()
	{
		QTimer timer = new QTimer();
		IFnClassDescriptionDual res = getClassDescription();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getClassDescriptionEx took " + timer.elapsed());
		return res;
	}
	
	public IFnFolderDual[] getFoldersFiledInEx()
	{
		QTimer timer = new QTimer();
		IFnFolderDual[] res = getFoldersFiledIn();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getFoldersFiledInEx took " + timer.elapsed());
		return res;
	}
	public String getIDEx() {
		QTimer timer = new QTimer();
		String res =  getID();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getIDEx took " + timer.elapsed());
		return res;
	}
	public String getLabelEx()
	{
		QTimer timer = new QTimer();
		String res =  getLabel();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getLabelEx took " + timer.elapsed());
		return res;
	}
	public IFnCatalogDual getLibraryEx()
	{
		QTimer timer = new QTimer();
		IFnCatalogDual res =  getLibrary();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getLibraryEx took " + timer.elapsed());
		return res;
	}
	public String getNameEx() {
		QTimer timer = new QTimer();
		String res =  getName();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getNameEx took " + timer.elapsed());
		return res;
	}
	public int getObjectTypeEx()
	{
		QTimer timer = new QTimer();
		int res =  getObjectType();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getObjectTypeEx took " + timer.elapsed());
		return res;
	}
	public int getPageCountEx()
	{
		QTimer timer = new QTimer();
		int res =  getPageCount();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getPageCountEx took " + timer.elapsed());
		return res;
	}
	public IFnPermissionsList getPermissionsEx() {
		QTimer timer = new QTimer();
		IFnPermissionsList res =  getPermissions();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getPermissionsEx took " + timer.elapsed());
		return res;
	}
	public IFnPropertiesDual getPropertiesEx()
	{
		QTimer timer = new QTimer();
		IFnPropertiesDual res =  getProperties();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getPropertiesEx took " + timer.elapsed());
		return res;
	}
	public int getSystemTypeEx()
	{
		QTimer timer = new QTimer();
		int res =  getSystemType();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getSystemTypeEx took " + timer.elapsed());
		return res;
	}
	public IFnVersionableDual getVersionEx()
	{
		QTimer timer = new QTimer();
		IFnVersionableDual res =  getVersion();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getVersionEx took " + timer.elapsed());
		return res;
	}
	public String getMimeTypeEx() {
		QTimer timer = new QTimer();
		String res =  getMimeType();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getMimeTypeEx took " + timer.elapsed());
		return res;
	}
	public String getIconFileEx()
	{
		QTimer timer = new QTimer();
		String res =  getIconFile();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getIconFileEx took " + timer.elapsed());
		return res;
	}
	public String getTypeNameEx()
	{
		QTimer timer = new QTimer();
		String res =  getTypeName();
	    timer.stop();
		VWIDMDebug.println(256, "Document:getTypeNameEx took " + timer.elapsed());
		return res;
	}
	/**
	 * Only the native Delete is called here. Release is not called, so m_pUnk and m_count stay as
	 * they were, and the wrapper still needs its own Release afterwards.
	 */
	public void DeleteEx()
	{
		QTimer timer = new QTimer();
		Delete();
	    timer.stop();
		VWIDMDebug.println(256, "Document:DeleteEx took " + timer.elapsed());
	}	
	/**
	 * The property name is added to the log line by string concatenation, so a null name appears
	 * as "null" in the message.
	 */
	public IFnPropertyDual GetExtendedPropertyEx(String propName)
	{
		QTimer timer = new QTimer();
		IFnPropertyDual res =  GetExtendedProperty(propName);
	    timer.stop();
		VWIDMDebug.println(256, "Document:GetExtendedPropertyEx " + propName + " took " + timer.elapsed());
		return res;
	}
	
	/**
	 * Unlike most wrappers, this one and the string overload include their argument in the log
	 * line, so lookups for different properties can be told apart.
	 */
	public IFnPropertyDual GetExtendedPropertyEx(int propID)
	{
		QTimer timer = new QTimer();
		IFnPropertyDual res =  GetExtendedProperty(propID);
	    timer.stop();
		VWIDMDebug.println(256, "Document:GetExtendedPropertyEx " + Integer.toString(propID) + " took " + timer.elapsed());
		return res;
	}
	
	public boolean GetStateEx(int Option)
	{
		QTimer timer = new QTimer();
		boolean res =  GetState(Option);
	    timer.stop();
		VWIDMDebug.println(256, "Document:GetStateEx took " + timer.elapsed());
		return res;
	}
	public void LaunchEx(int LaunchOption)
	{
		QTimer timer = new QTimer();
		Launch(LaunchOption);
	    timer.stop();
		VWIDMDebug.println(256, "Document:LaunchEx took " + timer.elapsed());
	}
	public void SaveEx() {
		QTimer timer = new QTimer();
		Save();
	    timer.stop();
		VWIDMDebug.println(256, "Document:SaveEx took " + timer.elapsed());
	}
	/**
	 * Files is passed to the native call as one String, and SaveNewOptions is passed through
	 * unchanged; neither argument is checked here.
	 */
	public void SaveNewEx(String Files,int SaveNewOptions)
	{
		QTimer timer = new QTimer();
		SaveNew(Files,SaveNewOptions);
	    timer.stop();
		VWIDMDebug.println(256, "Document:SaveNewEx took " + timer.elapsed());
	}
	
	public void RefreshEx(int Option)
	{
		QTimer timer = new QTimer();
		Refresh(Option);
	    timer.stop();
		VWIDMDebug.println(256, "Document:RefreshEx took " + timer.elapsed());
	}
	/**
	 * All three arguments go to the native call unchanged, and the returned array is handed back
	 * as is. The log line does not include the relationship class name or the options.
	 */
	public IFnRelationDual[] FilterRelationshipsEx(String RelationshipClassName,int FilterOption,int Option)
	{
		QTimer timer = new QTimer();
		IFnRelationDual[] res =  FilterRelationships(RelationshipClassName, FilterOption, Option);
	    timer.stop();
		VWIDMDebug.println(256, "Document:FilterRelationshipsEx took " + timer.elapsed());
		return res;
	}
	
	/**
	 * These two natives implement the hooks that COMObject calls: COMCreateInstance from
	 * CreateInstance when m_pUnk is 0, and COMRelease from Release when m_count reaches 0.
	 */
	protected native long COMCreateInstance();		
	protected native long COMRelease(long pUnk);
	
	
}
