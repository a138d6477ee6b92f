package filenet.vw.toolkit.utils.uicontrols.tabbedPane;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * The tabbed pane of the property panels: tabs on top, in rows that scroll when they do not
 * fit (SCROLL_TABS) or wrap (WRAP_TABS). Titles may be given as any object (its text is used).
 */
public class VWCustomTabbedPane extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	public static final int SCROLL_TABS = 0;
	public static final int WRAP_TABS = 1;

	/**
	 * @param nStyle SCROLL_TABS or WRAP_TABS
	 */
	public VWCustomTabbedPane(int nStyle)
	{
		// Any style other than WRAP_TABS scrolls.
		super(TOP, nStyle == WRAP_TABS ? WRAP_TAB_LAYOUT : SCROLL_TAB_LAYOUT);
	}

	/**
	 * component must be a Component; a null title gives a tab with no text.
	 */
	public void addTab(Object title, Object component)
	{
		super.addTab(textOf(title), (Component)component);
	}

	public void insertTab(Object title, Object icon, Component component, Object tip, int index)
	{
		// An index out of range is clamped, e.g. -1 inserts first and 9 with 3 tabs appends at 3;
		// icon must be an Icon or null.
		super.insertTab(textOf(title), (Icon)icon, component, tip == null ? null : tip.toString(), Math.min(Math.max(index, 0), getTabCount()));
	}

	public int indexOfTab(Object title)
	{
		return super.indexOfTab(textOf(title));
	}

	public String getTitleAt(Object index)
	{
		int i = ((Number)index).intValue();
		// index must be a Number; one out of range gives null rather than JTabbedPane's exception.
		return (i < 0 || i >= getTabCount()) ? null : super.getTitleAt(i);
	}

	/**
	 * Removes the tabs and the change listeners of the screen (not those of the look and feel), so that the panel can be let go.
	 */
	public void releaseReferences()
	{
		ChangeListener[] listeners = getChangeListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			// Listeners of javax.swing classes are kept, as the look and feel's UI relies on them.
			if (!listeners[i].getClass().getName().startsWith("javax.swing.")) //$NON-NLS-1$
				removeChangeListener(listeners[i]);
		}
		// After the listeners are gone, so the selection changes while removing the tabs reach no
		// screen code.
		removeAll();
	}

	private static String textOf(Object title)
	{
		return (title == null) ? null : title.toString();
	}
}
