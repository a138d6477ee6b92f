package filenet.vw.toolkit.utils;

import filenet.vw.base.VWDebug;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

/**
 * Opens the pages of the online help in the browser of the desktop. The help lives under the
 * base location of the system property WF_HELP (a URL or a folder), in its "pe_help" folder; the
 * Help_ prefixes name the folders of the applications' pages.
 */
public class VWHelp
{
	public static final String HELP_PROPERTY = "WF_HELP"; //$NON-NLS-1$
	private static final String HELP_FOLDER = "pe_help/"; //$NON-NLS-1$

	public static final String Help_General = "general/"; //$NON-NLS-1$
	public static final String Help_Process_Config = "config/"; //$NON-NLS-1$
	public static final String Help_Process_Designer = "designer/"; //$NON-NLS-1$
	public static final String Help_Process_TaskManager = "taskman/"; //$NON-NLS-1$
	public static final String Help_Process_Tracker = "tracker/"; //$NON-NLS-1$

	/**
	 * There is one application per program; a later init replaces it.
	 */
	private static Component s_application = null;

	/**
	 * Records the application whose pages are shown.
	 */
	public static void init(Component application)
	{
		s_application = application;
	}

	public static Component getApplication()
	{
		return s_application;
	}

	/**
	 * The address of a help page, or null when no help location is set.
	 */
	public static String getPageURL(Object page)
	{
		String base = System.getProperty(HELP_PROPERTY);
		if (base == null || base.trim().length() == 0 || page == null)
			return null;
		base = base.trim().replace('\\', '/');
		// A colon at index 2 or later is taken as a URL scheme, as in "http:". "C:/help" (colon at
		// 1) and "/opt/help" (no colon) become file URIs.
		if (base.indexOf(':') < 2)
			base = new java.io.File(base).toURI().toString();
		if (!base.endsWith("/")) //$NON-NLS-1$
			base += "/"; //$NON-NLS-1$
		// A base of "/opt/wf" with page "designer/x.htm" gives
		// ".../opt/wf/pe_help/designer/x.htm".
		return base + HELP_FOLDER + page.toString();
	}

	/**
	 * Shows the page in the browser; where no help location is set or the desktop has no
	 * browser, the reason is logged.
	 */
	public static void displayPage(Object page)
	{
		String url = getPageURL(page);
		if (url == null)
		{
			VWDebug.logError("No help location is set (system property " + HELP_PROPERTY + "); page " + page); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		try
		{
			// With no browser, the page is logged instead of throwing.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				VWDebug.logError("No browser to show the help page " + url); //$NON-NLS-1$
				return;
			}
			// Only spaces are escaped. Any other character a URI rejects makes the constructor
			// throw, which is logged below.
			Desktop.getDesktop().browse(new URI(url.replace(" ", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
			VWDebug.logException(e, url);
		}
	}
}
