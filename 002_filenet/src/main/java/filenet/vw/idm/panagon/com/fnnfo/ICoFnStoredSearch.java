package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that StoredSearch wraps (native library vwidmcom).
 */
public interface ICoFnStoredSearch extends _IUnknown
{
	public String getID();

	public String getLabel();

	public IFnPermissionsList getPermissions();

	public void Save(int Option, String Path);

	/**
	 * There are two overloads: the property is found by name or by numeric id.
	 */
	public IFnPropertyDual GetExtendedProperty(String varPropID);

	public IFnPropertyDual GetExtendedProperty(int varPropID);
}
