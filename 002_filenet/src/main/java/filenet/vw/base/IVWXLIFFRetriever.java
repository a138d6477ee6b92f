package filenet.vw.base;

import filenet.vw.api.VWException;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Fetches the translations (XLIFF) of a region for a locale.
 */
public interface IVWXLIFFRetriever
{
	/**
	 * @return authored string to translated string, or null when the region has no translation
	 *         for the locale
	 */
	public Hashtable fetchXliffHashtable(Locale locale, int regionId, String objectStoreSymbolicName) throws VWException;
}
