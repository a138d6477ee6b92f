package filenet.vw.api;

import java.io.Serializable;

/**
 * An XLIFF document of an isolated region: the translations of the authored strings into one
 * locale.
 */
public class VWXLIFFDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_localeName;
	private String m_xliff;

	public VWXLIFFDefinition(String localeName, String xliff)
	{
		// Both values are kept exactly as given. Neither is checked or parsed here, so either may
		// be null.
		m_localeName = localeName;
		m_xliff = xliff;
	}

	/**
	 * The locale the document translates into, e.g. "de_DE".
	 */
	public String getLocaleName()
	{
		return m_localeName;
	}

	/**
	 * The XLIFF document itself.
	 */
	public String getXLIFF()
	{
		return m_xliff;
	}
}
