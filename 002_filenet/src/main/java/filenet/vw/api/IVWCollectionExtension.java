package filenet.vw.api;

/**
 * This interface marks a VW collection that can have XPDL content appended to
 * it by a class plugged into the VW collection.
 */
public interface IVWCollectionExtension
{
	/**
	 * This method appends XPDL to the provided buffer that uses this extensions
	 * provider specific namespace.
	 * @param prefix
	 *             The prefix used by the calling object to represent XPDL writing of vw related elements.
	 * @param buffer
	 *             The buffer to which any extension related XPDL is appended.  
	 * @throws VWException
	 */
	public void toXPDL( String prefix, StringBuffer buffer) throws VWException;
}
