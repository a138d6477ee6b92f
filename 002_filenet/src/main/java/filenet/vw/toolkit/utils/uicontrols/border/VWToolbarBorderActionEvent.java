package filenet.vw.toolkit.utils.uicontrols.border;

import java.util.EventObject;

/**
 * A button of a VWToolbarBorder was pressed. The ID is the value of the button
 * (VWToolbarBorder.ADD, DELETE, ...).
 */
public class VWToolbarBorderActionEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private int m_id;

	/**
	 * When sent by VWToolbarBorder, id is the value of the one button pressed.
	 */
	public VWToolbarBorderActionEvent(Object source, int id)
	{
		super(source);
		m_id = id;
	}

	public int getID()
	{
		return m_id;
	}
}
