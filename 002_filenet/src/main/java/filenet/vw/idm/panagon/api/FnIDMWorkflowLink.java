package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnPropertiesDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnRelationDual;
import filenet.vw.idm.panagon.com.fnnfo.Variant;

/**
 * Reads and writes a workflow link, a relationship of the native library whose head is the
 * document (or document class) and whose tail is the workflow definition; the other values are
 * properties of the relationship.
 */
public class FnIDMWorkflowLink
{
	/** Property names of a workflow link. */
	static final String NAME = "idmWflLinkName", SUBJECT = "idmWflSubject", EVENT_TYPE = "idmWflEventType",
			DOC_CLASS = "idmWflDocClass", WF_TITLE = "idmWflTitle", VW_VERSION = "idmVWVersion",
			EXPRESSION = "idmWflExpression", ISOLATED_REGION = "idmWflIsolatedRegion", LINK_TYPE = "idmWflLinkType";

	/** The property id of the isolated region, for lookups of the links of one region. */
	public static Variant isolatedRegionPropIDVariant = new Variant(ISOLATED_REGION);

	public static BasicIDMWorkflowLink GetProps(IFnRelationDual rel)
	{
		BasicIDMWorkflowLink link = new BasicIDMWorkflowLink();
		link.ID = rel.getID();
		// The tail of the relationship is the workflow definition document.
		link.WflDocID = rel.getTailID();
		IFnPropertiesDual props = rel.getProperties();
		try
		{
			link.Name = string(props, NAME);
			link.Subject = string(props, SUBJECT);
			link.EventType = integer(props, EVENT_TYPE);
			link.DocClass = string(props, DOC_CLASS);
			link.WfTitle = string(props, WF_TITLE);
			link.VWVersion = string(props, VW_VERSION);
			link.Expression = string(props, EXPRESSION);
			link.IsolatedRegion = integer(props, ISOLATED_REGION);
			link.linkType = integer(props, LINK_TYPE);
			// Only type 1 links carry a head document; the others leave DocID null.
			if (link.linkType == 1)
				link.DocID = rel.getHeadID();
		}
		finally
		{
			ComLibHelper.release(props);
		}
		// Both permissions are read after the properties object is released.
		link.canModify = rel.GetState(1);
		link.canDelete = rel.GetState(2);
		return link;
	}

	/**
	 * Writes the link to the relationship and saves it.
	 *
	 * @param isNew whether the relationship is new: then its head and tail are set too
	 * @return the id of the relationship
	 */
	public static String SaveProps(IFnRelationDual rel, BasicIDMWorkflowLink link, boolean isNew)
	{
		if (isNew)
		{
			// Head and tail are set only on a new relationship; an existing one keeps its own.
			if (link.linkType == 1)
				rel.putHeadID(link.DocID);
			rel.putTailID(link.WflDocID);
		}
		IFnPropertiesDual props = rel.getProperties();
		try
		{
			put(props, NAME, link.Name);
			put(props, SUBJECT, link.Subject);
			put(props, EVENT_TYPE, Integer.valueOf(link.EventType));
			put(props, DOC_CLASS, link.DocClass);
			put(props, WF_TITLE, link.WfTitle);
			put(props, VW_VERSION, link.VWVersion);
			put(props, EXPRESSION, link.Expression);
			// The isolated region is written as text while the two other numbers go as Integer;
			// integer reads either form back.
			put(props, ISOLATED_REGION, Integer.toString(link.IsolatedRegion));
			put(props, LINK_TYPE, Integer.valueOf(link.linkType));
		}
		finally
		{
			ComLibHelper.release(props);
		}
		// Saved only after all the properties are written and the properties object is released.
		rel.Save();
		return rel.getID();
	}

	private static Object value(IFnPropertiesDual props, String name)
	{
		IFnPropertyDual p = props.getItem(name);
		try
		{
			// Null when the relationship has no such property.
			return p == null ? null : FnIDMProperty.getValue(p);
		}
		finally
		{
			ComLibHelper.release(p);
		}
	}

	private static String string(IFnPropertiesDual props, String name)
	{
		Object v = value(props, name);
		return v == null ? null : v.toString();
	}

	private static int integer(IFnPropertiesDual props, String name)
	{
		Object v = value(props, name);
		if (v instanceof Number)
			return ((Number) v).intValue();
		// A missing value gives 0; text is trimmed and parsed, e.g. " 3 " gives 3, and non-numeric
		// text throws NumberFormatException.
		return v == null ? 0 : Integer.parseInt(v.toString().trim());
	}

	private static void put(IFnPropertiesDual props, String name, Object value)
	{
		IFnPropertyDual p = props.getItem(name);
		try
		{
			FnIDMProperty.putValue(p, value);
		}
		finally
		{
			ComLibHelper.release(p);
		}
	}
}
