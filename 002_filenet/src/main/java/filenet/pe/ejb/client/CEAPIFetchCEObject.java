package filenet.pe.ejb.client;

import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.RepositoryObject;

import filenet.vw.api.VWException;
import filenet.vw.api.VWGuid;
import filenet.vw.base.solution.CEObjectInfo;

/**
 * Looks up object stores, classes and objects in the CE.
 */
public class CEAPIFetchCEObject extends CEAPIAction
{
	public CEAPIFetchCEObject(String ceuri, Object subject)
	{
		super(ceuri, subject);
	}

	/**
	 * The object of the given id in the object store, or, when no object id is given, the class
	 * of the given id.
	 */
	public CEObjectInfo fetchCEObjectInfo(VWGuid objectStoreId, VWGuid classId, VWGuid objectId)
	{
		// Every lookup runs through asSubject, so any failure comes as a VWException.
		return asSubject(() -> {
			ObjectStore os = objectStore(objectStoreId.toString());
			// An object id wins over the class id, which is then ignored; an undefined id counts
			// as none.
			if (objectId != null && !objectId.isUndefined())
			{
				RepositoryObject o = os.fetch(RepositoryObject.class, objectId.toString());
				return new CEObjectInfo(String.valueOf(o.get_Id()), o.getClassName());
			}
			if (classId == null || classId.isUndefined())
				throw new VWException("ejb.client.CEAPI.noId", "No class or object id given.");
			ClassDefinition cd = os.fetch(ClassDefinition.class, classId.toString());
			return new CEObjectInfo(String.valueOf(cd.get_Id()), cd.get_SymbolicName());
		});
	}

	/**
	 * The class of the given symbolic name in the object store.
	 */
	public CEObjectInfo fetchCEObjectInfoByName(VWGuid objectStoreId, String symbolicName)
	{
		return asSubject(() -> {
			// An unknown store throws in objectStore, and an unknown class throws here.
			ClassDefinition cd = objectStore(objectStoreId.toString()).findClass(symbolicName);
			if (cd == null)
				throw new VWException("ejb.client.CEAPI.noClass", "The object store has no class {0}.", symbolicName);
			return new CEObjectInfo(String.valueOf(cd.get_Id()), cd.get_SymbolicName());
		});
	}

	public String fetchObjectStoreSymbolicName(VWGuid objectStoreId)
	{
		return asSubject(() -> objectStore(objectStoreId.toString()).get_SymbolicName());
	}

	public VWGuid fetchObjectStoreId(String objectStoreSymbolicName)
	{
		// objectStore also matches ids, so an id in braces gives that store's id back as well.
		return asSubject(() -> new VWGuid(String.valueOf(objectStore(objectStoreSymbolicName).get_Id())));
	}
}
