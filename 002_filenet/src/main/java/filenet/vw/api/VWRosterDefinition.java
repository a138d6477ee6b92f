package filenet.vw.api;

/**
 * The definition of a roster, the table of the workflows in progress, with its exposed fields
 * and indexes.
 */
public class VWRosterDefinition extends VWTableDefinition
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only this package creates it, and the name goes to VWTableDefinition.
	 */
	VWRosterDefinition(String name)
	{
		super(name);
	}
}
