package filenet.vw.toolkit.utils.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Edits a Boolean cell with a centred check box; one click toggles it and ends the edit.
 */
public class VWCheckBoxTableCellEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = 1L;

	public VWCheckBoxTableCellEditor()
	{
		// DefaultCellEditor stops editing on the check box's action, so one click toggles the box
		// and commits the value.
		super(new JCheckBox());
		((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
	}
}
