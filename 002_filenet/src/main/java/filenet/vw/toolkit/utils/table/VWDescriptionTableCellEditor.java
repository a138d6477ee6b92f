package filenet.vw.toolkit.utils.table;

import filenet.vw.toolkit.utils.VWSessionInfo;

/**
 * Edits a description cell in place, or, through the cell's "..." button, in a modal dialog
 * over the application's frame with the given title and the helper text above its text area.
 */
public class VWDescriptionTableCellEditor extends VWTextDialogCellEditor
{
	private static final long serialVersionUID = 1L;

	public VWDescriptionTableCellEditor(VWSessionInfo sessionInfo, Object title, Object helperText)
	{
		// A null session info gives no owner, and the table's window is used on the first edit.
		super(sessionInfo == null ? null : sessionInfo.getParentFrame(), title == null ? null : title.toString(),
				helperText == null ? null : helperText.toString(), false);
	}

	protected String toText(Object value)
	{
		return (value == null) ? "" : value.toString(); //$NON-NLS-1$
	}

	protected Object fromText(String text, Object originalValue)
	{
		// The result is always a String, whatever type the cell held.
		return text;
	}
}
