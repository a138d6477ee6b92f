package filenet.vw.toolkit.design.property.tables;

import java.util.Vector;

/**
 * A table model of the field tables of a workflow's properties (fields, attachments,
 * attributes): rows of field definitions with a last "New" row, which can be sorted, found by
 * field name and deleted.
 */
public interface IVWFieldTableModel
{
	public void deleteItem(int nRowIndex);

	public void sortAscending() throws Exception;

	public int findIndex(String fieldName);

	public boolean canDeleteRow(int nRowIndex);

	public int getActualColumnIndex(int nColumnIndex);

	/**
	 * @return the items changed while editing the table.
	 */
	public Vector getItemsChanged();
}
