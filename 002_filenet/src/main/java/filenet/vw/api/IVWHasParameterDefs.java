package filenet.vw.api;

/**
 * This interface marks a class as having the possibility of referencing a VWParameterDefinition.
 */
interface IVWHasParameterDefs
{
	/**
	 * This method provides a VWSession associated with this map element.
	 * 
	 * @return The VWSession associated with this map element
	 * 
	 * @throws VWException
	 */
	public VWSession getSession() throws VWException;

	/**
	 * This method provides a parameter associated with this map element.
	 * 
	 * @return The parameter associated with this map element or null if none
	 * 
	 * @throws VWException
	 */
	public VWParameterDefinition getParameterDefinition( String param ) throws VWException;
}
