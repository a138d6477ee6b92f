package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.FnIDMFolderContents;
import filenet.vw.idm.panagon.api.VWIDMDebug;
import filenet.vw.ntutil.QTimer;

/**
 * Java wrapper over a native COM catalog object; each private native call has a public "Ex" twin
 * that times the call and logs the elapsed time at debug level 256.
 */
public class Library extends COMObject implements IFnCatalogDual
{
	    
	//  Static Constructors    
    static
    {
        // Loads the native library and registers every wrapper's JNI IDs before any native method
        // of this class can run; initLibrary does the work only on its first call.
        VWIDMCOM_DLL.initLibrary();
    }

    /**
     * <p> <b>Description:</b> 
     * The method that initializes Native-JNI routines.
     * 
     * Used internally by Panagon IDM APIs. 
     * 
     */
    protected static native void initIDs();
    
    
    /**
     * <p> <b>Description:</b> 
     * Library Constructor
     *  
     * @param pUnk - Pointer to pUnk.
     *
     */
    protected Library(long pUnk)
    {
        // Wraps a COM pointer obtained elsewhere, so the reference is added here; without AddRef
        // the later release would drop a reference this object never owned.
        m_pUnk = pUnk;
        // Balances the release done through COMRelease when this wrapper lets go of the pointer.
        this.AddRef();
    }

    
    /**
     * <p> <b>Description:</b> 
     * Library Constructor
     *  
     */
    public Library()
    {
        // Public construction makes a fresh native instance instead of wrapping an existing
        // pointer.
        CreateInstance();
    }

	/**
	 *  <p> <b>Description:</b> 
	 *  The method creates an instance of a Library object.
	 * 
	 * @return a pointer to the Library object created.
	 *  
	 */
    protected native long COMCreateInstance();

	/**
	 *  <p> <b>Description:</b> 
	 *  The method releases references held by the Library COM Object.
	 * 
	 * @return a pointer to the pUnknown object.
	 *  
	 */
    protected native long COMRelease(long pUnk);
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the label for the FileNet repository.
	 * 
     * @return a String containing the label.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */
    private native String getLabel();
    	    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the display name of the FileNet repository.
	 * 
     * @return a String containing the FileNet repository name.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */               
    private native String getName();
 
    /**
     * <p> <b>Description:</b> 
     * This method sets the name of the FileNet repository.
	 * 
     * @param pVal; a String object containing the name of the FileNet repository.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */       
	private native void putName(String pVal);
    	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the unique identifier of the FileNet repository.
	 * 
     * @return a String containing the identifier.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
	private native String getID();
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the object type of the FileNet repository.
	 * 
     * @return an int representing the object type.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */       
	private native int getObjectType();
    	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the system type of the FileNet repository.
	 * 
     * @return an int representing the system type,
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */        
    private native int getSystemType();

    
    /**
     * <p> <b>Description:</b> 
     * This method saves the system type of the FileNet repository.
	 * 
     * @param pVal; an int representing the system type.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */              
    private native void putSystemType(int pVal);
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the top level folders in the FileNet repository.
	 * 
     * @return an array of IFnFolderDual objects.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */     
	private native IFnFolderDual[] getTopFolders();
 
	/**
     * <p> <b>Description:</b> 
     * This method retrieves the specified portion of the top level folders in the FileNet repository. 
     * This method will also act as a setter method that returns data to an application specified
     * FnIDMFolderContents object.
     * 
     * @param contentsObj contains an application specifed marker that indicates the last object
     *        had by the application. getTopFoldersWithPaging will return the <i>next</i> page 
     *        amount of folders. The marker will change from call to call as the pages are retrieved
     *        from the server. The marker and page size are all part of the same FnIDMFolderContents
     *        class.
	 * 
	 * @throws IDMException if the operation fails.   
	 *
     */     
	private native void getTopFoldersWithPaging(FnIDMFolderContents contentsObj);
	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the identity of the user currently logged on to the FileNet repository.
	 * 
     * @return a Variant object containing the user identity.
     * 
     * @throws IDMException if the operation fails.    
     *
     */            
	private native Variant getLogonId();
    
