package filenet.vw.idm.toolkit;

/**
 * The description of a property of a document class.
 */
public interface IVWIDMPropertyDescription
{
	/** The symbolic name of the property. */
	public String getName();

	/** The type id of the property value; 0 where the library does not tell it. */
	public default int getTypeID()
	{
		// This default serves libraries that give no type; implementations that know the type
		// override it.
		return 0;
	}
}
