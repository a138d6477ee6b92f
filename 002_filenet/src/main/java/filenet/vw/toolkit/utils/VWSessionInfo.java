package filenet.vw.toolkit.utils;

import filenet.vw.api.VWSession;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;

import java.awt.Container;
import java.awt.Frame;
import java.util.Locale;

/**
 * What a screen application is started with: the session with the process server, the
 * container it is shown in (null when it runs in a frame of its own), the locale of the browser
 * that started it and the class loader of the code that hosts it.
 */
public class VWSessionInfo implements Cloneable
{
	private VWSession m_session;
	private Container m_parentContainer;
	private Locale m_browserLocale;
	private ClassLoader m_externalClassLoader;

	public VWSessionInfo(VWSession session, Container parentContainer)
	{
		// There is no browser locale and no external class loader.
		this(session, parentContainer, null, null);
	}

	public VWSessionInfo(VWSession session, Container parentContainer, Locale browserLocale, ClassLoader externalClassLoader)
	{
		m_session = session;
		m_parentContainer = parentContainer;
		m_browserLocale = browserLocale;
		m_externalClassLoader = externalClassLoader;
	}

	public VWSession getSession()
	{
		return m_session;
	}

	public Container getParentContainer()
	{
		return m_parentContainer;
	}

	public void setParentContainer(Container parentContainer)
	{
		m_parentContainer = parentContainer;
	}

	/**
	 * The frame the parent container is shown in, or null.
	 */
	public Frame getParentFrame()
	{
		// This is null when there is no parent container, as when the application runs in a frame
		// of its own.
		return VWModalDialog.getParentFrameUsingContainer(m_parentContainer);
	}

	/** The locale of the browser that started the application, or null. */
	public Locale getBrowserLocale()
	{
		return m_browserLocale;
	}

	/** The class loader of the hosting code, or null. */
	public ClassLoader getExternalClassLoader()
	{
		return m_externalClassLoader;
	}

	/**
	 * Logs the session off.
	 */
	public void logoff()
	{
		// Without a session there is nothing to log off.
		if (m_session != null)
			m_session.logoff();
	}

	public Object clone()
	{
		try
		{
			// This is a shallow copy: the clone shares the session, container, locale and class
			// loader with this one.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This cannot happen, since this class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
