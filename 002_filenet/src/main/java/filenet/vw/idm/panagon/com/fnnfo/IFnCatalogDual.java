/*
 * Declares the calls the service makes on a native library: identity and system type, top folders,
 * users and groups, logon state, object creation and lookup, property and class descriptions, and
 * document queries.
 */
package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.FnIDMFolderContents;

/**
 * The COM interface that Library wraps (native library vwidmcom).
 */
public interface IFnCatalogDual extends _IUnknown
{
	public String getLabelEx();

	public String getIDEx();

	public int getSystemTypeEx();

	public IFnFolderDual[] getTopFoldersEx();

	/**
	 * Fills the given contents object instead of returning an array; GetFolderContentsThread calls
	 * it on its own thread.
	 */
	public void getTopFoldersWithPagingEx(FnIDMFolderContents contentsObj);

	public Variant getLogonIdEx();

	public IFnUser[] getUsersEx();

	public IFnGroup[] getGroupsEx();

	public IFnUser getActiveUserEx();

	public IFnGroup getActiveGroupEx();

	public String getSystemVersionEx();

	public void LogoffEx();

	public IFnPropertyDual GetExtendedPropertyEx(String varPropID);

	public IFnPropertyDual GetExtendedPropertyEx(int varPropID);

	public boolean GetStateEx(int Option);

	public boolean RefreshEx(int Option);

	public void SaveEx();

	/**
	 * Class, option and extra arguments are Variants, so one call serves each object type.
	 */
	public Object CreateObjectEx(int ObjType, Variant ClassIdent, Variant Option, Variant OptionEx1, Variant OptionEx2);

	public IFnPropertyDescriptionsDual FilterPropertyDescriptionsEx(int ObjType, Variant ClassName);

	public IFnClassDescriptionDual[] FilterClassDescriptionsEx(int ObjType, int Options);

	public Object GetObjectEx(int ObjType, Variant ObjIdent, Variant Option, Variant OptionEx1, Variant OptionEx2);

	public String getTokenEx();

	/**
	 * Results arrive as native document handles.
	 */
	public IFnDocumentDual[] performQueryEx(String ADOSource, String SQLStatement, int maxReturned, boolean includeSubFolders, String lookIn);
}