    /**
     * <p> <b>Description:</b> 
     * This method sets the logon ID used for the FileNet repository.
	 * 
     * @param pVal; a variant containing the Logon ID.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */      
	private native void putLogonId(Variant pVal);
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the list of users defined in the FileNet repository.
	 * 
     * @return an array of IFnUser objects.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
	private native IFnUser[] getUsers();
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the list of groups defined in the FileNet repository.
	 * 
     * @return an array of IFnGroup objects.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */       
	private native IFnGroup[] getGroups();
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the active user from the FileNet repository.
	 * 
     * @return an IFnUser object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */          
	private native IFnUser getActiveUser();
	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the active group from the FileNet repository.
	 * 
     * @return an IFnGroup object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */          
	private native IFnGroup getActiveGroup();

    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the permissions of the FileNet repository.
	 * 
     * @return an IFnPermissionsList object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */          
	private native IFnPermissionsList getPermissions();
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the product version of the FileNet repository.
	 * 
     * @return a String object containing the product version.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */      
	private native String getProductVersion();
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the system version of the FileNet repository.
	 * 
     * @return a String object containing the system version.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */
	private native String getSystemVersion();

    /**
     * <p> <b>Description:</b> 
     *     Log on to the FileNet repository using the specified credential information.
	 * 
     * @param Username a String object containing the user name.
     * 
     * @param Password a String object containing the user password.
     * 
     * @param Group a String object containing the target group name. 
     * 
     * @param Options an int containing the logon options.
     * 
     * @return <code>true</code> if the logon was successful;
     *         <code>false</code> otherwise.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */          
	private native boolean Logon(String Username, String Password, String Group, int Options);
    
    
    /**
     * <p> <b>Description:</b> 
     * This method logs off the FileNet repository.
     * 
     */
	
	private native void Logoff();
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified extended properties of the FileNet repository.
	 * 
     * @param varPropID a String containing the property ID. 
     * 
     * @return an IFnPropertyDual object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */               
	private native IFnPropertyDual GetExtendedProperty(String varPropID);
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified extended properties of the FileNet repository.
	 * 
     * @param varPropID an int containing the property ID. 
     * 
     * @return an IFnPropertyDual object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */                  
	private native IFnPropertyDual GetExtendedProperty(int varPropID);
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified state information about the FileNet repository.
	 * 
     * @param Option an anyNet.IDMFlags value.
     * 
     * @return a boolean containing the state information.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */       
	private native boolean GetState(int Option);
    
    /**
     * <p> <b>Description:</b> 
     * This method refreshes the FileNet repository information.
	 * 
     * @param Option an anyNet.IDMFlags value.
     * 
     * @return a boolean result of the refresh.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */      
	private native boolean Refresh(int Option);
    
    /**
     * <p> <b>Description:</b> 
     * This method saves changes made to FileNet repository.
     * 
	 * @throws IDMException if the operation fails.    
	 *     
     */
	private native void Save();
    
    /**
     * <p> <b>Description:</b> 
     * This method creates am IDM object.
     * 
     * @param ObjType; an anyNet.IDMFlags value
     * 
     * @param ClassIdent a Variant object.
     * 
     * @param Option (optional) a Variant object.
     * 
     * @param OptionEx1 (optional) a Variant object.
     * 
     * @param OptionEx2 (optional) a Variant object.
     * 
     * @return an Object.
     * 
	 * @throws IDMException if the operation fails.    
	 *     
     */         
	private native Object CreateObject(int ObjType, Variant ClassIdent, Variant Option, Variant OptionEx1, Variant OptionEx2);	
    
    /**
     * <p> <b>Description:</b> 
     * This method returns the property description collection for a specified object type.
     * @param ObjType
     * @param ClassName
     * @return IFnPropertyDescriptionsDual
	 * @throws IDMException if the operation fails 
     */
	private native IFnPropertyDescriptionsDual FilterPropertyDescriptions(int ObjType, Variant ClassName);	
	
    /**
     * <p> <b>Description:</b> 
     * This method returns the class descriptions for a specified object type.
     * @param ObjType
     * @param Options
     * @return IFnClassDescriptionDual[]
	 * @throws IDMException if the operation fails 
     */
	private native IFnClassDescriptionDual[] FilterClassDescriptions(int ObjType, int Options);
	
    /**
     * <p> <b>Description:</b> 
     * This method get an existing IDM object.
     * 
     * @param ObjType
     * @param varID
     * @param varFlag
     * @param varExtra
     * @param varDate
     * @return Object
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */         
	private native Object GetObject(int ObjType, Variant varID, Variant varFlag, Variant varExtra, Variant varDate);
	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the token of the FileNet repository.
     * @return String
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */            
	private native String getToken();
	
