package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that StoredSearch wraps (native library vwidmcom).
 */
public interface ICoFnStoredSearch extends _IUnknown
{
	public String getName();

	public IFnPropertiesDual getProperties();

	public String getID();

	public IFnClassDescriptionDual getClassDescription();

	public int getObjectType();

	public int getSystemType();

	public IFnCatalogDual getLibrary();

	public String getLabel();

	public void putLabel(String pVal);

	public IFnPermissionsList getPermissions();

	public void Save(int Option, String Path);

	public void SaveNew(int Option, String Path);

	public void Launch(int Option);

	public void Delete();

	public IFnPropertyDual GetExtendedProperty(String varPropID);

	public IFnPropertyDual GetExtendedProperty(int varPropID);

	public boolean GetState(int Option);

	public void Refresh(int Option);

	public String getXMLCommand();

	public String getXMLUICommand();

	public String getXMLValues();

	public void putXMLValues(String pVal);

	public IFnCatalogDual getTargetLibrary();

	public void Load(Variant ObjectOrID);
}
