package filenet.pe.ejb.client;

import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.ObjectStore;

import filenet.vw.api.VWException;
import filenet.vw.api.VWProcessStoreInitStruct;
import filenet.vw.base.GCDProcessStoreConnectionInfo;
import filenet.vw.base.PEUpgradeProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and changes what the CE's global configuration holds for the process server: its object
 * stores, and its connection points with the isolated regions they lead to. A region is kept in
 * the database of an object store (its process store).
 */
public class EJBGCDHelper extends CEAPIAction
{
	public EJBGCDHelper(String ceuri, Object subject)
	{
		super(ceuri, subject);
	}

	public String[] getAllObjectStoreNames()
	{
		return asSubject(() -> {
			ArrayList<String> names = new ArrayList<String>();
			for (ObjectStore os : domain().get_ObjectStores())
				names.add(os.get_SymbolicName());
			return names.toArray(new String[0]);
		});
	}

	/** The documentation URL set in the CE domain; this CE sets none. */
	public String getDocumentationURL()
	{
		return asSubject(() -> {
			// The domain is fetched so an unreachable CE fails here as in the other calls; the
			// result is always null.
			domain();
			return null;
		});
	}

	/** One entry a process store: the first connection point of each database. */
	public GCDProcessStoreConnectionInfo[] getAllDatabaseConnectionInfo()
	{
		return asSubject(() -> {
			// LinkedHashMap keeps the CE's order, and putIfAbsent keeps the first connection point
			// of each object store, keyed by symbolic name.
			Map<String, GCDProcessStoreConnectionInfo> byStore = new LinkedHashMap<String, GCDProcessStoreConnectionInfo>();
			for (PEConnectionPoint cp : domain().get_PEConnectionPoints())
				byStore.putIfAbsent(cp.get_IsolatedRegion().get_ObjectStore().get_SymbolicName(), info(cp));
			return byStore.values().toArray(new GCDProcessStoreConnectionInfo[0]);
		});
	}

	/**
	 * One entry for each connection point, so a store shows up once for every point it has.
	 */
	public GCDProcessStoreConnectionInfo[] getAllProcessStoreConnectionInfo()
	{
		return asSubject(() -> {
			ArrayList<GCDProcessStoreConnectionInfo> res = new ArrayList<GCDProcessStoreConnectionInfo>();
			for (PEConnectionPoint cp : domain().get_PEConnectionPoints())
				res.add(info(cp));
			return res.toArray(new GCDProcessStoreConnectionInfo[0]);
		});
	}

	public GCDProcessStoreConnectionInfo getProcessStoreConnectionInfo(String connectionPointName)
	{
		return asSubject(() -> info(connectionPoint(connectionPointName)));
	}

	/**
	 * Removes every region kept in the database of the connection point's region, and their
	 * connection points; gives what was removed.
	 */
	public ArrayList<String> removeGCDObjectsForDatabase(String connectionPointName)
	{
		return asSubject(() -> {
			// Keyed on the region's object store: every region in that store goes, not only the
			// named point's region.
			String store = connectionPoint(connectionPointName).get_IsolatedRegion().get_ObjectStore().get_SymbolicName();
			ArrayList<String> removed = new ArrayList<String>();
			for (IsolatedRegion region : domain().get_IsolatedRegions())
			{
				if (region.get_ObjectStore().get_SymbolicName().equals(store))
					removed.addAll(removeRegion(region));
			}
			return removed;
		});
	}

	/**
	 * Removes the connection point's region and every connection point leading to it; gives what
	 * was removed.
	 */
	public ArrayList<String> removeGCDObjectsForRegion(String connectionPointName)
	{
		return asSubject(() -> removeRegion(connectionPoint(connectionPointName).get_IsolatedRegion()));
	}

	public void updateProcessStoreConnectionInfo(VWProcessStoreInitStruct initStruct)
	{
		// This always throws; the argument only goes into the message.
		throw noProcessStore(String.valueOf(initStruct));
	}

	public GCDProcessStoreConnectionInfo upgradeProcessStoreConfiguration(PEUpgradeProperties properties)
	{
		throw noProcessStore(String.valueOf(properties));
	}

	private ArrayList<String> removeRegion(IsolatedRegion region)
	{
		ArrayList<String> removed = new ArrayList<String>();
		for (PEConnectionPoint cp : domain().get_PEConnectionPoints())
		{
			IsolatedRegion other = cp.get_IsolatedRegion();
			// A point leads to the region only when both the region number and the object store
			// match.
			if (other.get_IsolatedRegionNumber().equals(region.get_IsolatedRegionNumber())
				&& other.get_ObjectStore().get_SymbolicName().equals(region.get_ObjectStore().get_SymbolicName()))
			{
				// save sends the deletion to the CE; the name is read afterwards from the object
				// in memory for the report.
				cp.delete();
				cp.save(RefreshMode.NO_REFRESH);
				removed.add("Connection point " + cp.get_Name());
			}
		}
		// The connection points are removed before the region they lead to.
		region.delete();
		region.save(RefreshMode.NO_REFRESH);
		removed.add("Isolated region " + region.get_IsolatedRegionNumber() + " (" + region.get_DisplayName() + ")");
		return removed;
	}

	private PEConnectionPoint connectionPoint(String name)
	{
		// The first point whose name matches ignoring case is taken; an unknown name throws with
		// that name in the message.
		for (PEConnectionPoint cp : domain().get_PEConnectionPoints())
		{
			if (cp.get_Name().equalsIgnoreCase(name))
				return cp;
		}
		throw noProcessStore(name);
	}

	private static GCDProcessStoreConnectionInfo info(PEConnectionPoint cp)
	{
		IsolatedRegion region = cp.get_IsolatedRegion();
		return new GCDProcessStoreConnectionInfo(cp.get_Name(), cp.get_DescriptiveText(), region.get_IsolatedRegionNumber().intValue(),
			region.get_ObjectStore().get_SymbolicName());
	}

	private static VWException noProcessStore(String what)
	{
		return new VWException("ejb.client.EJBGCDHelper.noProcessStore", "The CE holds no process store connection information for {0}.", what);
	}
}
