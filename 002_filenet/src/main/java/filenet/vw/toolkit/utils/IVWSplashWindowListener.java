package filenet.vw.toolkit.utils;

/**
 * An application that shows a VWLoadingWindow while it starts: startProcessing is called, out
 * of the event thread, once the window is shown.
 */
public interface IVWSplashWindowListener
{
	/**
	 * Because this runs off the event thread, any Swing changes made from here must be handed back
	 * to the event thread.
	 */
	public void startProcessing();
}
