package filenet.vw.toolkit.utils;

import java.awt.event.WindowEvent;

/**
 * A window of the screens that decides itself what closing it does (VWWindowAdapter passes the
 * window's closing event on to it).
 */
public interface IVWFrameInterface
{
	/**
	 * This may leave the window open; closeChildApplications checks which children are still open
	 * afterwards.
	 */
	public void windowClosing(WindowEvent event);
}
