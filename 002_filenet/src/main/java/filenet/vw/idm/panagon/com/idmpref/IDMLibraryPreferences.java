package filenet.vw.idm.panagon.com.idmpref;

import filenet.vw.idm.panagon.com.fnnfo.Variant;
import filenet.vw.ntutil.RegKey;

/**
 * The client preferences of a library, kept in the registry under
 * Software\VWServices\IDM\Libraries\<library>.
 */
public class IDMLibraryPreferences
{
	private static final String KEY = "Software\\VWServices\\IDM\\Libraries\\";

	/** The preference as a variant; an empty variant when it is not set. */
	public Variant getLibraryPreference(String library, String name)
	{
		RegKey key = new RegKey(1, KEY + library, 1);
		// An unset preference comes back as a variant whose value is null, never as a null
		// variant.
		return new Variant(key.getStringValue(name, null));
	}
}
