package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.api.VWIDMDebug;

/**
 * Keeps the COM session of the library service open for the life of the service: initializes it
 * on its own thread and closes it when destroyed.
 */
public class SessionManagerKeeper extends Thread
{
	private static final String TOKEN = "VWIDM";

	private boolean m_done = false;

	public SessionManagerKeeper()
	{
		super("SessionManagerKeeper");
		// As a daemon, this parked thread never keeps the JVM alive on its own.
		setDaemon(true);
	}

	public void run()
	{
		try
		{
			VWIDMCOM_DLL.initLibrary();
			// Initialization and uninitialization both run on this one thread, which stays parked
			// in between.
			VWIDMCOM_DLL.VWCoInitialize(TOKEN);
			synchronized (this)
			{
				// The loop guards against spurious wakeups. If destroy() came first, the wait is
				// skipped and the session closes at once.
				while (!m_done)
					wait();
			}
			VWIDMCOM_DLL.VWCoUninitialize(TOKEN);
		}
		catch (Throwable t)
		{
			VWIDMDebug.println("SessionManagerKeeper: " + t);
		}
	}

	/** Closes the session and ends the thread. */
	public synchronized void destroy()
	{
		m_done = true;
		notifyAll();
	}
}
