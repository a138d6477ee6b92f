package filenet.vw.toolkit.utils.uicontrols.border;

import java.util.EventObject;

/**
 * A request of the client of a VWToolbarBorder to change the state of some of its buttons:
 * the action ENABLE (1) or DISABLE (2) applies to every button whose value is in the mask.
 */
public class VWToolbarBorderClientActionEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public static final int ENABLE = 1;
	public static final int DISABLE = 2;

	private int m_action;
	private int m_buttons;

	/**
	 * buttons is a mask of VWToolbarBorder values, e.g. MOVE_UP | MOVE_DOWN = 3 for both move
	 * buttons.
	 */
	public VWToolbarBorderClientActionEvent(Object source, int action, int buttons)
	{
		super(source);
		m_action = action;
		m_buttons = buttons;
	}

	public int getAction()
	{
		return m_action;
	}

	public int getButtons()
	{
		return m_buttons;
	}
}
