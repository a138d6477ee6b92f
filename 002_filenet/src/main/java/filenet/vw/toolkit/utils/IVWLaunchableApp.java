package filenet.vw.toolkit.utils;

/**
 * An application window that another application (an IVWAppLauncher) can start and track.
 */
public interface IVWLaunchableApp extends IVWFrameInterface
{
	/**
	 * Starts the application with the session of its launcher (a parent container of null
	 * means it runs on its own).
	 */
	public void init(VWSessionInfo sessionInfo);
}
