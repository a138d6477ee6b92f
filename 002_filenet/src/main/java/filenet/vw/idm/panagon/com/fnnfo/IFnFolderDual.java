package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.FnIDMFolderContents;

/**
 * The COM interface that Folder wraps (native library vwidmcom).
 */
public interface IFnFolderDual extends _IUnknown
{
	public IFnFolderDual[] getSubFoldersEx();

	public String getLabelEx();

	public IFnPropertiesDual getPropertiesEx();

	public int getObjectTypeEx();

	public String getIDEx();

	public String getPathNameEx();

	public String getNameEx();

	public void putNameEx(String pVal);

	public IFnCatalogDual getLibraryEx();

	public Object getParentEx();

	public IFnClassDescriptionDual getClassDescriptionEx();

	public int getSystemTypeEx();

	public IFnPermissionsList getPermissionsEx();

	public Object[] GetContentsEx(int ContentType);

	public boolean GetStateEx(int Option);

	public void RefreshEx(int Option);

	public IFnPropertyDual GetExtendedPropertyEx(String propID);

	public IFnPropertyDual GetExtendedPropertyEx(int propID);

	public void SaveEx();

	public void SaveNewEx(int Options);

	public void GetContentsWithPagingEx(FnIDMFolderContents contentsObj, boolean isDS);
}
