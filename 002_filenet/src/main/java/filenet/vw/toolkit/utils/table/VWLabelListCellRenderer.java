package filenet.vw.toolkit.utils.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows a list item that is itself a JLabel with the label's text, icon and tool tip; any other
 * item as its text.
 */
public class VWLabelListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (value instanceof JLabel)
		{
			JLabel label = (JLabel)value;
			// The label's text is passed, not the label itself. The icon and tool tip are set
			// after super, which resets them.
			super.getListCellRendererComponent(list, label.getText(), index, isSelected, cellHasFocus);
			setIcon(label.getIcon());
			setToolTipText(label.getToolTipText());
			return this;
		}
		// The renderer is reused, so a tip left by an earlier JLabel item is cleared.
		setToolTipText(null);
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
