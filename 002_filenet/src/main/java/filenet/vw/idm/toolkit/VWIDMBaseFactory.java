package filenet.vw.idm.toolkit;

import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;

/**
 * Keeps the one document management back end of the process and chooses it by name:
 * "WORKPLACE" is the content library back end (filenet.vw.idm.trident), "WEB_WORKFLO" the
 * library service back end (filenet.vw.idm.panagon). The back ends are loaded by class name,
 * so a client needs only the one it uses.
 */
public class VWIDMBaseFactory
{
	/** Name of the content library back end. */
	public static final String WORKPLACE = "WORKPLACE";
	/** Name of the library service back end. */
	public static final String WEB_WORKFLO = "WEB_WORKFLO";

	private static final String TRIDENT_FACTORY = "filenet.vw.idm.trident.VWTridentFactory";
	private static final String PANAGON_FACTORY = "filenet.vw.idm.panagon.VWPanagonFactory";

	private static Logger logger = Logger.getLogger("filenet.vw.idm");
	private static final String m_className = "VWIDMBaseFactory";

	private static IVWIDMFactory s_factory = null;
	private static String s_type = null;

	/**
	 * The back end in use; the content library one when none was chosen yet.
	 */
	public static synchronized IVWIDMFactory instance() throws VWException
	{
		if (s_factory == null)
			return instance(WORKPLACE);
		return s_factory;
	}

	/**
	 * The back end of this name. The one in use is kept while the name stays the same; another
	 * name releases it and makes the new one.
	 *
	 * @param type "WORKPLACE" or "WEB_WORKFLO" (any case)
	 */
	public static synchronized IVWIDMFactory instance(String type) throws VWException
	{
		if (type == null)
			type = WORKPLACE;
		// Names compare without regard to case, so "web_workflo" reuses a WEB_WORKFLO back end.
		if (s_factory != null && type.equalsIgnoreCase(s_type))
			return s_factory;

		String className;
		if (type.equalsIgnoreCase(WORKPLACE))
			className = TRIDENT_FACTORY;
		else if (type.equalsIgnoreCase(WEB_WORKFLO))
			className = PANAGON_FACTORY;
		else
			throw new VWException("idm.toolkit.VWIDMBaseFactory.unknownType",
								  "Unknown document management type {0}.", type);

		// The old back end is released before the new one loads. If loading fails, no back end is
		// in use and the next instance() starts afresh.
		release();
		try
		{
			// This needs a public no-argument constructor; a missing class or constructor ends in
			// the noFactory exception.
			s_factory = (IVWIDMFactory) Class.forName(className).getDeclaredConstructor().newInstance();
			// The name is kept as given; later calls compare it without regard to case.
			s_type = type;
			if (logger.isFinest())
				logger.finest(m_className, "instance", "using " + className);
			return s_factory;
		}
		catch (Exception e)
		{
			logger.throwing(m_className, "instance", e);
			throw new VWException("idm.toolkit.VWIDMBaseFactory.noFactory",
								  "Cannot load the document management back end {0}. {1}",
								  className, e.toString());
		}
	}

	/**
	 * Releases the back end in use; the next instance() makes a new one.
	 */
	public static synchronized void release()
	{
		if (s_factory != null)
			s_factory.release();
		// These are cleared even when nothing was held, so the next instance() always makes a new
		// back end.
		s_factory = null;
		s_type = null;
	}
}
