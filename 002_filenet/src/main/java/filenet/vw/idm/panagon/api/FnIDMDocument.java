package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnClassDescriptionDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnDocumentDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnRelationDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnVersionableDual;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Reads and writes documents of the native library for the library service.
 */
public class FnIDMDocument
{
	/** States of a document, as passed to GetState. */
	static final int CAN_VIEW = 1, CAN_CHECKOUT = 2, CAN_CHECKIN = 4, CAN_CANCEL_CHECKOUT = 8, CHECKED_OUT = 16,
			ARCHIVED = 32, ALLOW_REL = 64, ALLOW_WFL_REL_AS_HEAD = 128;
	/** Properties of a document. */
	static final String LAST_MODIFIER = "idmLastModifyUser", LAST_MODIFIED = "idmLastModifyDate", FILE_NAME = "idmFileName";
	/** The class of the relationships that are workflow links. */
	static final String WORKFLOW_LINK_CLASS = "idmWorkflowLink";

	public static Object GetProp(IFnDocumentDual doc, String propName)
	{
		// Null when the document has no such property; the property object is released once its
		// value is read.
		IFnPropertyDual p = doc.GetExtendedPropertyEx(propName);
		try
		{
			return p == null ? null : FnIDMProperty.getValue(p);
		}
		finally
		{
			ComLibHelper.release(p);
		}
	}

	public static Object[] GetProps(IFnDocumentDual doc, String[] propNames)
	{
		Object[] res = new Object[propNames.length];
		for (int i = 0; i < propNames.length; i++)
			res[i] = GetProp(doc, propNames[i]);
		return res;
	}

	/** Sets one property and saves the document. */
	public static void SetProp(IFnDocumentDual doc, String propName, String value)
	{
		// The value is written first and only then saved, so one call stores one property.
		put(doc, propName, value);
		doc.SaveEx();
	}

	/** Sets the properties and saves the document. */
	public static void setProps(IFnDocumentDual doc, FnIDMLibrary lib, String[] propNames, Object[] values)
	{
		// Pairs past the end of the shorter array are ignored; nothing is saved until every pair
		// is put.
		for (int i = 0; i < propNames.length && i < values.length; i++)
			put(doc, propNames[i], values[i]);
		doc.SaveEx();
	}

	private static void put(IFnDocumentDual doc, String propName, Object value)
	{
		IFnPropertyDual p = doc.GetExtendedPropertyEx(propName);
		try
		{
			FnIDMProperty.putValue(p, value);
		}
		finally
		{
			ComLibHelper.release(p);
		}
	}

	/**
	 * Saves a new document with its properties and content; the native library takes the content
	 * from a file, written to a temporary directory under fileName.
	 */
	public static void SaveNew(IFnDocumentDual doc, byte[] contents, String fileName, String[] propNames, Object[] propVals)
			throws Exception
	{
		// Properties are set before SaveNewEx so they are stored with the new document.
		if (propNames != null && propVals != null)
			for (int i = 0; i < propNames.length && i < propVals.length; i++)
				put(doc, propNames[i], propVals[i]);
		File dir = Files.createTempDirectory("vwidm").toFile();
		// Only the last path element of fileName is kept, so the file always lands in the new
		// temporary directory; with no name it is called "content".
		File file = new File(dir, fileName == null ? "content" : new File(fileName).getName());
		try
		{
			// Null content is written as an empty file.
			Files.write(file.toPath(), contents == null ? new byte[0] : contents);
			doc.SaveNewEx(file.getPath(), 0);
		}
		finally
		{
			// The file goes before its directory, because delete removes only an empty directory;
			// both run even when the save fails.
			file.delete();
			dir.delete();
		}
	}

