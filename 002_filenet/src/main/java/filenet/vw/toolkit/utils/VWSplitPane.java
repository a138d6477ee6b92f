package filenet.vw.toolkit.utils;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * A split pane without a border of its own whose components are redrawn while the divider is
 * dragged.
 */
public class VWSplitPane extends JSplitPane
{
	private static final long serialVersionUID = 1L;

	public VWSplitPane(int orientation, Component first, Component second)
	{
		// true turns on continuous layout, so both components are redrawn while the divider moves.
		super(orientation, true, first, second);
		setBorder(new EmptyBorder(0, 0, 0, 0));
	}
}
