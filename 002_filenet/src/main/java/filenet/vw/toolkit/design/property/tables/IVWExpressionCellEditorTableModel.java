package filenet.vw.toolkit.design.property.tables;

/**
 * A table model whose rows are assignments (target and expression) edited with the expression
 * cell editor: the editor reads the target of the row it edits, so the expression builder checks
 * the expression against it.
 */
public interface IVWExpressionCellEditorTableModel
{
	/**
	 * @return the assignment of the row: element 0 is its target, element 1 its expression.
	 */
	public String[] getItemAt(int nRowIndex);
}
