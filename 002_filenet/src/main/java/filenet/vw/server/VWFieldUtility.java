package filenet.vw.server;

import filenet.vw.api.VWFieldType;

import java.lang.reflect.Array;
import java.util.Date;

/**
 * Converts field values to the Java type the server keeps for a process field type.
 */
public class VWFieldUtility
{
	private VWFieldUtility()
	{
	}

	/**
	 * Converts value to the type of the field type code (1 Integer, 2 String, 4 Boolean, 8
	 * Double, 16 Date); other types are kept as they are. With isArray, each element of the
	 * array value is converted and an array of that type is returned.
	 */
	public static Object convertFieldValue(Object value, int fieldType, String fieldName, boolean isArray)
	{
		if (value == null)
			return null;
		// An array is converted element by element only with isArray. Otherwise the value is
		// converted as a single value.
		if (isArray && value.getClass().isArray())
		{
			int n = Array.getLength(value);
			Class<?> cls = classOf(fieldType);
			// For types with no known class the source component type is kept, so an int[] stays
			// an int[].
			Object res = Array.newInstance(cls == null ? value.getClass().getComponentType() : cls, n);
			for (int i = 0; i < n; i++)
				Array.set(res, i, convertFieldValue(Array.get(value, i), fieldType, fieldName, false));
			return res;
		}
		try
		{
			switch (fieldType)
			{
				case VWFieldType.FIELD_TYPE_INT:
					// Numbers are narrowed with intValue, so 3.9 gives 3 and 4294967297L wraps to
					// 1. Text is trimmed, so " 42 " gives 42.
					return (value instanceof Number) ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
				case VWFieldType.FIELD_TYPE_STRING:
					return value.toString();
				case VWFieldType.FIELD_TYPE_BOOLEAN:
					// Any text other than "true" (ignoring case) gives false and never an error.
					return (value instanceof Boolean) ? value : Boolean.valueOf(value.toString().trim());
				case VWFieldType.FIELD_TYPE_FLOAT:
					return (value instanceof Number) ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
				case VWFieldType.FIELD_TYPE_TIME:
					// Text must be epoch milliseconds, the form asString4LastRecord writes.
					return (value instanceof Date) ? value : new Date(Long.parseLong(value.toString().trim()));
				default:
					return value;
			}
		}
		catch (NumberFormatException e)
		{
			// Parse failures are rethrown naming the field and type. Other exceptions pass through
			// unchanged.
			throw new IllegalArgumentException("Field " + fieldName + ": " + value + " is not of type " + fieldType, e);
		}
	}

	private static Class<?> classOf(int fieldType)
	{
		switch (fieldType)
		{
			case VWFieldType.FIELD_TYPE_INT: return Integer.class;
			case VWFieldType.FIELD_TYPE_STRING: return String.class;
			case VWFieldType.FIELD_TYPE_BOOLEAN: return Boolean.class;
			case VWFieldType.FIELD_TYPE_FLOAT: return Double.class;
			case VWFieldType.FIELD_TYPE_TIME: return Date.class;
			default: return null;
		}
	}
}
