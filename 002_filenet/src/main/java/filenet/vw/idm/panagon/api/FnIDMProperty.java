package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDual;
import filenet.vw.idm.panagon.com.fnnfo.Variant;

/**
 * Reads and writes the value of a property of the native library as a plain Java value.
 */
public class FnIDMProperty
{
	public static Object getValue(IFnPropertyDual prop)
	{
		Variant v = prop.getValue();
		// Null when the property has no value variant.
		return v == null ? null : v.getValue();
	}

	public static void putValue(IFnPropertyDual prop, Object value)
	{
		// The value is wrapped in a new Variant as it is.
		prop.putValue(new Variant(value));
	}
}
