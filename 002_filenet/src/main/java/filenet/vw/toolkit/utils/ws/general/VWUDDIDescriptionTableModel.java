package filenet.vw.toolkit.utils.ws.general;

import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.ws.base.VWUDDIBusinessItem;

import java.awt.Frame;
import java.util.Vector;

import org.apache.juddi.datatype.Description;

/**
 * The descriptions of a business entry, one a row with its language.
 */
public class VWUDDIDescriptionTableModel extends VWUDDILocalizedTextTableModel
{
	private static final long serialVersionUID = 1L;

	public VWUDDIDescriptionTableModel(Frame parent, VWUDDIBusinessItem item)
	{
		super(parent, item);
	}

	protected Vector getItemRows(VWUDDIBusinessItem item)
	{
		return item.getDescriptionVector();
	}

	protected Object newRow(String value, String languageCode)
	{
		return new Description(value, languageCode);
	}

	protected String getValue(Object row)
	{
		return ((Description)row).getValue();
	}

	protected String getLanguageCode(Object row)
	{
		return ((Description)row).getLanguageCode();
	}

	protected String getTextColumnName()
	{
		return VWResource.s_businessDescription;
	}

	protected String getMissingTextMessage()
	{
		return VWResource.s_descriptionRequired;
	}

	/** The description of the row, or null when there is no such row. */
	public Description getDescription(int row)
	{
		// This is the row object itself, not a copy. Changing it bypasses the change flag and the
		// listeners.
		return (row < 0 || row >= m_rows.size()) ? null : (Description)m_rows.elementAt(row);
	}

	/** Replaces the description of the row. */
	public void setDescription(Description description, int row)
	{
		if (description == null || row < 0 || row >= m_rows.size())
			return;
		// Each call marks the model changed only when that column differs, so an equal description
		// leaves the row untouched.
		setValueAt(description.getValue(), row, 1);
		setValueAt(description.getLanguageCode(), row, 2);
	}

	/** Replaces all rows with (copies of) the descriptions; the model is then unchanged. */
	public void resetData(Vector descriptions)
	{
		// Loading through a temporary item copies the rows and clears the change flag. Restoring
		// m_businessItem keeps the listeners told about the original entry.
		VWUDDIBusinessItem item = new VWUDDIBusinessItem();
		item.setDescriptionVector(descriptions);
		VWUDDIBusinessItem current = m_businessItem;
		setBusinessEntity(item);
		m_businessItem = current;
	}

	/** The descriptions as edited (a copy). */
	public Vector getVector()
	{
		return copyRows();
	}

	/** True when every row has a text; else a message says which row has none. */
	public boolean verifyDescriptions()
	{
		return verifyRows();
	}
}
