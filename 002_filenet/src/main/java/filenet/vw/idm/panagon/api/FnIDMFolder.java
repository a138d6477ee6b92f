/*
 * Converts native folder objects into the library service's BasicIDM values and reads or writes
 * their extended properties. GetContentsEx asks the folder for its contents and dispatches each
 * element by runtime type to the matching converter here, in FnIDMDocument or in
 * FnIDMStoredSearch. Every property access fetches a handle with GetExtendedPropertyEx, moves the
 * value through FnIDMProperty and releases the handle in a finally block.
 */
package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.ICoFnStoredSearch;
import filenet.vw.idm.panagon.com.fnnfo.IFnDocumentDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnFolderDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDual;

import java.util.Vector;

/**
 * Reads and writes folders of the native library for the library service.
 */
public class FnIDMFolder
{
	/** GetContents: documents, folders and stored searches. */
	static final int ALL_CONTENTS = 7;

	/** The documents, folders and stored searches in the folder. */
	public static BasicIDMItem[] GetContentsEx(IFnFolderDual folder, FnIDMLibrary lib)
	{
		// The array may be null; the loop's null test then yields an empty result.
		Object[] contents = folder.GetContentsEx(ALL_CONTENTS);
		try
		{
			Vector<BasicIDMItem> v = new Vector<>();
			// Elements of any other type are skipped, so the result can be shorter than contents.
			for (int i = 0; contents != null && i < contents.length; i++)
			{
				Object o = contents[i];
				if (o instanceof IFnFolderDual)
					v.add(toBasicIDMFolder((IFnFolderDual) o, lib));
				else if (o instanceof IFnDocumentDual)
					v.add(FnIDMDocument.toBasicIDMDocument((IFnDocumentDual) o, lib));
				else if (o instanceof ICoFnStoredSearch)
					v.add(FnIDMStoredSearch.toBasicIDMStoredSearch((ICoFnStoredSearch) o, lib));
			}
			return v.toArray(new BasicIDMItem[0]);
		}
		finally
		{
			// In finally so the raw array is handed back even when a converter throws.
			ComLibHelper.freeArray(contents);
		}
	}

	public static Object GetProp(IFnFolderDual folder, String propName)
	{
		IFnPropertyDual p = folder.GetExtendedPropertyEx(propName);
		try
		{
			return p == null ? null : FnIDMProperty.getValue(p);
		}
		finally
		{
			// Runs even when getValue throws, and also receives p when it is null.
			ComLibHelper.release(p);
		}
	}

	/** Sets the properties; Save stores them. */
	public static void setProps(IFnFolderDual folder, String[] propNames, Object[] values)
	{
		// Stops at the shorter array: three names with two values set only the first two.
		for (int i = 0; i < propNames.length && i < values.length; i++)
		{
			IFnPropertyDual p = folder.GetExtendedPropertyEx(propNames[i]);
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

	public static void Save(IFnFolderDual folder)
	{
		folder.SaveEx();
	}

	public static BasicIDMFolder getBasicProps(IFnFolderDual folder, FnIDMLibrary lib)
	{
		BasicIDMFolder res = new BasicIDMFolder();
		res.id = folder.getIDEx();
		res.label = folder.getLabelEx();
		Object user = GetProp(folder, FnIDMDocument.LAST_MODIFIER);
		// A null property value stays null instead of becoming the text "null".
		res.user = user == null ? null : user.toString();
		res.lastModified = FnIDMDocument.calendar(GetProp(folder, FnIDMDocument.LAST_MODIFIED));
		return res;
	}

	public static BasicIDMItem toBasicIDMFolder(IFnFolderDual folder, FnIDMLibrary lib)
	{
		return getBasicProps(folder, lib);
	}
}
