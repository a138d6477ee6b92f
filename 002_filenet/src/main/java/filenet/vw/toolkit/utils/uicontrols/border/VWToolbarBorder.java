package filenet.vw.toolkit.utils.uicontrols.border;

import filenet.vw.toolkit.utils.images.VWImageLoader;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * A panel framed by a line with a header: the title on the left, a toolbar of buttons on the
 * right and, where given, a description below them. The caller lays out its controls in the
 * client panel (getClientPanel()).
 * <p>
 * The buttons (with their text and image) are chosen by a mask of bit values (MOVE_UP, MOVE_DOWN, ADD, COPY, IMPORT, DELETE);
 * bits of other values make no button. A pressed button sends a VWToolbarBorderActionEvent whose
 * ID is its value to every listener added by addToolbarBorderActionNotifier; the client enables
 * or disables buttons with clientActionPerformed.
 */
public class VWToolbarBorder extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Bit values of the button mask, combined with |: ADD | DELETE = 16 + 268435456 = 268435472
	 * shows Add, then Delete.
	 */
	public static final int MOVE_UP = 1;
	public static final int MOVE_DOWN = 2;
	public static final int ADD = 16;
	public static final int COPY = 64;
	public static final int IMPORT = 65536;
	public static final int DELETE = 268435456;

	/** The buttons in the order they are shown: value, text, image. */
	private static final Object[][] BUTTONS = {
		{ Integer.valueOf(ADD), VWResource.s_add, "toolbar/add16.gif" }, //$NON-NLS-1$
		{ Integer.valueOf(COPY), VWResource.s_copy, "toolbar/copy16.gif" }, //$NON-NLS-1$
		{ Integer.valueOf(IMPORT), VWResource.s_import, "toolbar/import16.gif" }, //$NON-NLS-1$
		{ Integer.valueOf(DELETE), VWResource.s_delete, "toolbar/delete16.gif" }, //$NON-NLS-1$
		{ Integer.valueOf(MOVE_UP), VWResource.s_moveUp, "toolbar/up16.gif" }, //$NON-NLS-1$
		{ Integer.valueOf(MOVE_DOWN), VWResource.s_moveDown, "toolbar/down16.gif" } //$NON-NLS-1$
	};

	private JPanel m_headerPanel = null;
	private JLabel m_titleLabel = null;
	private JToolBar m_toolBar = null;
	private JPanel m_clientPanel = null;
	/**
	 * Keeps insertion order, so iteration follows the toolbar order; only the buttons shown have
	 * an entry.
	 */
	private Map<Integer, JButton> m_buttons = new LinkedHashMap<Integer, JButton>();
	private Vector<IVWToolbarBorderActionListener> m_listeners = new Vector<IVWToolbarBorderActionListener>();

	public VWToolbarBorder(Object title)
	{
		// Shows no buttons (mask 0) and no description.
		this(title == null ? null : title.toString(), 0, null);
	}

	public VWToolbarBorder(String title, int buttons)
	{
		this(title, buttons, null);
	}

	/**
	 * @param title       the title drawn in the header
	 * @param buttons     the mask of the buttons shown
	 * @param description a text shown under the header, or null
	 */
	public VWToolbarBorder(String title, int buttons, String description)
	{
		super(new BorderLayout());
		Color lineColor = UIManager.getColor("controlShadow"); //$NON-NLS-1$
		setBorder(BorderFactory.createLineBorder(lineColor == null ? Color.gray : lineColor));

		m_headerPanel = new JPanel(new BorderLayout());
		m_titleLabel = new JLabel(title);
		m_titleLabel.setFont(m_titleLabel.getFont().deriveFont(Font.BOLD));
		m_titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		m_headerPanel.add(m_titleLabel, BorderLayout.WEST);

		m_toolBar = new JToolBar();
		m_toolBar.setFloatable(false);
		m_toolBar.setBorderPainted(false);
		m_toolBar.setOpaque(false);
		// Buttons appear in the order of BUTTONS, not in bit order, so Move up and Move down
		// always come last.
		for (int i = 0; i < BUTTONS.length; i++)
		{
			// Final so that each button's listener reports the value of its own button.
			final int value = ((Integer)BUTTONS[i][0]).intValue();
			if ((buttons & value) == 0)
				continue;
			JButton button = new JButton((String)BUTTONS[i][1], VWImageLoader.createImageIcon((String)BUTTONS[i][2]));
			button.setMargin(new java.awt.Insets(1, 2, 1, 2));
			button.setToolTipText((String)BUTTONS[i][1]);
			button.getAccessibleContext().setAccessibleName((String)BUTTONS[i][1]);
			button.setFocusable(true);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fireToolbarBorderAction(value);
				}
			});
			m_buttons.put(Integer.valueOf(value), button);
			m_toolBar.add(button);
		}
		m_headerPanel.add(m_toolBar, BorderLayout.EAST);

		// An empty description adds no text area at all.
		if (description != null && description.length() > 0)
		{
			JTextArea descriptionText = new JTextArea(description);
			descriptionText.setEditable(false);
			descriptionText.setLineWrap(true);
			descriptionText.setWrapStyleWord(true);
			descriptionText.setOpaque(false);
			// Read only and out of the focus cycle, so tabbing goes from the buttons straight to
			// the client panel.
			descriptionText.setFocusable(false);
			descriptionText.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));
			m_headerPanel.add(descriptionText, BorderLayout.SOUTH);
		}
		add(m_headerPanel, BorderLayout.NORTH);

		m_clientPanel = new JPanel();
		add(m_clientPanel, BorderLayout.CENTER);
	}

	/**
	 * The panel in which the caller lays out its controls.
	 */
	public JPanel getClientPanel()
	{
		return m_clientPanel;
	}

	/**
	 * Adds a listener told of every button pressed.
	 */
	public void addToolbarBorderActionNotifier(IVWToolbarBorderActionListener listener)
	{
		// Null and a listener already added are ignored, so each listener is told once per press.
		if (listener != null && !m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	public void removeToolbarBorderActionNotifier(IVWToolbarBorderActionListener listener)
	{
		m_listeners.removeElement(listener);
	}

	/**
	 * Enables (ENABLE) or disables (DISABLE) the buttons of the event's mask.
	 */
	public void clientActionPerformed(VWToolbarBorderClientActionEvent event)
	{
		if (event == null)
			return;
		// Only buttons shown are touched; mask bits without a button are ignored.
		for (Map.Entry<Integer, JButton> entry : m_buttons.entrySet())
		{
			if ((event.getButtons() & entry.getKey().intValue()) == 0)
				continue;
			// An action other than ENABLE or DISABLE leaves the buttons as they are.
			if (event.getAction() == VWToolbarBorderClientActionEvent.ENABLE)
				entry.getValue().setEnabled(true);
			else if (event.getAction() == VWToolbarBorderClientActionEvent.DISABLE)
				entry.getValue().setEnabled(false);
		}
	}

	/**
	 * The button of the value, or null when the toolbar has none.
	 */
	public JButton getButton(int value)
	{
		return m_buttons.get(Integer.valueOf(value));
	}

	public void setToolbarBackground(Color color)
	{
		m_headerPanel.setBackground(color);
		m_toolBar.setBackground(color);
	}

	protected void fireToolbarBorderAction(int value)
	{
		VWToolbarBorderActionEvent event = new VWToolbarBorderActionEvent(this, value);
		// Works on a copy, so a listener may add or remove listeners while being told.
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((IVWToolbarBorderActionListener)listeners[i]).toolbarBorderActionPerformed(event);
	}

	/**
	 * Afterwards the buttons stay on the toolbar and can still be enabled or disabled, but
	 * pressing them tells no one.
	 */
	public void releaseReferences()
	{
		m_listeners.removeAllElements();
		for (JButton button : m_buttons.values())
		{
			ActionListener[] actionListeners = button.getActionListeners();
			for (int i = 0; i < actionListeners.length; i++)
				button.removeActionListener(actionListeners[i]);
		}
	}

	/**
	 * Same as releaseReferences.
	 */
	public void releaseResources()
	{
		releaseReferences();
	}

	/**
	 * Same as releaseReferences.
	 */
	public void removeReferences()
	{
		releaseReferences();
	}
}
