package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Relationship wraps (native library vwidmcom).
 */
public interface IFnRelationDual extends _IUnknown
{
	public String getID();

	public String getHeadID();

	/**
	 * Head and tail are the ids of the two ends of the relationship; Save() stores the changes.
	 */
	public void putHeadID(String pVal);

	public String getTailID();

	public void putTailID(String pVal);

	public IFnPropertiesDual getProperties();

	public boolean GetState(int Option);

	public void Delete();

	public void Save();
}
