package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.CmTextSearchAffinityGroup;
import com.fentanix.api.admin.CmTextSearchIndexArea;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.admin.StorageArea;
import com.fentanix.api.admin.StoragePolicy;
import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.constants.SecurityPrincipalType;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.security.AccessPermission;
import com.ibm.dba.swat.cp4ba.deployment.util.content.CPEJavaBase;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEConnectionPoints;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Content repository work of the content and document-processing sub-actions through the
 * repository's Java API: connecting to an object store, and finding, creating and deleting
 * folders, documents, classes, property templates, choice lists, storage policies and index areas,
 * changing security, and reading the process connection points and the project id. Every method
 * that takes a CPEConnection works on the object store of that connection; failures of the
 * server are reported in the result object, not thrown.
 */
public class CEManagerUtil extends CPEJavaBase {

	public static final String CLASSNAME = CEManagerUtil.class.getName();

	/**
	 * Connects to the content repository server and opens the object store. When the object store
	 * does not exist the connection is still returned, with isConnectedToObjectStore() false.
	 * 
	 * @throws RuntimeException when the server cannot be reached or the logon fails
	 */
	public static CPEConnection connectToCPEObjectStore(ILog debug, RetrievalConfig rConfig, String cpeUrlPrefix, String objectStoreName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectToCPEObjectStore", "> Entering - object store '" + objectStoreName + "'");
		// getCEConnection pushes the subject; from here on every failure must release it again.
		Connection conn = getCEConnection(debug, rConfig, cpeUrlPrefix);
		// From here on, every failure must release the connection obtained above before leaving.
		try {
			Domain domain = Factory.Domain.fetchInstance(conn, null, null);
			ObjectStore os = null;
			try {
				// Only a missing object store is tolerated; os then stays null and the connection
				// is returned without an object store.
				os = Factory.ObjectStore.fetchInstance(domain, objectStoreName, null);
			} catch (EngineRuntimeException e) {
				// Any other engine error is rethrown into the catch below, so the connection is
				// released before it propagates.
				if (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND) throw e;
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectToCPEObjectStore", "Object store '" + objectStoreName + "' does not exist");
			}
			return new CPEConnection(conn, domain, os);
		} catch (RuntimeException e) {
			releaseCEConnection(debug, conn);
			throw new RuntimeException(new StringBuilder("Unable to connect to object store '").append(objectStoreName).append("' - ").append(e).toString(), e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectToCPEObjectStore", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Releases a connection made by connectToCPEObjectStore; null (no connection made) is ignored.
	 */
	public static void closeCPEConnection(ILog debug, CPEConnection cpeConnection) {
		// null is accepted so callers can close in a finally block even when connecting threw, as
		// applyClassPermissionChanges does.
		if (cpeConnection != null) {
			releaseCEConnection(debug, cpeConnection.getConn());
		}
	}

	// ------------------------------------------------------------------ lists

	public static ChoiceLists getChoiceLists(ILog debug, CPEConnection cpeConnection) {
		// If iteration fails part-way, the result keeps the choice lists added so far together
		// with the error. The list readers below behave the same way.
		ChoiceLists result = new ChoiceLists();
		try {
			for (ChoiceList choiceList : cpeConnection.getObjStore().get_ChoiceLists()) {
				result.addChoiceList(choiceList);
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "getChoiceLists", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static PropertyTemplates getPropertyTemplates(ILog debug, CPEConnection cpeConnection) {
		PropertyTemplates result = new PropertyTemplates();
		try {
			for (PropertyTemplate propertyTemplate : cpeConnection.getObjStore().get_PropertyTemplates()) {
				result.addPropertyTemplate(propertyTemplate);
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "getPropertyTemplates", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static StorageAreas getStorageAreas(ILog debug, CPEConnection cpeConnection) {
		StorageAreas result = new StorageAreas();
		try {
			for (StorageArea area : cpeConnection.getObjStore().get_StorageAreas()) {
				result.addStorageArea(area);
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "getStorageAreas", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static StoragePolicies getStoragePolicies(ILog debug, CPEConnection cpeConnection) {
		StoragePolicies result = new StoragePolicies();
		try {
			for (StoragePolicy policy : cpeConnection.getObjStore().get_StoragePolicies()) {
				result.addStoragePolicy(policy);
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "getStoragePolicies", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static IndexAreas getIndexAreas(ILog debug, CPEConnection cpeConnection) {
		IndexAreas result = new IndexAreas();
		try {
			for (CmTextSearchIndexArea area : cpeConnection.getObjStore().get_CmTextSearchIndexAreas()) {
				result.addIndexAreas(area);
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "getIndexAreas", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	/**
	 * Used by createIndexArea to pick the affinity group for a new index area.
	 */
	private static AffinityGroups getAffinityGroups(ILog debug, CPEConnection cpeConnection) {
		AffinityGroups result = new AffinityGroups();
		try {
			for (CmTextSearchAffinityGroup group : cpeConnection.getObjStore().get_CmTextSearchAffinityGroups()) {
				result.addAffinityGroup(group);
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "getAffinityGroups", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	/**
	 * All connection points of the domain; each is grouped by the object store of its isolated
	 * region.
	 */
	public static PEConnectionPoints getPEConnectionPoints(ILog debug, CPEConnection cpeConnection) {
		PEConnectionPoints result = new PEConnectionPoints();
		try {
			// Read from the domain, not from the object store of the connection.
			for (PEConnectionPoint connectionPoint : cpeConnection.getDomain().get_PEConnectionPoints()) {
				result.addPEConnectionPoint(connectionPoint);
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "getPEConnectionPoints", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	// ------------------------------------------------------------------ folders and documents

	/**
	 * A folder that does not exist gives a successful result without folder.
	 */
	public static FolderSearchResult searchFolder(ILog debug, CPEConnection cpeConnection, String folderPath) {
		FolderSearchResult result = new FolderSearchResult();
		try {
			result.setFolder(Factory.Folder.fetchInstance(cpeConnection.getObjStore(), folderPath, null));
		} catch (EngineRuntimeException e) {
			// Not found is a message on a successful result; only other engine errors set an
			// error.
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) {
				result.addMsg("Folder '" + folderPath + "' not found");
			} else {
				logFailure(debug, "searchFolder", e);
				result.setError(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Creates folderName in the folder parentFolderPath with the class of folderClass and the
	 * given properties. An existing folder of that name is returned as already existing.
	 */
	public static FolderCreationResult createFolder(ILog debug, CPEConnection cpeConnection, String parentFolderPath, String folderName, IClassDefinitionResult folderClass, Map<String, Object> folderProperties) {
		FolderCreationResult result = new FolderCreationResult();
		ObjectStore os = cpeConnection.getObjStore();
		try {
			Folder parent;
			try {
				parent = Factory.Folder.fetchInstance(os, parentFolderPath, null);
			} catch (EngineRuntimeException e) {
				// A missing parent ends the call with an error before anything is created.
				if (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND) throw e;
				result.setError("Parent folder '" + parentFolderPath + "' does not exist");
				return result;
			}
			// Avoids a double slash under the root. Example: parent "/" with "Invoices" gives
			// "/Invoices"; parent "/Projects" gives "/Projects/Invoices".
			String path = ("/".equals(parent.get_PathName()) ? "" : parent.get_PathName()) + "/" + folderName;
			try {
				// An existing folder is returned as is. Its class and properties are neither
				// compared nor updated.
				result.setAlreadyExisted(true, Factory.Folder.fetchInstance(os, path, null));
				return result;
			} catch (EngineRuntimeException e) {
				if (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND) throw e;
			}
			// folderClass must hold a class definition; the new folder takes the class's symbolic
			// name.
			Folder folder = Factory.Folder.createInstance(os, folderClass.getClassDefinition().get_SymbolicName());
			folder.set_Parent(parent);
			folder.set_FolderName(folderName);
			if (folderProperties != null) {
				for (Map.Entry<String, Object> property : folderProperties.entrySet()) {
					// The keys must be property symbolic names of folderClass; nothing is saved
					// until the single save below.
					folder.getProperties().putObjectValue(property.getKey(), property.getValue());
				}
			}
			// REFRESH reloads the saved folder's properties, which the message then reads.
			folder.save(RefreshMode.REFRESH);
			result.setFolder(folder);
			result.addMsg("Created folder '" + path + "' - Id '" + folder.get_Id() + "'");
		} catch (EngineRuntimeException e) {
			logFailure(debug, "createFolder", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	/**
	 * Deletes a folder with, as allowed, its subfolders and documents. Nothing is deleted when the
	 * folder holds subfolders or documents that may not be deleted; the validation messages then
	 * name them.
	 */
	public static FolderDeletionResult deleteFolder(ILog debug, CPEConnection cpeConnection, Folder folder, boolean deleteSubfolders, boolean deleteDocuments) {
		FolderDeletionResult result = new FolderDeletionResult();
		try {
			// The whole tree is checked before anything is deleted, so a refusal leaves the folder
			// untouched.
			validateFolderDeletion(result, 0, folder, deleteSubfolders, deleteDocuments);
			if (result.hasValidationMessages()) {
				result.setError("Folder '" + folder.get_PathName() + "' is not empty");
				return result;
			}
			// Each object is saved as it is deleted. A failure part-way therefore leaves the tree
			// partly deleted, and the result counts only what was removed.
			deleteFolderTree(result, 0, folder);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "deleteFolder", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	private static void validateFolderDeletion(FolderDeletionResult result, int level, Folder folder, boolean deleteSubfolders, boolean deleteDocuments) {
		List<Document> documents = folder.get_ContainedDocuments();
		List<Folder> subfolders = folder.get_SubFolders();
		// level is the depth below the folder being deleted, 0 for the folder itself.
		if (!deleteDocuments && !documents.isEmpty()) {
			result.addValidationMessage(level, "'" + folder.get_PathName() + "' contains " + documents.size() + " document(s)");
		}
		if (!deleteSubfolders && !subfolders.isEmpty()) {
			result.addValidationMessage(level, "'" + folder.get_PathName() + "' contains " + subfolders.size() + " folder(s)");
		}
		// Descends even when subfolders may not be deleted, so every non-empty level below is
		// named too.
		for (Folder subfolder : subfolders) {
			validateFolderDeletion(result, level + 1, subfolder, deleteSubfolders, deleteDocuments);
		}
	}

	/**
	 * Deletes documents and subfolders first, then the folder itself.
	 */
	private static void deleteFolderTree(FolderDeletionResult result, int level, Folder folder) {
		String path = folder.get_PathName();
		result.addMessage(level, "'" + path + "'");
		for (Document document : folder.get_ContainedDocuments()) {
			// This deletes the document object itself, not only its filing in the folder.
			document.delete();
			document.save(RefreshMode.REFRESH);
			result.addDeletedDocument();
			result.addMessage(level + 1, "Deleted document '" + document.get_Name() + "'");
		}
		for (Folder subfolder : folder.get_SubFolders()) {
			deleteFolderTree(result, level + 1, subfolder);
		}
		// Documents and subfolders are removed first, so the folder is empty when it is deleted.
		folder.delete();
		folder.save(RefreshMode.REFRESH);
		result.addDeletedFolder();
		result.addMessage(level, "Deleted folder '" + path + "'");
	}

	/**
	 * documentPath is the path of the folder the document is filed in plus its name. A document
	 * that does not exist gives a successful result without document.
	 */
	public static DocumentSearchResult getDocument(ILog debug, CPEConnection cpeConnection, String documentPath) {
		DocumentSearchResult result = new DocumentSearchResult();
		try {
			result.setDocument(documentPath, Factory.Document.fetchInstance(cpeConnection.getObjStore(), documentPath, null));
		} catch (EngineRuntimeException e) {
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) {
				result.setDocument(documentPath, null);
			} else {
				logFailure(debug, "getDocument", e);
				result.setError(e.getMessage());
			}
		}
		return result;
	}

	public static DocumentDeletionResult deleteDocument(ILog debug, CPEConnection cpeConnection, DocumentSearchResult document) {
		DocumentDeletionResult result = new DocumentDeletionResult(document);
		try {
			// Precondition: the search result must have found a document.
			Document doc = document.getDocument();
			doc.delete();
			doc.save(RefreshMode.REFRESH);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "deleteDocument", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	// ------------------------------------------------------------------ classes

	/**
	 * A class that does not exist gives a successful result without class definition.
	 */
	public static ClassDefinitionSearchResult getClassDefinition(ILog debug, CPEConnection cpeConnection, String symbolicName) {
		ClassDefinitionSearchResult result = new ClassDefinitionSearchResult();
		try {
			result.setClassDefinitiony(Factory.ClassDefinition.fetchInstance(cpeConnection.getObjStore(), symbolicName, null));
		} catch (EngineRuntimeException e) {
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) {
				result.addMsg("Class definition '" + symbolicName + "' not found");
			} else {
				logFailure(debug, "getClassDefinition", e);
				result.setError(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Creates a subclass of the base class found in baseClass, with the given property templates
	 * as its additional properties.
	 */
	public static IClassDefinitionResult createClassDefinition(ILog debug, CPEConnection cpeConnection, String name, String symbolicName, String description, ClassDefinitionSearchResult baseClass, boolean enableCBR, List<PropertyTemplate> propertyTemplates) {
		ClassDefinitionCreationResult result = new ClassDefinitionCreationResult();
		// A missing base class gives an error result, and nothing is created.
		if (!baseClass.doesExist()) {
			result.setError("Base class for class '" + symbolicName + "' does not exist");
			return result;
		}
		try {
			// The subclass exists only in memory until the single save below; a failure before it
			// creates nothing.
			ClassDefinition classDef = baseClass.getClassDefinition().createSubclass();
			classDef.set_DisplayName(name);
			classDef.set_SymbolicName(symbolicName);
			if (description != null) classDef.set_DescriptiveText(description);
			classDef.set_IsCBREnabled(enableCBR);
			if (propertyTemplates != null) {
				for (PropertyTemplate propertyTemplate : propertyTemplates) {
					// Each template contributes a new property definition to the class.
					classDef.get_PropertyDefinitions().add(propertyTemplate.createClassProperty());
					result.addMsg("Added property '" + propertyTemplate.get_SymbolicName() + "'");
				}
			}
			classDef.save(RefreshMode.REFRESH);
			result.setClassDefinitiony(classDef);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "createClassDefinition", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	/**
	 * Sets whether content based retrieval is enabled for the class; the class is saved only when
	 * the setting changes.
	 */
	public static IClassDefinitionResult modifyClassDefinition(ILog debug, CPEConnection cpeConnection, ClassDefinitionSearchResult classDefinition, boolean enableCBR) {
		ClassDefinitionUpdateResult result = new ClassDefinitionUpdateResult();
		if (!classDefinition.doesExist()) {
			result.setError("Class definition does not exist");
			return result;
		}
		ClassDefinition classDef = classDefinition.getClassDefinition();
		// Set before the change, so the result names the class even when saving fails.
		result.setClassDefinitiony(classDef);
		try {
			// A null value from the server counts as different from the requested setting, so the
			// class is then saved.
			if (!Boolean.valueOf(enableCBR).equals(classDef.get_IsCBREnabled())) {
				classDef.set_IsCBREnabled(enableCBR);
				classDef.save(RefreshMode.REFRESH);
				result.setModified(true);
				result.addMsg("Content based retrieval " + (enableCBR ? "enabled" : "disabled"));
			}
		} catch (EngineRuntimeException e) {
			logFailure(debug, "modifyClassDefinition", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static IClassDefinitionResult deleteClassDefinition(ILog debug, CPEConnection cpeConnection, ClassDefinition classDefinition) {
		ClassDefinitionDeletionResult result = new ClassDefinitionDeletionResult();
		result.setClassDefinitiony(classDefinition);
		try {
			classDefinition.delete();
			classDefinition.save(RefreshMode.REFRESH);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "deleteClassDefinition", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	// ------------------------------------------------------------------ property templates and choice lists

	/**
	 * additionalProperties holds further properties of the template; the value of "ChoiceList" is
	 * the ChoiceList the template uses.
	 */
	public static PropertyTemplateCreationResult createPropertyTemplate(ILog debug, CPEConnection cpeConnection, String name, String symbolicName, String description, PROPERTYDATATYPE dataType, PROPERTYCARDINALITY cardinality, Map<String, Object> additionalProperties) {
		PropertyTemplateCreationResult result = new PropertyTemplateCreationResult();
		try {
			PropertyTemplate propTemplate = Factory.PropertyTemplate.createInstance(cpeConnection.getObjStore(), dataType.getTypeId());
			propTemplate.set_SymbolicName(symbolicName);
			propTemplate.set_DisplayName(name);
			if (description != null) propTemplate.set_DescriptiveText(description);
			propTemplate.set_Cardinality(cardinality.getCardinality());
			if (additionalProperties != null) {
				for (Map.Entry<String, Object> property : additionalProperties.entrySet()) {
					// The value's type decides, not its key: any ChoiceList value becomes the
					// template's choice list. Every other entry is put as a property under its
					// key.
					if (property.getValue() instanceof ChoiceList) {
						propTemplate.set_ChoiceList((ChoiceList) property.getValue());
					} else {
						propTemplate.getProperties().putObjectValue(property.getKey(), property.getValue());
					}
				}
			}
			propTemplate.save(RefreshMode.REFRESH);
			result.setPropertyTemplate(propTemplate);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "createPropertyTemplate", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static PropertyTemplateDeletionResult deletePropertyTemplate(ILog debug, CPEConnection cpeConnection, PropertyTemplate propertyTemplate) {
		PropertyTemplateDeletionResult result = new PropertyTemplateDeletionResult();
		result.setPropertyTemplate(propertyTemplate);
		try {
			propertyTemplate.delete();
			propertyTemplate.save(RefreshMode.REFRESH);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "deletePropertyTemplate", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static ChoiceListCreationResult createChoiceList(ILog debug, CPEConnection cpeConnection, ChoiceListDefinition choiceListDefinition) {
		ChoiceListCreationResult result = new ChoiceListCreationResult();
		try {
			ChoiceList choiceList = choiceListDefinition.getChoiceList(cpeConnection.getObjStore());
			choiceList.save(RefreshMode.REFRESH);
			result.setChoiceList(choiceList);
		} catch (EngineRuntimeException | IllegalArgumentException e) {
			logFailure(debug, "createChoiceList", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static ChoiceListDeletionResult deleteChoiceList(ILog debug, CPEConnection cpeConnection, ChoiceList choiceList) {
		ChoiceListDeletionResult result = new ChoiceListDeletionResult();
		result.setChoiceList(choiceList);
		try {
			choiceList.delete();
			choiceList.save(RefreshMode.REFRESH);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "deleteChoiceList", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	// ------------------------------------------------------------------ storage and index areas

	/**
	 * The new policy selects the one given storage area.
	 */
	public static StoragePolicyCreationResult createStoragePolicy(ILog debug, CPEConnection cpeConnection, String name, String description, StorageArea storageArea) {
		StoragePolicyCreationResult result = new StoragePolicyCreationResult();
		try {
			StoragePolicy policy = Factory.StoragePolicy.createInstance(cpeConnection.getObjStore());
			policy.set_DisplayName(name);
			if (description != null) policy.set_DescriptiveText(description);
			// The filter matches the given storage area by its id, so the policy selects only that
			// area.
			policy.set_FilterExpression("Id = " + storageArea.get_Id());
			policy.save(RefreshMode.REFRESH);
			result.setStoragePolicy(policy);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "createStoragePolicy", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	public static StoragePolicyDeletionResult deleteStoragePolicy(ILog debug, CPEConnection cpeConnection, StoragePolicy storagePolicy) {
		StoragePolicyDeletionResult result = new StoragePolicyDeletionResult();
		result.setStoragePolicy(storagePolicy);
		try {
			storagePolicy.delete();
			storagePolicy.save(RefreshMode.REFRESH);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "deleteStoragePolicy", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	/**
	 * Index areas keep their directories side by side: the parent directory of the first index
	 * area found in the object stores of the domain, or null when there is none.
	 */
	public static String findIndexAreaRootFolderFromExistingIndexAreas(ILog debug, CPEConnection cpeConnection) {
		try {
			// Searches every object store of the domain, not only the one of this connection.
			for (ObjectStore os : cpeConnection.getDomain().get_ObjectStores()) {
				for (CmTextSearchIndexArea area : os.get_CmTextSearchIndexAreas()) {
					String path = area.get_RootDirectoryPath();
					// Both '/' and '\\' are accepted as separators. sep > 0 skips paths without a
					// parent below the root. Example: "/opt/idx/os1" gives "/opt/idx",
					// "C:\\idx\\a" gives "C:\\idx", and "/os1" is skipped.
					int sep = path != null ? Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) : -1;
					if (sep > 0) return path.substring(0, sep);
				}
			}
		} catch (EngineRuntimeException e) {
			// A failure also returns null, the same result as finding no index area.
			logFailure(debug, "findIndexAreaRootFolderFromExistingIndexAreas", e);
		}
		return null;
	}

	/**
	 * Creates the index area in the single affinity group of the object store, in the directory
	 * rootDirectoryPath/indexAreaName.
	 */
	public static IndexAreaCreationResult createIndexArea(ILog debug, CPEConnection cpeConnection, String indexAreaName, String rootDirectoryPath) {
		IndexAreaCreationResult result = new IndexAreaCreationResult();
		AffinityGroups affinityGroups = getAffinityGroups(debug, cpeConnection);
		if (!affinityGroups.isSucess()) {
			result.setError(affinityGroups.getErrorMessage());
			return result;
		}
		// Neither zero nor several affinity groups are accepted, since there would be no single
		// group to put the new area in.
		if (!affinityGroups.hasSingleAffinityGroup()) {
			result.setError("The object store '" + cpeConnection.getObjectStoreName() + "' needs exactly one affinity group for a new index area");
			return result;
		}
		try {
			CmTextSearchIndexArea area = Factory.CmTextSearchIndexArea.createInstance(cpeConnection.getObjStore());
			area.set_DisplayName(indexAreaName);
			area.set_TextSearchAffinityGroup(affinityGroups.getSingleAffinityGroup());
			// Example: root "/opt/idx" with name "IA1" gives "/opt/idx/IA1".
			area.set_RootDirectoryPath(rootDirectoryPath + "/" + indexAreaName);
			area.save(RefreshMode.REFRESH);
			result.setIndexArea(area);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "createIndexArea", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	// ------------------------------------------------------------------ security

	/**
	 * Gives granteeName admin rights on every securable object of the object store.
	 */
	public static SecurityChanger.CombinedStats makeGranteeAdminInObjectStore(ILog debug, String indentStr, CPEConnection cpeConnection, String granteeName) {
		return SecurityChanger.setAcceesRightsForUserInObjectStore(debug, indentStr, cpeConnection, new SecurityChanger.MakeAdminForObjectStore(debug, granteeName));
	}

	/**
	 * Applies the text search settings and the grantee changes to the object store, saving it once
	 * when anything changed. With isReplaceAccessRights the rights of a listed grantee replace the
	 * rights held so far instead of being added to them.
	 */
	public static ObjectStoreChangeResult applyObjectStoreChanges(ILog debug, CPEConnection cpeConnection, Boolean isReplaceAccessRights, ObjectStoreChanges changes) {
		ObjectStoreChangeResult result = new ObjectStoreChangeResult(true, false);
		// A null flag counts as false, so rights are added by default.
		boolean replace = isReplaceAccessRights != null && isReplaceAccessRights.booleanValue();
		try {
			ObjectStore os = cpeConnection.getObjStore(true);
			boolean modified = false;
			// A null setting leaves the object store as it is, and an equal value does not mark it
			// modified.
			if (changes.getTextSearchEnabled() != null && !changes.getTextSearchEnabled().equals(os.get_TextSearchEnabled())) {
				os.set_TextSearchEnabled(changes.getTextSearchEnabled());
				result.addMsg("Text search " + (changes.getTextSearchEnabled().booleanValue() ? "enabled" : "disabled"));
				modified = true;
			}
			if (changes.getDefaultTextSearchIndexingLanguage() != null && !changes.getDefaultTextSearchIndexingLanguage().equals(os.get_DefaultTextSearchLanguage())) {
				os.set_DefaultTextSearchLanguage(changes.getDefaultTextSearchIndexingLanguage());
				result.addMsg("Default text search indexing language set to '" + changes.getDefaultTextSearchIndexingLanguage() + "'");
				modified = true;
			}
			for (ObjectStoreModification mod : changes.getModifications()) {
				// REMOVE needs no mask, and a modification without access rights uses 0.
				int mask = mod.action == SECURITYACTION.REMOVE || mod.accessRights == null ? 0 : mod.getAccessMask();
				// Edits the permission list of the object store in place; the single save below
				// persists every change.
				if (applyPermissionChange(os.get_Permissions(), mod.granteeName, mod::applies, mod.action, mod.accessType, mod.inhertiableDepth, mask, replace)) {
					result.addMsg(mod.action.getLabel() + " access rights of '" + mod.granteeName + "'");
					modified = true;
				}
				// Marked as applied even when nothing changed, so the caller sees it as handled.
				mod.applied = true;
			}
			if (modified) {
				os.save(RefreshMode.REFRESH);
			}
			result.hasBeenModified(modified);
		} catch (EngineRuntimeException e) {
			logFailure(debug, "applyObjectStoreChanges", e);
			result.setError(e.getMessage());
		}
		return result;
	}

	/**
	 * Connects to the object store and applies the security and default instance security
	 * changes to the classes named by the paths of changes ("Document/Invoice": class Invoice, a
	 * subclass of Document). Each class is saved once when anything of it changed.
	 */
	public static ApplyClassPermissionResult applyClassPermissionChanges(ILog debug, RetrievalConfig rConfig, String cpeUrlPrefix, String objectStoreName, DISSSecurityChanges changes) {
		ApplyClassPermissionResult result = new ApplyClassPermissionResult();
		CPEConnection cpeConnection = null;
		try {
			cpeConnection = connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
			// The finally block still closes the connection on this early return.
			if (!cpeConnection.isConnectedToObjectStore()) {
				result.setError("Object store '" + objectStoreName + "' does not exist");
				return result;
			}
			// Only the top-level segments are iterated here; their subclasses are handled
			// recursively.
			for (DISSSecurityChanges.NavSegment segment : changes.secChangesByName.values()) {
				applyClassPermissionChanges(cpeConnection.getObjStore(), segment, result);
			}
		} catch (RuntimeException e) {
			logFailure(debug, "applyClassPermissionChanges", e);
			result.setError(e.getMessage());
		} finally {
			closeCPEConnection(debug, cpeConnection);
		}
		return result;
	}

	private static void applyClassPermissionChanges(ObjectStore os, DISSSecurityChanges.NavSegment segment, ApplyClassPermissionResult result) {
		// A missing class or a failed check throws, which stops the remaining segments. Classes
		// already saved stay changed.
		ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(os, segment.name, null);
		ClassDefinition superclass = classDef.get_SuperclassDefinition();
		// The root segment has no parent and is not checked. The check compares symbolic names
		// ignoring case. Example: "Document/Invoice" requires Invoice's superclass to be Document.
		if (segment.parent != null && (superclass == null || !segment.parent.name.equalsIgnoreCase(superclass.get_SymbolicName()))) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, "Class '" + segment.name + "' is not a subclass of '" + segment.parent.name + "' (path '" + segment.getPath() + "')");
		}
		// Default instance security is applied before the class security; one save below persists
		// both.
		boolean changed = applyModifications(classDef.get_DefaultInstancePermissions(), segment.disMod, segment.replaceInstanceSecurity, result, segment.getPath(), "default instance security");
		// |= rather than || so the security modifications run even when the default instance ones
		// already changed something.
		changed |= applyModifications(classDef.get_Permissions(), segment.sMod, segment.replaceSecurity, result, segment.getPath(), "security");
		if (changed) {
			classDef.save(RefreshMode.REFRESH);
			result.setModified(true);
		}
		// Marked even when nothing changed, before the subclasses are handled.
		segment.handled = true;
		for (DISSSecurityChanges.NavSegment subClass : segment.subClass.values()) {
			applyClassPermissionChanges(os, subClass, result);
		}
	}

	private static boolean applyModifications(AccessPermissionList permissions, Map<String, DISSModification> mods, Boolean replace, ApplyClassPermissionResult result, String path, String what) {
		boolean changed = false;
		for (DISSModification mod : mods.values()) {
			int mask = mod.action == SECURITYACTION.REMOVE || mod.accessRights == null ? 0 : mod.getAccessMask();
			if (applyPermissionChange(permissions, mod.granteeName, mod::applies, mod.action, mod.accessType, mod.inhertiableDepth, mask, replace != null && replace.booleanValue())) {
				result.addMsg(new StringBuilder().append(mod.action.getLabel()).append(" ").append(what).append(" of '").append(mod.granteeName).append("' on class '").append(path).append("'").toString());
				changed = true;
			}
			mod.applied = true;
		}
		return changed;
	}

	/**
	 * Changes the entries of one grantee in a permission list; returns true when the list changed.
	 * REMOVE drops the grantee's entries; ADD adds an entry or extends the grantee's entry of the
	 * same access type; UPDATE changes only an existing entry; REPLACE puts one new entry in place
	 * of the grantee's entries. With replaceRights, ADD and UPDATE set the mask instead of adding
	 * the rights to it. A null action changes nothing.
	 */
	private static boolean applyPermissionChange(AccessPermissionList permissions, String granteeName, Predicate<SecurityPrincipalType> applies, SECURITYACTION action, ACCESSTYPE accessType, SECURITYINHERITABLEDEPTH depth, int mask, boolean replaceRights) {
		// Entries are matched by name and principal type through isEntryOf.
		if (action == null) return false;
		if (action == SECURITYACTION.REMOVE) {
			boolean removed = false;
			for (Iterator<AccessPermission> iter = permissions.iterator(); iter.hasNext();) {
				if (isEntryOf(iter.next(), granteeName, applies)) {
					iter.remove();
					removed = true;
				}
			}
			return removed;
		}
		// Defaults are an ALLOW entry with inheritable depth 0.
		ACCESSTYPE type = accessType != null ? accessType : ACCESSTYPE.ALLOW;
		Integer inheritableDepth = depth != null ? Integer.valueOf(depth.getInheritableDepth()) : Integer.valueOf(0);
		// REPLACE is a no-op only when the grantee has exactly one entry and it already has the
		// wanted type, mask and depth. Otherwise all of the grantee's entries are dropped and one
		// new entry is added. Example: an ALLOW and a DENY entry (found 2) become a single entry.
		if (action == SECURITYACTION.REPLACE) {
			int found = 0;
			AccessPermission same = null;
			for (AccessPermission ap : permissions) {
				if (isEntryOf(ap, granteeName, applies)) {
					found++;
					if (ap.get_AccessType() == type.getAccessType() && ap.get_AccessMask().intValue() == mask && inheritableDepth.equals(ap.get_InheritableDepth())) same = ap;
				}
			}
			if (found == 1 && same != null) return false;
			// Reuses the REMOVE branch to drop every entry of the grantee.
			applyPermissionChange(permissions, granteeName, applies, SECURITYACTION.REMOVE, null, null, 0, false);
			permissions.add(newEntry(granteeName, type, inheritableDepth, mask));
			return true;
		}
		// ADD and UPDATE change only the first entry of the grantee with the same access type.
		// Example: an existing mask 0b0101 with mask 0b0011 becomes 0b0111, or 0b0011 with
		// replaceRights.
		for (AccessPermission ap : permissions) {
			if (isEntryOf(ap, granteeName, applies) && ap.get_AccessType() == type.getAccessType()) {
				int newMask = replaceRights ? mask : (ap.get_AccessMask().intValue() | mask);
				// The depth is overwritten as well, so a change of depth alone also counts as a
				// change.
				if (newMask == ap.get_AccessMask().intValue() && inheritableDepth.equals(ap.get_InheritableDepth())) return false;
				ap.set_AccessMask(newMask);
				ap.set_InheritableDepth(inheritableDepth);
				return true;
			}
		}
		// UPDATE never creates an entry.
		if (action == SECURITYACTION.UPDATE) return false;
		permissions.add(newEntry(granteeName, type, inheritableDepth, mask));
		return true;
	}

	/**
	 * An entry belongs to the grantee when the name matches (ignoring case) and the principal type
	 * of the entry is the grantee's type.
	 */
	private static boolean isEntryOf(AccessPermission ap, String granteeName, Predicate<SecurityPrincipalType> applies) {
		// granteeName must not be null.
		return granteeName.equalsIgnoreCase(ap.get_GranteeName()) && applies.test(ap.get_GranteeType());
	}

	private static AccessPermission newEntry(String granteeName, ACCESSTYPE type, Integer inheritableDepth, int mask) {
		AccessPermission ap = Factory.AccessPermission.createInstance();
		ap.set_GranteeName(granteeName);
		ap.set_AccessType(type.getAccessType());
		ap.set_AccessMask(Integer.valueOf(mask));
		ap.set_InheritableDepth(inheritableDepth);
		return ap;
	}

	// ------------------------------------------------------------------ projects

	/**
	 * The project of an acronym is the folder of that name in the project object store; its Id
	 * is the project id.
	 */
	public static RetrieveADPProjectIdResult retrieveADPProjectID(ILog debug, CPEConnection cpeConnection, String projectAcronym) {
		try {
			// Walks the whole folder tree from the root; the first match found depth-first wins.
			Folder projectFolder = findFolder(cpeConnection.getObjStore().get_RootFolder(), projectAcronym);
			if (projectFolder == null) {
				RetrieveADPProjectIdResult result = new RetrieveADPProjectIdResult();
				result.setError("No project with acronym '" + projectAcronym + "' in object store '" + cpeConnection.getObjectStoreName() + "'");
				return result;
			}
			// The project id is the folder's id as a string.
			RetrieveADPProjectIdResult result = new RetrieveADPProjectIdResult(projectFolder.get_Id().toString());
			result.addMsg("Found project folder '" + projectFolder.get_PathName() + "'");
			return result;
		} catch (EngineRuntimeException e) {
			logFailure(debug, "retrieveADPProjectID", e);
			RetrieveADPProjectIdResult result = new RetrieveADPProjectIdResult();
			result.setError(e.getMessage());
			return result;
		}
	}

	/**
	 * Depth first, the first folder below start whose name is name (ignoring case).
	 */
	private static Folder findFolder(Folder start, String name) {
		for (Folder folder : start.get_SubFolders()) {
			// A match in an earlier subfolder's subtree wins over a later sibling. Example: for
			// "B", "/A/B" is found before "/B" when "/A" comes first.
			if (name.equalsIgnoreCase(folder.get_FolderName())) return folder;
			Folder found = findFolder(folder, name);
			if (found != null) return found;
		}
		return null;
	}

	private static void logFailure(ILog debug, String method, Exception e) {
		// Failures are logged only at FINE; callers get the message in their result object.
		if (debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, method, "Failed - Error: '" + e.getMessage() + "'");
		}
	}
}
