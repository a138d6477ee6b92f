package filenet.vw.toolkit.utils.mapui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scroll pane a workflow map is shown in; it scrolls 16 pixels a unit.
 */
public class VWWorkflowScrollPane extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	public VWWorkflowScrollPane()
	{
		// A unit is one arrow click of the scroll bars.
		getVerticalScrollBar().setUnitIncrement(16);
		getHorizontalScrollBar().setUnitIncrement(16);
	}

	public VWWorkflowScrollPane(Component view)
	{
		this();
		setViewportView(view);
	}

	/** Lets the shown map go. */
	public void removeReferences()
	{
		// Only the view leaves the viewport; the pane and its scroll bars stay.
		getViewport().removeAll();
	}
}