    /**
     * <p> <b>Description:</b> 
     * This method runs a query and returns the matching documents.
     * @param ADOSource
     * @param SQLStatement
     * @param maxReturned
     * @param includeSubFolders
     * @param subFoldersRelation
     * @return IFnDocumentDual[]
     * 
	 * @throws IDMException if the operation fails. 
	 * 
     */         
	private native IFnDocumentDual[] performQuery(String ADOSource, String SQLStatement, int maxReturned, boolean includeSubFolders, String subFoldersRelation);

	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the label for the FileNet repository.
	 * 
     * @return a String containing the label.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */	
	public String getLabelEx()
	{
		// Every Ex wrapper follows this pattern: start the timer, make the native call, stop, log,
		// return. If the native call throws, the timer is never stopped and nothing is logged.
		QTimer timer = new QTimer();
		String res = getLabel();
		timer.stop();
		// Level 256 is the debug level every timing message in this class uses; keep it the same
		// so these messages stay together.
		VWIDMDebug.println(256,"Library:getLabelEx took "  + timer.elapsed());
	    return res;
	}
	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the display name of the FileNet repository.
	 * 
     * @return a String containing the FileNet repository name.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */       	
    public String getNameEx()
    {
		QTimer timer = new QTimer();
		String res = getName();
		timer.stop();
		VWIDMDebug.println(256,"Library:getNameEx took "  + timer.elapsed());
	    return res;
    }
  
    /**
     * <p> <b>Description:</b> 
     * This method sets the name of the FileNet repository.
	 * 
     * @param pVal; a String object containing the name of the FileNet repository.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */        
    public void putNameEx(String pVal)
    {
		QTimer timer = new QTimer();
		putName(pVal);
		timer.stop();
		VWIDMDebug.println(256,"Library:putNameEx took "  + timer.elapsed());
    }
   
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the unique identifier of the FileNet repository.
	 * 
     * @return a String containing the identifier.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */               
    public String getIDEx()
    {
		QTimer timer = new QTimer();
		String res = getID();
		timer.stop();
		VWIDMDebug.println(256,"Library:getIDEx took "  + timer.elapsed());
	    return res;
    }
   
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the object type of the FileNet repository.
	 * 
     * @return an int representing the object type.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
    public int getObjectTypeEx()
    {
		QTimer timer = new QTimer();
		int res = getObjectType();
		timer.stop();
		VWIDMDebug.println(256,"Library:getObjectTypeEx took "  + timer.elapsed());
	    return res;
    }
  
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the system type of the FileNet repository.
	 * 
     * @return an int representing the system type.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */            
    public int getSystemTypeEx()
    {
		QTimer timer = new QTimer();
		int res = getSystemType();
		timer.stop();
		VWIDMDebug.println(256,"Library:getSystemTypeEx took "  + timer.elapsed());
	    return res;
    }

    /**
     * <p> <b>Description:</b> 
     * This method saves the system type of the FileNet repository.
	 * 
     * @param pVal; an int representing the system type.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */          
    public void putSystemTypeEx(int pVal)
    {
		QTimer timer = new QTimer();
		putSystemType(pVal);
		timer.stop();
		VWIDMDebug.println(256,"Library:putSystemTypeEx took "  + timer.elapsed());
    }
   
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the top level folders in the FileNet repository.
	 * 
     * @return an array of IFnFolderDual objects.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */         
	public IFnFolderDual[] getTopFoldersEx()
	{
		QTimer timer = new QTimer();
		// The array is handed back as the native layer returned it; an empty repository or a null
		// result is not checked here.
		IFnFolderDual[] res = getTopFolders();
		timer.stop();
		VWIDMDebug.println(256,"Library:getTopFoldersEx took "  + timer.elapsed());
		return res;
	}

