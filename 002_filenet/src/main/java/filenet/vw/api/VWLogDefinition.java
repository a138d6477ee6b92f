package filenet.vw.api;

/**
 * The definition of an event log table with its exposed fields and indexes.
 */
public class VWLogDefinition extends VWTableDefinition
{
	private static final long serialVersionUID = 1L;

	VWLogDefinition(String name)
	{
		// Only this package creates log definitions; they add nothing to VWTableDefinition.
		super(name);
	}
}
