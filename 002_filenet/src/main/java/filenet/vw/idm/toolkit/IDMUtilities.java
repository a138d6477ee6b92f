package filenet.vw.idm.toolkit;

import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers of the web page back ends: encoding of URL parameters and opening of a page.
 */
public class IDMUtilities
{
	private static Logger logger = Logger.getLogger("filenet.vw.idm");
	private static final String m_className = "IDMUtilities";

	/**
	 * Encodes a value for a URL query parameter (UTF-8); null gives "".
	 */
	public static String URLEncoder(String value)
	{
		if (value == null)
			return "";
		// The encoding is for a query value, where a space becomes "+": "a b&c" gives "a+b%26c".
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Opens a page in the desktop's browser. The window title, resizable flag and size are
	 * for a browser that takes them; the desktop browser opens the page its own way.
	 */
	public static void openWindow(String url, String title, String resizable, int width, int height)
	{
		// The guard skips building the message when finest logging is off.
		if (logger.isFinest())
			logger.finest(m_className, "openWindow", url + " title=" + title + " " + width + "x" + height);
		try
		{
			// A headless system, or a desktop without a browse action, ends here rather than
			// failing inside browse().
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				throw new VWException("idm.toolkit.IDMUtilities.noBrowser", "No browser is available to open {0}.", url);
			Desktop.getDesktop().browse(new URI(url));
		}
		catch (VWException e)
		{
			// The exception is rethrown as it is, so the no-browser message is not wrapped in the
			// general one.
			throw e;
		}
		catch (Exception e)
		{
			throw new VWException("idm.toolkit.IDMUtilities.openWindow", "Cannot open {0}. {1}", url, e.getMessage());
		}
	}
}