	/**
     * <p> <b>Description:</b> 
     * This method retrieves the specified portion of the top level folders in the FileNet repository. 
     * This method will also act as a setter method that returns data to an application specified
     * FnIDMFolderContents object.
     * 
     * @param contentsObj contains an application specifed marker that indicates the last object
     *        had by the application. getTopFoldersWithPaging will return the <i>next</i> page 
     *        amount of folders. The marker will change from call to call as the pages are retrieved
     *        from the server. The marker and page size are all part of the same FnIDMFolderContents
     *        class.
	 * 
	 * @throws IDMException if the operation fails.    
	 *
     */         
	public void getTopFoldersWithPagingEx( FnIDMFolderContents contentsObj )
	{
		QTimer timer = new QTimer();
		// Results come back inside contentsObj, whose marker moves forward on each call, so the
		// same object must be passed again to get the next page.
		getTopFoldersWithPaging( contentsObj );
		timer.stop();
		VWIDMDebug.println(256,"Library:getTopFoldersWithPagingEx took "  + timer.elapsed());
		return;
	}

	/**
     * <p> <b>Description:</b> 
     * This method retrieves the identity of the user currently logged on to the FileNet repository.
	 * 
     * @return a Variant object containing the user identity.
     * 
     * @throws IDMException if the operation fails.    
     *
     */               
	public Variant getLogonIdEx()
    {
		QTimer timer = new QTimer();
		Variant res = getLogonId();
		timer.stop();
		VWIDMDebug.println(256,"Library:getLogonIdEx took "  + timer.elapsed());
        return res;
    }

    /**
     * <p> <b>Description:</b> 
     * This method sets the logon ID used for the FileNet repository.
	 * 
     * @param pVal; a variant containing the Logon ID.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */             
	public void putLogonIdEx(Variant pVal)
    {
		QTimer timer = new QTimer();
		putLogonId(pVal);
		timer.stop();
		VWIDMDebug.println(256,"Library:putLogonIdEx took "  + timer.elapsed());
    }

    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the list of users defined in the FileNet repository.
	 * 
     * @return an array of IFnUser objects.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */            
	public IFnUser[] getUsersEx()
    {
		QTimer timer = new QTimer();
		IFnUser[] res = getUsers();
		timer.stop();
		// The log text carries a leftover type prefix; other code matching these debug lines
		// depends on this exact text.
		VWIDMDebug.println(256,"Library:vw.idm.panagon.com.fnnfo.IFnUser[] getUsersEx took "  + timer.elapsed());
        return res;
    }

    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the list of groups defined in the FileNet repository.
	 * 
     * @return an array of IFnGroup objects.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
	public IFnGroup[] getGroupsEx()
    {
		QTimer timer = new QTimer();
		IFnGroup[] res = getGroups();
		timer.stop();
		VWIDMDebug.println(256,"Library:vw.idm.panagon.com.fnnfo.IFnGroup[] getGroupsEx took "  + timer.elapsed());
        return res;
    }

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the active user from the FileNet repository.
	 * 
     * @return an IFnUser object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */               
	public IFnUser getActiveUserEx()
    {
		QTimer timer = new QTimer();
		IFnUser res = getActiveUser();
		timer.stop();
		VWIDMDebug.println(256,"Library:vw.idm.panagon.com.fnnfo.IFnUser getActiveUserEx took "  + timer.elapsed());
        return res;
    }

	/**
     * <p> <b>Description:</b> 
     * This method retrieves the active group from the FileNet repository.
	 * 
     * @return an IFnGroup object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */               
	public IFnGroup getActiveGroupEx()
    {
		QTimer timer = new QTimer();
		IFnGroup res = getActiveGroup();
		timer.stop();
		VWIDMDebug.println(256,"Library:vw.idm.panagon.com.fnnfo.IFnGroup getActiveGroupEx took "  + timer.elapsed());
        return res;
    }

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the permissions of the FileNet repository.
	 * 
     * @return an IFnPermissionsList object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */               
	public IFnPermissionsList getPermissionsEx()
    {
		QTimer timer = new QTimer();
		IFnPermissionsList res = getPermissions();
		timer.stop();
		VWIDMDebug.println(256,"Library:vw.idm.panagon.com.fnnfo.IFnPermissionsList getPermissionsEx took "  + timer.elapsed());
        return res;
    }

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the product version of the FileNet repository.
	 * 
     * @return a String object containing the product version.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */              
	public String getProductVersionEx()
    {
		QTimer timer = new QTimer();
		String res = getProductVersion();
		timer.stop();
		VWIDMDebug.println(256,"Library:lang.String getProductVersionEx took "  + timer.elapsed());
        return res;
    }
   
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the system version of the FileNet repository.
	 * 
     * @return a String object containing the system version.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */     
	public String getSystemVersionEx()
    {
		QTimer timer = new QTimer();
		String res = getSystemVersion();
		timer.stop();
		VWIDMDebug.println(256,"Library:lang.String getSystemVersionEx took "  + timer.elapsed());
        return res;
    }
    
    
    /**
     * <p> <b>Description:</b> 
     *     Log on to the FileNet repository using the specified credential information.
	 * 
     * @param Username a String object containing the user name.
     * 
     * @param Password a String object containing the user password.
     * 
     * @param Group a String object containing the target group name. 
     * 
     * @param Options an int containing the logon options.
     * 
     * @return <code>true</code> if the logon was successful;
     *         <code>false</code> otherwise.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */          
	public boolean LogonEx(String Username, String Password, String Group, int Options)
    {
		QTimer timer = new QTimer();
		// Only the user name is logged, never the password or the group.
		boolean res = Logon(Username, Password, Group, Options);
		timer.stop();
		// The user name goes into the debug log; the "lang.String" prefix is part of the existing
		// message text.
		VWIDMDebug.println(256,"Library:lang.String Logon ("+ Username +") took "  + timer.elapsed());
        return res;        
    }

