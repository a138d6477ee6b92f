package filenet.vw.api;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of the definitions whose authored strings are shown translated: with a translation table
 * set, translateStr gives the translation of an authored string, else the string itself.
 */
public class VWMLABase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after deserialization it is null, so translateStr returns authored strings until
	 * setTranslations is called again.
	 */
	private transient Map<String, String> m_translations;

	/**
	 * The table from authored to translated strings; null switches translation off.
	 */
	public void setTranslations(Map<String, String> translations)
	{
		m_translations = translations;
	}

	public String translateStr(String authored)
	{
		if (authored == null || m_translations == null)
			return authored;
		// An authored string missing from the table is returned unchanged.
		String translated = m_translations.get(authored);
		return (translated == null) ? authored : translated;
	}
}
