package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnCatalogDual;
import filenet.vw.idm.panagon.com.fnnfo.Neighborhood;

/**
 * Reads the neighborhood of the library system from the native library.
 */
public class FnIDMNeighborhood
{
	/**
	 * The neighborhood with its libraries, and with the LDAP settings when withLDAPSettings.
	 */
	public static BasicIDMNBH getNBH(boolean withLDAPSettings) throws Exception
	{
		Neighborhood nbh = null;
		IFnCatalogDual[] libs = null;
		try
		{
			nbh = new Neighborhood();
			BasicIDMNBH res = new BasicIDMNBH();
			res.label = nbh.getLabel();
			libs = nbh.getLibraries();
			// No libraries give an empty array rather than null.
			int count = libs == null ? 0 : libs.length;
			res.libraries = new BasicIDMLibrary[count];
			for (int i = 0; i < count; i++)
			{
				// The values are copied out of each library object before the array is released in
				// the finally block.
				FnIDMLibrary lib = new FnIDMLibrary(libs[i].getIDEx(), libs[i].getLabelEx(), libs[i].getSystemTypeEx(),
						libs[i].getSystemVersionEx());
				res.libraries[i] = lib.toBasicIDMLibrary();
			}
			if (withLDAPSettings)
				res.ldapSettings = nbh.getLDAPSettings();
			return res;
		}
		finally
		{
			// The libraries are released before the neighborhood that gave them, also on failure.
			ComLibHelper.freeArray(libs);
			ComLibHelper.release(nbh);
		}
	}
}
