package filenet.vw.api;

/**
 * This interface marks a class as having the possibility of a reference to a fault.
 */
public interface IVWHasFault
{
	/**
	 * This method provides a fault associated with map element derived from this
	 * interface.
	 * @return The fault associated with this map element or null if none.
	 * @throws VWException
	 */
	public VWFaultDefinition getFault( String step ) throws VWException;
	
	/**
	 * Unlike getFault, this declares no VWException and takes no argument.
	 */
	public VWCompoundStepDefinition getStep();
}
