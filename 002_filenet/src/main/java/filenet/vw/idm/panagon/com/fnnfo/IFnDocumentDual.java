package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Document wraps (native library vwidmcom).
 */
public interface IFnDocumentDual extends _IUnknown
{
	public IFnClassDescriptionDual getClassDescriptionEx();

	public IFnFolderDual[] getFoldersFiledInEx();

	public String getIDEx();

	public String getLabelEx();

	public IFnCatalogDual getLibraryEx();

	public String getNameEx();

	public int getObjectTypeEx();

	public int getPageCountEx();

	public IFnPermissionsList getPermissionsEx();

	public IFnPropertiesDual getPropertiesEx();

	public int getSystemTypeEx();

	public IFnVersionableDual getVersionEx();

	public String getMimeTypeEx();

	public String getIconFileEx();

	public String getTypeNameEx();

	public void DeleteEx();

	public IFnPropertyDual GetExtendedPropertyEx(String propName);

	public IFnPropertyDual GetExtendedPropertyEx(int propID);

	public boolean GetStateEx(int Option);

	public void LaunchEx(int LaunchOption);

	public void SaveEx();

	public void SaveNewEx(String Files,int SaveNewOptions);

	public void RefreshEx(int Option);

	public IFnRelationDual[] FilterRelationshipsEx(String RelationshipClassName,int FilterOption,int Option);
}
