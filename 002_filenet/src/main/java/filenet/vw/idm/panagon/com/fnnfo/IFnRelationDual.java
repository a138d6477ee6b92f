package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that Relationship wraps (native library vwidmcom).
 */
public interface IFnRelationDual extends _IUnknown
{
	public String getID();

	public String getName();

	public int getObjectType();

	public int getSystemType();

	public Object getHead();

	public void putHead(Object pVal);

	public String getHeadID();

	public void putHeadID(String pVal);

	public Object getTail();

	public void putTail(Object pVal);

	public String getTailID();

	public void putTailID(String pVal);

	public IFnClassDescriptionDual getClassDescription();

	public IFnPropertiesDual getProperties();

	public boolean GetState(int Option);

	public void Delete();

	public void Save();

	public IFnPropertyDual GetExtendedProperty(String varPropID);

	public IFnPropertyDual GetExtendedProperty(int varPropID);
}
