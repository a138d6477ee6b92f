/*
 * Declares the folder calls of the native COM wrapper: label, id, permissions, contents, extended
 * properties and save.
 */
package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.FnIDMFolderContents;

/**
 * The COM interface that Folder wraps (native library vwidmcom).
 */
public interface IFnFolderDual extends _IUnknown
{
	public String getLabelEx();

	public String getIDEx();

	public IFnPermissionsList getPermissionsEx();

	public Object[] GetContentsEx(int ContentType);

	public IFnPropertyDual GetExtendedPropertyEx(String propID);

	public IFnPropertyDual GetExtendedPropertyEx(int propID);

	public void SaveEx();

	/**
	 * Returns nothing; the results land in the given contents object.
	 */
	public void GetContentsWithPagingEx(FnIDMFolderContents contentsObj, boolean isDS);
}