    /**
     * <p> <b>Description:</b> 
     * This method logs off the FileNet repository.
     * 
     */
	public void LogoffEx()
    {
		QTimer timer = new QTimer();
		// No value is returned, so a failed logoff shows only as an exception from the native
		// call.
		this.Logoff();
		timer.stop();
		VWIDMDebug.println(256,"Library:LogoffEx took "  + timer.elapsed());
    }
    
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified extended properties of the FileNet repository.
	 * 
     * @param varPropID a String containing the property ID. 
     * 
     * @return an IFnPropertyDual object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */          
	public IFnPropertyDual GetExtendedPropertyEx(String varPropID)
    {
		QTimer timer = new QTimer();
		IFnPropertyDual res = GetExtendedProperty(varPropID);
		timer.stop();
		// The property ID is logged so slow lookups can be traced to one property; a null ID is
		// printed as "null".
		VWIDMDebug.println(256,"Library:GetExtendedPropertyEx " + varPropID + " took "  + timer.elapsed());
        return res;        
    }

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified extended properties of the FileNet repository.
	 * 
     * @param varPropID an int containing the property ID. 
     * 
     * @return an IFnPropertyDual object.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */              
	public IFnPropertyDual GetExtendedPropertyEx(int varPropID)
    {
		QTimer timer = new QTimer();
		IFnPropertyDual res = GetExtendedProperty(varPropID);
		timer.stop();
		// The int overload logs the numeric ID; the native overload that runs is chosen from the
		// argument type.
		VWIDMDebug.println(256,"Library:GetExtendedPropertyEx " + Integer.toString(varPropID) + " took "  + timer.elapsed());
        return res;        
    }

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified state information about the FileNet repository.
	 * 
     * @param Option an anyNet.IDMFlags value.
     * 
     * @return a boolean containing the state information.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
	public boolean GetStateEx(int Option)
    {
		QTimer timer = new QTimer();
		boolean res = GetState(Option);
		timer.stop();
		// The option flag is logged with the timing, because the same option can take different
		// times.
		VWIDMDebug.println(256,"Library:GetStateEx " + Integer.toString(Option)  + " took "  + timer.elapsed());
        return res;                
    }
  
    /**
     * <p> <b>Description:</b> 
     * This method refreshes the FileNet repository information.
	 * 
     * @param Option an anyNet.IDMFlags value.
     * 
     * @return a boolean result of the refresh.
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
	public boolean RefreshEx(int Option)
    {
		QTimer timer = new QTimer();
		boolean res = Refresh(Option);
		timer.stop();
		VWIDMDebug.println(256,"Library:RefreshEx took "  + timer.elapsed());
        return res;        
    }
    
    /**
     * <p> <b>Description:</b> 
     * This method saves changes made to FileNet repository.
     * 
	 * @throws IDMException if the operation fails.    
	 *     
     */
	public void SaveEx()
    {
		QTimer timer = new QTimer();
		Save();
		timer.stop();
		VWIDMDebug.println(256,"Library:SaveEx took "  + timer.elapsed());
    }
  
