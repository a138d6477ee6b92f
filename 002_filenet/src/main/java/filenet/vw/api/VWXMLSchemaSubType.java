package filenet.vw.api;

/**
 * The XML Schema built-in type a web service parameter has on the wire, where the process field
 * type alone does not say it (a process integer may be an xsd:int, xsd:long, xsd:short, ...).
 * Each sub type maps to the process field type that holds its values.
 */
public final class VWXMLSchemaSubType
{
	/**
	 * These are the process field type codes that getVWFieldTypeForSchemaSubType returns. Each is
	 * a distinct bit.
	 */
	private static final int INTEGER = 1;
	private static final int STRING = 2;
	private static final int BOOLEAN = 4;
	private static final int FLOAT = 8;
	private static final int TIME = 16;

	/** The sub types by number: the XML Schema name and the process field type. */
	private static final Object[][] TYPES = {
		{ "string", Integer.valueOf(STRING) },
		{ "normalizedString", Integer.valueOf(STRING) },
		{ "token", Integer.valueOf(STRING) },
		{ "anyURI", Integer.valueOf(STRING) },
		{ "QName", Integer.valueOf(STRING) },
		{ "base64Binary", Integer.valueOf(STRING) },
		{ "hexBinary", Integer.valueOf(STRING) },
		{ "duration", Integer.valueOf(STRING) },
		{ "boolean", Integer.valueOf(BOOLEAN) },
		{ "decimal", Integer.valueOf(FLOAT) },
		{ "float", Integer.valueOf(FLOAT) },
		{ "double", Integer.valueOf(FLOAT) },
		{ "integer", Integer.valueOf(INTEGER) },
		{ "int", Integer.valueOf(INTEGER) },
		{ "long", Integer.valueOf(INTEGER) },
		{ "short", Integer.valueOf(INTEGER) },
		{ "byte", Integer.valueOf(INTEGER) },
		{ "nonNegativeInteger", Integer.valueOf(INTEGER) },
		{ "positiveInteger", Integer.valueOf(INTEGER) },
		{ "nonPositiveInteger", Integer.valueOf(INTEGER) },
		{ "negativeInteger", Integer.valueOf(INTEGER) },
		{ "unsignedLong", Integer.valueOf(INTEGER) },
		{ "unsignedInt", Integer.valueOf(INTEGER) },
		{ "unsignedShort", Integer.valueOf(INTEGER) },
		{ "unsignedByte", Integer.valueOf(INTEGER) },
		{ "date", Integer.valueOf(TIME) },
		{ "dateTime", Integer.valueOf(TIME) },
		{ "time", Integer.valueOf(TIME) },
	};

	private VWXMLSchemaSubType()
	{
	}

	public static boolean isValid(int subType)
	{
		// A sub type is the index of its row in TYPES, so the order of the rows is the numbering.
		// For example, 0 is "string", 8 is "boolean", 12 is "integer" and 27 is "time". Inserting
		// or moving a row renumbers every row after it.
		return subType >= 0 && subType < TYPES.length;
	}

	/**
	 * The XML Schema name of the sub type; null for a number that is not a sub type.
	 */
	public static String typeToString(int subType)
	{
		return isValid(subType) ? (String)TYPES[subType][0] : null;
	}

	/**
	 * The process field type that holds values of the sub type; 0 for a number that is not a sub
	 * type.
	 */
	public static int getVWFieldTypeForSchemaSubType(int subType)
	{
		// 0 is none of the field type codes above, so it marks a number that is not a sub type.
		return isValid(subType) ? ((Integer)TYPES[subType][1]).intValue() : 0;
	}
}
