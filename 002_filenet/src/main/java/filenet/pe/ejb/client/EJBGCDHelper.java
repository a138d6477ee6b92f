package filenet.pe.ejb.client;

import com.fentanix.api.core.ObjectStore;

import filenet.vw.api.VWException;
import filenet.vw.api.VWProcessStoreInitStruct;
import filenet.vw.base.GCDProcessStoreConnectionInfo;
import filenet.vw.base.PEUpgradeProperties;

import java.util.ArrayList;

/**
 * Reads and changes what the CE's global configuration holds for the process server: its object
 * stores and the connection information of the process stores (the region databases). The CE of
 * this client keeps no process store connection objects, so there are none to list, remove or
 * change.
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
			domain();
			return null;
		});
	}

	public GCDProcessStoreConnectionInfo[] getAllDatabaseConnectionInfo()
	{
		return new GCDProcessStoreConnectionInfo[0];
	}

	public GCDProcessStoreConnectionInfo[] getAllProcessStoreConnectionInfo()
	{
		return new GCDProcessStoreConnectionInfo[0];
	}

	public GCDProcessStoreConnectionInfo getProcessStoreConnectionInfo(String connectionPointName)
	{
		throw noProcessStore(connectionPointName);
	}

	public ArrayList<String> removeGCDObjectsForDatabase(String connectionPointName)
	{
		return new ArrayList<String>();
	}

	public ArrayList<String> removeGCDObjectsForRegion(String connectionPointName)
	{
		return new ArrayList<String>();
	}

	public void updateProcessStoreConnectionInfo(VWProcessStoreInitStruct initStruct)
	{
		throw noProcessStore(String.valueOf(initStruct));
	}

	public GCDProcessStoreConnectionInfo upgradeProcessStoreConfiguration(PEUpgradeProperties properties)
	{
		throw noProcessStore(String.valueOf(properties));
	}

	private static VWException noProcessStore(String what)
	{
		return new VWException("ejb.client.EJBGCDHelper.noProcessStore", "The CE holds no process store connection information for {0}.", what);
	}
}