    /**
     * <p> <b>Description:</b> 
     * This method creates am IDM object.
     * 
     * @param ObjType; an anyNet.IDMFlags value
     * 
     * @param ClassIdent a Variant object.
     * 
     * @param Option (optional) a Variant object.
     * 
     * @param OptionEx1 (optional) a Variant object.
     * 
     * @param OptionEx2 (optional) a Variant object.
     * 
     * @return an Object.
     * 
	 * @throws IDMException if the operation fails.    
	 *     
     */    
	public Object CreateObjectEx(int ObjType, Variant ClassIdent, Variant Option, Variant OptionEx1, Variant OptionEx2)
    {
		QTimer timer = new QTimer();
		// The optional Variant arguments are passed on unchanged; whether null is accepted is up
		// to the native layer.
		Object res = CreateObject(ObjType, ClassIdent, Option, OptionEx1, OptionEx2);
		timer.stop();
		VWIDMDebug.println(256,"Library:CreateObjectEx took "  + timer.elapsed());
        return res;        
    }
	
	/**
	 * Returns the property description collection for a specified object type.
	 * 
	 * @param ObjType
	 * @param ClassName
	 * @return IFnPropertyDescriptionsDual
	 */
	public IFnPropertyDescriptionsDual FilterPropertyDescriptionsEx(int ObjType, Variant ClassName)
	{
		QTimer timer = new QTimer();
		IFnPropertyDescriptionsDual res = FilterPropertyDescriptions(ObjType, ClassName);
		timer.stop();
		VWIDMDebug.println(256,"Library:FilterPropertyDescriptionsEx took "  + timer.elapsed());
        return res; 
	}
	
	/**
	 * Returns the class descriptions for a specified object type.
	 * 
	 * @param ObjType
	 * @param Options
	 * @return IFnClassDescriptionDual[]
	 */
	public IFnClassDescriptionDual[] FilterClassDescriptionsEx(int ObjType, int Options)
	{
        QTimer timer = new QTimer();
        IFnClassDescriptionDual[] res = FilterClassDescriptions(ObjType, Options);
        timer.stop();
        VWIDMDebug.println(256,"Library:FilterClassDescriptionsEx took "  + timer.elapsed());
        return res;
	}
	
    /**
     * <p> <b>Description:</b> 
     * This method get an existing IDM object.
     * 
     * @param ObjType
     * @param ObjIdent
     * @param Option
     * @param OptionEx1
     * @param OptionEx2
     * @return Object
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
	public Object GetObjectEx(int ObjType, Variant ObjIdent, Variant Option, Variant OptionEx1, Variant OptionEx2)
    {
		QTimer timer = new QTimer();
		Object res = GetObject(ObjType, ObjIdent, Option, OptionEx1, OptionEx2);
		timer.stop();
		// ObjIdent.toString() is called for the log before the result is returned, so a null
		// ObjIdent throws NullPointerException here even if the native call accepted it.
		VWIDMDebug.println(256,"Library:GetObjectEx "+ ObjIdent.toString()+ " took "  + timer.elapsed());
        return res;        
    }
	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves the token of the FileNet repository.
     * @return String
     * 
	 * @throws IDMException if the operation fails.    
	 *
     */           
	 public String getTokenEx()
    {
		QTimer timer = new QTimer();
		String res = getToken();
		timer.stop();
		VWIDMDebug.println(256,"Library:getTokenEx took "  + timer.elapsed());
        return res;     
    }
	 
    /**
     * <p> <b>Description:</b> 
     * This method runs a query and returns the matching documents.
     * @param ADOSource
     * @param SQLStatement
     * @param maxReturned
     * @param includeSubFolders
     * @param lookIn
     * @return IFnDocumentDual[]
     * 
	 * @throws IDMException if the operation fails. 
	 * 
     */         
	 public IFnDocumentDual[] performQueryEx(String ADOSource, String SQLStatement, int maxReturned, boolean includeSubFolders, String lookIn)
	{
		QTimer timer = new QTimer();
		// lookIn goes to the native parameter named subFoldersRelation; maxReturned is passed on
		// without a range check.
		IFnDocumentDual[] res = performQuery(ADOSource,SQLStatement,maxReturned,includeSubFolders, lookIn);
		timer.stop();
		VWIDMDebug.println(256,"Library:performQueryEx took "  + timer.elapsed());
        return res;     
	}

}
