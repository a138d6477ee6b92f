package filenet.ws.utils;

/**
 * Namespaces and schemas of the web service messages the process engine sends and receives.
 */
public class WSConstants
{
	private static WSConstants s_default = null;

	/** Namespace of the generic process engine message headers. */
	public final String P8BPM_NS_GENERIC;

	/** Schema of the reply header (element ReplyHeader in P8BPM_NS_GENERIC). */
	public final String P8BPM_SCHEMA_REPLYHEADER;

	private WSConstants(String nsGeneric)
	{
		P8BPM_NS_GENERIC = nsGeneric;
		// The target namespace is nsGeneric, so ReplyHeader belongs to that namespace. "##other"
		// lets it carry any number of elements from other namespaces, each validated laxly.
		P8BPM_SCHEMA_REPLYHEADER =
			"<xsd:schema elementFormDefault=\"qualified\" targetNamespace=\"" + nsGeneric + "\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xsd:element name=\"ReplyHeader\">"
			+ "<xsd:complexType><xsd:sequence>"
			+ "<xsd:any namespace=\"##other\" processContents=\"lax\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"
			+ "</xsd:sequence></xsd:complexType>"
			+ "</xsd:element>"
			+ "</xsd:schema>";
	}

	/**
	 * Synchronized so that concurrent first calls build a single shared instance instead of two.
	 */
	public static synchronized WSConstants getDefaultWSConstants()
	{
		if (s_default == null)
			s_default = new WSConstants("http://www.fentanix.com/process/2004/Generic");
		return s_default;
	}
}
