/*
 * Declares the calls a client makes on one library over RMI. Objects are named by string ids, and
 * results come back as serializable BasicIDM values, arrays of them or raw bytes for document
 * content. Every method declares both RemoteException and Exception, so callers must handle
 * failures of the transport and of the library separately.
 */
package filenet.vw.idm.panagon.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A library of the library service, used remotely (RMI) by the clients.
 */
public interface IFnIDMLibrary extends Remote
{
	public BasicIDMItem[] getTopFoldersEx() throws RemoteException, Exception;

	public BasicIDMDocClass GetDocClass(String docClassName) throws RemoteException, Exception;

	public BasicIDMItem GetObject(int ObjType, String ObjIdent) throws RemoteException, Exception;

	public BasicIDMLogonResult Logon(String Username, String Password, String Group) throws RemoteException, Exception;

	public boolean GetState(int option) throws RemoteException, Exception;

	/**
	 * Creates, files and fills a document in one call: property names and values, and grantee
	 * names, types and accesses, arrive as separate arrays, with the content as bytes.
	 */
	public BasicIDMDocument CreateDocument(String docClass, String folderIDtoFile, String fileName, String[] propNames, Object[] propVals, String[] granteeNames, int[] granteeTypes, int[] granteeAccesses, byte[] docContents) throws RemoteException, Exception;

	public BasicIDMWorkflowLink createWorkflowLink(String docClass, String docID, String name, String subject, String wfDefDocID, String wfTitle, int eventType, String expression) throws RemoteException, Exception;

	public BasicIDMDocument[] getDocVersions(String id) throws RemoteException, Exception;

	/**
	 * Checkout and copy share one signature; only the method chosen decides whether the version is
	 * checked out while its content is read.
	 */
	public byte[] checkoutVersionContent(String id) throws RemoteException, Exception;

	public byte[] copyVersionContent(String id) throws RemoteException, Exception;

	/**
	 * Content goes in as bytes with a file name, and the updated document comes back.
	 */
	public BasicIDMDocument checkinVersionContent(String id,byte[] docContents,String fileName) throws RemoteException, Exception;

	public BasicIDMDocument cancelCheckout(String id) throws RemoteException, Exception;

	public BasicIDMDocument markCheckout(String id) throws RemoteException, Exception;

	public BasicIDMDocClass getDocClassForDoc(String id) throws RemoteException, Exception;

	/**
	 * The isolated region is an int, matching the IsolatedRegion field of BasicIDMWorkflowLink.
	 */
	public BasicIDMWorkflowLink[] getChildWorkflowLinks(String id,int eventType,int isolatedRegion) throws RemoteException, Exception;

	public BasicIDMWorkflowLink[] getDocWorkflowLinksForLaunch(String id, int eventType, int isolatedRegion, boolean evalExpr) throws RemoteException, Exception;

	public Object getDocProp(String id,String propName) throws RemoteException, Exception;

	/**
	 * Several properties of one document are fetched in a single remote call rather than one
	 * getDocProp call each.
	 */
	public Object[] getDocProps(String id,String[] propNames) throws RemoteException, Exception;

	public void setDocProps(String id,String[] sKeys,Object[] values) throws RemoteException, Exception;

	public BasicIDMDocument refreshDoc(String id) throws RemoteException, Exception;

	public BasicIDMItem[] getFolderContents(String id) throws RemoteException, Exception;

	public Object getFolderProp(String id,String propName) throws RemoteException, Exception;

	public void setFolderProps(String id,String[] keys,Object[] values) throws RemoteException, Exception;

	public BasicIDMFolder refreshFolder(String id) throws RemoteException, Exception;

	public String getVWVersion(String docId) throws RemoteException, Exception;

	public void setVWVersion(String docId,String vwVersion) throws RemoteException, Exception;

	public void saveWorkflowLink(BasicIDMWorkflowLink link) throws RemoteException, Exception;

	public void deleteWorkflowLink(String linkId) throws RemoteException, Exception;

	public void validateWorkflowLink(BasicIDMWorkflowLink link) throws RemoteException, Exception;

	public boolean userCanChangePermissions(String userName, String objectId, int objectType) throws RemoteException, Exception;

	/**
	 * Paged counterpart of getFolderContents: initBufSize sizes the first batch instead of
	 * returning everything in one array.
	 */
	public BasicIDMFolderContents getFolderContentsWithPaging(String id,int initBufSize) throws RemoteException, Exception;
}
