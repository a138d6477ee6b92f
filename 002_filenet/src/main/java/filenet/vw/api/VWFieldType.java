package filenet.vw.api;

import filenet.vw.base.VWString;
import filenet.vw.base.exprcomp.VWCompiledRefExpr;
import filenet.vw.base.exprcomp.VWExpr;

import java.util.Date;

/**
 * The data types of workflow fields, parameters and expression results. The type codes are bit
 * values: 1 integer, 2 string, 4 boolean, 8 float, 16 time, 32 attachment and 64 participant.
 */
public final class VWFieldType
{
	public static final int FIELD_TYPE_INT = 1;
	public static final int FIELD_TYPE_STRING = 2;
	public static final int FIELD_TYPE_BOOLEAN = 4;
	public static final int FIELD_TYPE_FLOAT = 8;
	public static final int FIELD_TYPE_TIME = 16;
	public static final int FIELD_TYPE_ATTACHMENT = 32;
	public static final int FIELD_TYPE_PARTICIPANT = 64;

	/**
	 * The three arrays run in parallel: NAMES[i] and LOCALIZED[i] belong to TYPES[i].
	 */
	private static final int[] TYPES = { FIELD_TYPE_INT, FIELD_TYPE_STRING, FIELD_TYPE_BOOLEAN, FIELD_TYPE_FLOAT, FIELD_TYPE_TIME, FIELD_TYPE_ATTACHMENT, FIELD_TYPE_PARTICIPANT };
	private static final String[] NAMES = { "int", "string", "boolean", "float", "time", "attachment", "participant" };
	private static final String[] LOCALIZED = { "Integer", "String", "Boolean", "Float", "Time", "Attachment", "Participant" };

	private VWFieldType()
	{
	}

	public static boolean isValid(int type)
	{
		// Only a single code matches, so a combination such as 3 (integer and string) is not
		// valid.
		return indexOf(type) >= 0;
	}

	/**
	 * The name of the type as written in XML and in expressions; an unknown code gives
	 * "unknown(code)".
	 */
	public static String typeToString(int type)
	{
		int i = indexOf(type);
		return (i < 0) ? "unknown(" + type + ")" : NAMES[i];
	}

	/**
	 * The type code of a name written by typeToString (case is ignored), or 0 when the name is no type.
	 */
	public static int stringToType(String name)
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			if (NAMES[i].equalsIgnoreCase(name))
				return TYPES[i];
		}
		// 0 is no type code, so it stands for "no type". A null name also gives 0.
		return 0;
	}

	public static String getLocalizedString(int type)
	{
		int i = indexOf(type);
		if (i < 0)
			return new VWString("vw.api.VWFieldTypeUnknown", "Unknown type ({0})", String.valueOf(type)).toString();
		// The message key is built from the English name, for example vw.api.VWFieldTypeInteger.
		return new VWString("vw.api.VWFieldType" + LOCALIZED[i], LOCALIZED[i]).toString();
	}

	/**
	 * Whether a value of type source may be given where type target is wanted: the same type, or
	 * an integer where a float is wanted.
	 */
	public static boolean isCompatibleType(int target, int source)
	{
		// The same type counts as compatible only when it is a known type, so isCompatibleType(0,
		// 0) is false.
		if (target == source)
			return isValid(target);
		// This works one way only: a float is not accepted where an integer is wanted.
		return (target == FIELD_TYPE_FLOAT) && (source == FIELD_TYPE_INT);
	}

	/**
	 * The field type of a Java value (an array gives the type of its elements); a null value, which
	 * sets no type of its own, counts as a string.
	 */
	public static int getVWFieldType(Object value)
	{
		if (value == null)
			return FIELD_TYPE_STRING;
		Class<?> cls = value.getClass();
		// Arrays of arrays are unwrapped too, so an int[][] value gives FIELD_TYPE_INT.
		while (cls != null && cls.isArray())
			cls = cls.getComponentType();
		if (cls == Integer.class || cls == Short.class || cls == Byte.class || cls == Long.class
			|| cls == int.class || cls == short.class || cls == byte.class || cls == long.class)
			return FIELD_TYPE_INT;
		if (cls == String.class)
			return FIELD_TYPE_STRING;
		if (cls == Boolean.class || cls == boolean.class)
			return FIELD_TYPE_BOOLEAN;
		if (cls == Double.class || cls == Float.class || cls == double.class || cls == float.class)
			return FIELD_TYPE_FLOAT;
		// Subclasses of Date, such as java.sql.Timestamp, count as time.
		if (Date.class.isAssignableFrom(cls))
			return FIELD_TYPE_TIME;
		// The match is on the exact class, so subclasses of VWAttachment or VWParticipant throw.
		if (cls == VWAttachment.class)
			return FIELD_TYPE_ATTACHMENT;
		if (cls == VWParticipant.class)
			return FIELD_TYPE_PARTICIPANT;
		throw new VWException("vw.api.VWFieldTypeUnsupportedValue", "No field type holds a value of {0}.", cls.getName());
	}

	/**
	 * The type of an assignment target (a field of the workflow, $Name for a field of altSignature,
	 * optionally indexed; a leading ":=" may be given), negated when the target is a whole array.
	 * A target that does not compile throws.
	 */
	public static int lValue(String lValue, VWWorkflowSignature altSignature, VWWorkflowDefinition workflow)
	{
		String target = lValue.trim();
		VWCompiledRefExpr ref = new VWCompiledRefExpr();
		// The ":=" prefix makes the compiler read the text as an assignment target.
		String[] errors = VWExpr.compileVWExpr(target.startsWith(":=") ? target : ":=" + target,
			workflow.getWorkflowSignature(null), altSignature, null, null, true, ref);
		if (errors != null)
			throw new VWException("vw.api.VWFieldTypeBadLValue", "{0} is not an assignment target: {1}", lValue, errors[0]);
		// For example, a whole string array field as the target gives -2.
		return ref.getResultIsArray() ? -ref.getResultType() : ref.getResultType();
	}

	private static int indexOf(int type)
	{
		for (int i = 0; i < TYPES.length; i++)
		{
			if (TYPES[i] == type)
				return i;
		}
		return -1;
	}
}
