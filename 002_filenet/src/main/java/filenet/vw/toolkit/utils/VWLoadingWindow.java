package filenet.vw.toolkit.utils;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A small window over an application's frame that says it is loading while the application
 * starts up.
 */
public class VWLoadingWindow extends JWindow
{
	private static final long serialVersionUID = 1L;

	public VWLoadingWindow(Frame owner, String title)
	{
		super(owner);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(10, 20, 10, 20)));
		panel.add(new JLabel(title, SwingConstants.CENTER), BorderLayout.NORTH);
		panel.add(new JLabel(VWResource.s_loading, SwingConstants.CENTER), BorderLayout.CENTER);
		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		panel.add(progress, BorderLayout.SOUTH);
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the window and lets the listener start its processing in a thread of its own; the
	 * window is closed when the processing has ended, but is shown at least the given time.
	 *
	 * @param listener      the application
	 * @param minimumMillis the shortest time the window is shown
	 */
	public void start(final IVWSplashWindowListener listener, final int minimumMillis)
	{
		// The window is made visible before the worker starts, so it is on screen for the whole
		// processing.
		setVisible(true);
		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				long started = System.currentTimeMillis();
				try
				{
					if (listener != null)
						listener.startProcessing();
					// This is the time still owed to the minimum. With a minimum of 2000 ms and
					// processing that took 1500 ms, the wait is 500 ms; longer processing gives
					// zero or less and no wait.
					long left = minimumMillis - (System.currentTimeMillis() - started);
					if (left > 0)
						Thread.sleep(left);
				}
				catch (Exception e)
				{
					VWDebug.logException(e);
				}
				finally
				{
					// The window is hidden and disposed on the event thread whether the processing
					// ended, threw or was interrupted.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							setVisible(false);
							dispose();
						}
					});
				}
			}
		}, "VWLoadingWindow"); //$NON-NLS-1$
		// As a daemon, the worker does not keep the JVM alive if the application exits first.
		worker.setDaemon(true);
		worker.start();
	}
}
