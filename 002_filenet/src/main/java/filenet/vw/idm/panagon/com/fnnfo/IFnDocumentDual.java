/*
 * Declares the calls the service makes on a native document: identity, class description,
 * permissions, version handle, extended properties by name or id, state, saving, and relationship
 * filtering.
 */
package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Document wraps (native library vwidmcom).
 */
public interface IFnDocumentDual extends _IUnknown
{
	public IFnClassDescriptionDual getClassDescriptionEx();

	public String getIDEx();

	public String getLabelEx();

	public IFnPermissionsList getPermissionsEx();

	public IFnVersionableDual getVersionEx();

	public String getTypeNameEx();

	public IFnPropertyDual GetExtendedPropertyEx(String propName);

	public IFnPropertyDual GetExtendedPropertyEx(int propID);

	public boolean GetStateEx(int Option);

	public void SaveEx();

	public void SaveNewEx(String Files,int SaveNewOptions);

	/**
	 * Returns relationship handles, the type FnIDMWorkflowLink reads.
	 */
	public IFnRelationDual[] FilterRelationshipsEx(String RelationshipClassName,int FilterOption,int Option);
}
