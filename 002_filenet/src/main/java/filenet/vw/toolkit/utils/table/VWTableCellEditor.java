package filenet.vw.toolkit.utils.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a table cell in a text field, starting on a single click.
 */
public class VWTableCellEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = 1L;

	public VWTableCellEditor(JTextField textField)
	{
		super(textField);
		// DefaultCellEditor starts a text field on two clicks; one starts it here.
		setClickCountToStart(1);
	}
}
