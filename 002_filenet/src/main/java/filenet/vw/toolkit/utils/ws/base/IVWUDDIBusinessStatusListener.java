package filenet.vw.toolkit.utils.ws.base;

import java.util.EventListener;

/**
 * Told when the data of a business entry has been edited on a page of its screen.
 */
public interface IVWUDDIBusinessStatusListener extends EventListener
{
	/**
	 * Called after each change to a row. The item may be null.
	 */
	public void businessStatusChanged(VWUDDIBusinessItem item);
}
