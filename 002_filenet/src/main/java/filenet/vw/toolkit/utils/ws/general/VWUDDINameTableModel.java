package filenet.vw.toolkit.utils.ws.general;

import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.ws.base.VWUDDIBusinessItem;

import java.awt.Frame;
import java.util.Vector;

import org.apache.juddi.datatype.Name;

/**
 * The names of a business entry, one a row with its language.
 */
public class VWUDDINameTableModel extends VWUDDILocalizedTextTableModel
{
	private static final long serialVersionUID = 1L;

	public VWUDDINameTableModel(Frame parent, VWUDDIBusinessItem item)
	{
		super(parent, item);
	}

	protected Vector getItemRows(VWUDDIBusinessItem item)
	{
		return item.getNameVector();
	}

	protected Object newRow(String value, String languageCode)
	{
		// Names are rebuilt from their value and language and are never shared with the item.
		return new Name(value, languageCode);
	}

	protected String getValue(Object row)
	{
		return ((Name)row).getValue();
	}

	protected String getLanguageCode(Object row)
	{
		return ((Name)row).getLanguageCode();
	}

	protected String getTextColumnName()
	{
		return VWResource.s_businessName;
	}

	protected String getMissingTextMessage()
	{
		return VWResource.s_nameRequired;
	}

	/** The names as edited (a copy). */
	public Vector getNameVector()
	{
		// This returns new Name objects on each call, so changing them does not change the table.
		return copyRows();
	}

	/** True when every row has a name; else a message says which row has none. */
	public boolean verifyData()
	{
		// When the check fails, an error dialog is shown over the parent frame.
		return verifyRows();
	}
}
