package filenet.vw.idm.panagon.api;

import java.util.GregorianCalendar;

/**
 * The values of a stored search as the library service sends them.
 */
public class BasicIDMStoredSearch implements BasicIDMItem
{
	static final private long serialVersionUID = 7440L;

	public String id = null;
	public String label = null;
	public String user = null;
	public GregorianCalendar lastModified = null;

	public String toString()
	{
		// Id "7" and label "A" give "StoredSearch 7 A".
		return "StoredSearch " + id + " " + label;
	}
}
