package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.Variant;
import filenet.vw.idm.panagon.com.fnnfo._IUnknown;

/**
 * Lets go of the COM objects the library service got from the native library.
 */
public class ComLibHelper
{
	/** Releases a wrapped COM object; anything else (and null) is left alone. */
	public static void release(Object o)
	{
		if (o instanceof _IUnknown)
			((_IUnknown) o).Release();
	}

	/** Releases every COM object of an array. */
	public static void freeArray(Object array)
	{
		// Anything other than an object array, null included, is ignored.
		if (array instanceof Object[])
		{
			Object[] a = (Object[]) array;
			for (int i = 0; i < a.length; i++)
			{
				release(a[i]);
				// Clearing the slot keeps a second freeArray on the same array from releasing an
				// object again.
				a[i] = null;
			}
		}
	}

	/** Releases the COM object a variant holds. */
	public static void releaseVariant(Variant v)
	{
		if (v != null)
			v.release();
	}
}
