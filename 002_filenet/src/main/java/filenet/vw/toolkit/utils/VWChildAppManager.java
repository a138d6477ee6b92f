package filenet.vw.toolkit.utils;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The child applications of a launcher. A registered child that is a window passes its window
 * events on to the launcher too, so the launcher learns when it is closed; a child counts as open
 * while its window is displayable.
 */
public class VWChildAppManager
{
	private IVWFrameInterface m_launcher;
	private Vector<IVWLaunchableApp> m_children = new Vector<IVWLaunchableApp>();

	public VWChildAppManager(IVWFrameInterface launcher)
	{
		m_launcher = launcher;
	}

	public void registerApplication(IVWLaunchableApp childApp)
	{
		// Duplicates are ignored, so a child window never gets a second listener.
		if (childApp == null || m_children.contains(childApp))
			return;
		m_children.addElement(childApp);
		if (childApp instanceof Window && m_launcher != null)
			((Window)childApp).addWindowListener(new VWWindowAdapter(m_launcher));
	}

	/** True when a child application is still open. */
	public boolean hasChildren()
	{
		return openChildren().size() > 0;
	}

	public boolean hasChildClass(String className)
	{
		return findChild(className) != null;
	}

	public boolean bringChildAppToFront(String className)
	{
		IVWLaunchableApp child = findChild(className);
		if (!(child instanceof Window))
			return false;
		Window window = (Window)child;
		// Only the minimized bit is cleared; other state such as maximized is kept.
		if (window instanceof Frame && (((Frame)window).getExtendedState() & Frame.ICONIFIED) != 0)
			((Frame)window).setExtendedState(((Frame)window).getExtendedState() & ~Frame.ICONIFIED);
		window.setVisible(true);
		window.toFront();
		return true;
	}

	/**
	 * Asks every open child window to close (as its close button would).
	 *
	 * @return true when no child stayed open
	 */
	public boolean closeChildApplications()
	{
		// This iterates over a copy, so children that close during the loop do not disturb it.
		for (IVWLaunchableApp child : openChildren())
		{
			// A child that is not a Window is never asked to close and never dropped, so it always
			// keeps hasChildren true.
			if (child instanceof Window)
				child.windowClosing(new WindowEvent((Window)child, WindowEvent.WINDOW_CLOSING));
		}
		return !hasChildren();
	}

	private IVWLaunchableApp findChild(String className)
	{
		for (IVWLaunchableApp child : openChildren())
		{
			// The class name must match exactly; a subclass is not found under its parent's name.
			if (child.getClass().getName().equals(className))
				return child;
		}
		return null;
	}

	/** The children still open; closed ones are dropped. */
	private Vector<IVWLaunchableApp> openChildren()
	{
		// The list is walked backwards so that removing an element does not skip the one after it.
		for (int i = m_children.size() - 1; i >= 0; i--)
		{
			IVWLaunchableApp child = m_children.elementAt(i);
			if (child instanceof Window && !((Window)child).isDisplayable())
				m_children.removeElementAt(i);
		}
		return new Vector<IVWLaunchableApp>(m_children);
	}
}