	/** The values of a document the clients show. */
	public static BasicIDMDocument getBasicProps(IFnDocumentDual doc, FnIDMLibrary lib)
	{
		BasicIDMDocument res = new BasicIDMDocument();
		res.id = doc.getIDEx();
		res.label = doc.getLabelEx();
		res.docType = doc.getTypeNameEx();
		Object user = GetProp(doc, LAST_MODIFIER);
		res.user = user == null ? null : user.toString();
		res.lastModified = calendar(GetProp(doc, LAST_MODIFIED));
		Object fileName = GetProp(doc, FILE_NAME);
		res.verFileName = fileName == null ? null : fileName.toString();
		// The version object is released even if reading its number fails.
		IFnVersionableDual version = doc.getVersionEx();
		try
		{
			res.verNum = version == null ? null : version.getNumberEx();
		}
		finally
		{
			ComLibHelper.release(version);
		}
		// Each flag is asked separately, with one of the state bits above.
		res.canView = doc.GetStateEx(CAN_VIEW);
		res.canCheckout = doc.GetStateEx(CAN_CHECKOUT);
		res.canCheckin = doc.GetStateEx(CAN_CHECKIN);
		res.canCancelCheckout = doc.GetStateEx(CAN_CANCEL_CHECKOUT);
		res.isCheckedOut = doc.GetStateEx(CHECKED_OUT);
		res.isArchived = doc.GetStateEx(ARCHIVED);
		res.allowRel = doc.GetStateEx(ALLOW_REL);
		res.allowWflRelAsHead = doc.GetStateEx(ALLOW_WFL_REL_AS_HEAD);
		return res;
	}

	public static BasicIDMDocument toBasicIDMDocument(IFnDocumentDual doc, FnIDMLibrary lib)
	{
		return getBasicProps(doc, lib);
	}

	/** A date value (Date, COM date or days as a number) as a calendar; null for none. */
	static GregorianCalendar calendar(Object value)
	{
		Date date = null;
		// Values of any other type, and null, give null.
		if (value instanceof Date)
			date = (Date) value;
		else if (value instanceof OleDate)
			date = ((OleDate) value).toDate();
		else if (value instanceof Number)
			date = new OleDate(((Number) value).doubleValue()).toDate();
		if (date == null)
			return null;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	/** The versions of the document's version series. */
	public static BasicIDMDocument[] getVersionsEx(IFnDocumentDual doc, FnIDMLibrary lib)
	{
		IFnVersionableDual version = doc.getVersionEx();
		IFnDocumentDual[] series = null;
		try
		{
			series = version == null ? null : version.getSeriesEx();
			int count = series == null ? 0 : series.length;
			BasicIDMDocument[] res = new BasicIDMDocument[count];
			for (int i = 0; i < count; i++)
				res[i] = toBasicIDMDocument(series[i], lib);
			return res;
		}
		finally
		{
			// The series documents are released before the version that gave them, also on
			// failure.
			ComLibHelper.freeArray(series);
			ComLibHelper.release(version);
		}
	}

	public static BasicIDMDocClass getDocClass(IFnDocumentDual doc)
	{
		IFnClassDescriptionDual cd = doc.getClassDescriptionEx();
		try
		{
			return FnIDMClassDescription.toBasicIDMDocClass(cd, true);
		}
		finally
		{
			ComLibHelper.release(cd);
		}
	}

	public static String getDocClassName(IFnDocumentDual doc)
	{
		IFnClassDescriptionDual cd = doc.getClassDescriptionEx();
		try
		{
			return cd.getName();
		}
		finally
		{
			ComLibHelper.release(cd);
		}
	}

	/**
	 * The workflow links whose head is the document, of the event type (-1: all) and isolated
	 * region (0 or less: all).
	 */
	public static BasicIDMWorkflowLink[] getChildWorkflowLinks(IFnDocumentDual doc, FnIDMLibrary lib, int eventType,
			int isolatedRegion)
	{
		IFnRelationDual[] rels = doc.FilterRelationshipsEx(WORKFLOW_LINK_CLASS, 1, 0);
		try
		{
			Vector<BasicIDMWorkflowLink> v = new Vector<>();
			for (int i = 0; rels != null && i < rels.length; i++)
			{
				BasicIDMWorkflowLink link = FnIDMWorkflowLink.GetProps(rels[i]);
				// Example: eventType -1 with isolatedRegion 3 keeps the links of region 3 for
				// every event type.
				if ((eventType == -1 || link.EventType == eventType)
						&& (isolatedRegion <= 0 || link.IsolatedRegion == isolatedRegion))
					v.add(link);
			}
			// Never null; no matching links give an empty array.
			return v.toArray(new BasicIDMWorkflowLink[0]);
		}
		finally
		{
			// Every relationship is released, matched or not.
			ComLibHelper.freeArray(rels);
		}
	}
}
