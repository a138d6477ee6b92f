package filenet.ws.api;

/**
 * An entry of a WSDL definition's type graph (a type, an element or an element declaration) that
 * holds references to other entries.
 */
public interface IWSTypeEntry
{
	/**
	 * Drops the references this entry holds so the graph can be collected.
	 */
	void releaseReferences();
}
