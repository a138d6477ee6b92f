package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The COM interface that PropertyDescription wraps (native library vwidmcom).
 */
public interface IFnPropertyDescriptionDual extends _IUnknown
{
	public String getName();

	public int getTypeID();

	public int getInstanceType();

	public IFnChoicesDual getChoices();

	public String getLabel();

	public int getSize();

	public Variant getDefaultValue();

	public String FormatValue(Variant Value);

	public boolean ValidateValue(Variant Value, boolean CaseSensitive);

	public IFnPropertyDual GetExtendedProperty(String varPropID);

	public IFnPropertyDual GetExtendedProperty(int varPropID);

	public boolean GetState(int Option);
}
