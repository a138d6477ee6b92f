package filenet.vw.toolkit.utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes the closing of a window on to the window's own windowClosing.
 */
public class VWWindowAdapter extends WindowAdapter
{
	private IVWFrameInterface m_frame;

	public VWWindowAdapter(IVWFrameInterface frame)
	{
		m_frame = frame;
	}

	public void windowClosing(WindowEvent event)
	{
		// With no frame, the closing event is ignored.
		if (m_frame != null)
			m_frame.windowClosing(event);
	}
}
