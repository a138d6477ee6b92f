/*
 * Does for stored searches what FnIDMFolder does for folders: converts them into BasicIDM values
 * and reads or writes their extended properties. The search interface uses GetExtendedProperty and
 * Save(int, String) in place of the Ex calls, and every property handle is released in a finally
 * block.
 */
package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.ICoFnStoredSearch;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDual;

/**
 * Reads and writes stored searches of the native library for the library service.
 */
public class FnIDMStoredSearch
{
	public static Object GetProp(ICoFnStoredSearch search, String propName)
	{
		IFnPropertyDual p = search.GetExtendedProperty(propName);
		try
		{
			return p == null ? null : FnIDMProperty.getValue(p);
		}
		finally
		{
			ComLibHelper.release(p);
		}
	}

	/** Sets the properties; Save stores them. */
	public static void setProps(ICoFnStoredSearch search, String[] propNames, Object[] values)
	{
		// Stops at the shorter array, so surplus names or values are ignored.
		for (int i = 0; i < propNames.length && i < values.length; i++)
		{
			IFnPropertyDual p = search.GetExtendedProperty(propNames[i]);
			try
			{
				FnIDMProperty.putValue(p, values[i]);
			}
			finally
			{
				ComLibHelper.release(p);
			}
		}
	}

	public static void Save(ICoFnStoredSearch search)
	{
		// Passes option 0 and a null path; the shown code never supplies another.
		search.Save(0, null);
	}

	public static BasicIDMStoredSearch getBasicProps(ICoFnStoredSearch search, FnIDMLibrary lib)
	{
		BasicIDMStoredSearch res = new BasicIDMStoredSearch();
		res.id = search.getID();
		res.label = search.getLabel();
		Object user = GetProp(search, FnIDMDocument.LAST_MODIFIER);
		// A null value stays null; any other value becomes its toString text.
		res.user = user == null ? null : user.toString();
		res.lastModified = FnIDMDocument.calendar(GetProp(search, FnIDMDocument.LAST_MODIFIED));
		return res;
	}

	public static BasicIDMItem toBasicIDMStoredSearch(ICoFnStoredSearch search, FnIDMLibrary lib)
	{
		return getBasicProps(search, lib);
	}
}
