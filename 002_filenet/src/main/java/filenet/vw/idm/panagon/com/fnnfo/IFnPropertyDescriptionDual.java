package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that PropertyDescription wraps (native library vwidmcom).
 */
public interface IFnPropertyDescriptionDual extends _IUnknown
{
	public String getName();

	public int getTypeID();

	/**
	 * The allowed values of the property, as a choices collection read by count and item.
	 */
	public IFnChoicesDual getChoices();

	public String getLabel();

	public int getSize();

	public Variant getDefaultValue();

	public boolean GetState(int Option);
}
