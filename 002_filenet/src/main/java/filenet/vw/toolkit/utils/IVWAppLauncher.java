package filenet.vw.toolkit.utils;

/**
 * An application that starts other applications and keeps track of them (one of each class).
 */
public interface IVWAppLauncher
{
	/**
	 * VWChildAppManager ignores null and children that are already registered.
	 */
	public void registerApplication(IVWLaunchableApp childApp);

	/** True when a child application of the class is open. */
	public boolean hasChildClass(String className);

	/** Brings the open child application of the class to the front; false when there is none. */
	public boolean bringChildAppToFront(String className);
}
