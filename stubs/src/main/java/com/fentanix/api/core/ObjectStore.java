/*
 * Stand-in for the content repository client API (com.fentanix.api): an object store of the
 * in-memory repository in stubs/. It holds its objects (folders, documents, classes, property
 * templates, choice lists, storage areas and policies, index areas, ...) and answers fetches by Id
 * or unique name and queries by class.
 */
package com.fentanix.api.core;

import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.CmTextSearchAffinityGroup;
import com.fentanix.api.admin.CmTextSearchIndexArea;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.admin.StorageArea;
import com.fentanix.api.admin.StoragePolicy;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectStore extends RepositoryObject {

    private final Domain domain;
    private final String symbolicName;
    private final String displayName;
    final Map<Id, RepositoryObject> objects = new LinkedHashMap<>();
    private Folder rootFolder;
    private Boolean textSearchEnabled = Boolean.FALSE;
    private String defaultTextSearchLanguage;

    ObjectStore(Domain domain, String symbolicName, String displayName) {
        super(null, "ObjectStore");
        this.objectStore = this;
        this.domain = domain;
        this.symbolicName = symbolicName;
        this.displayName = displayName;
    }

    public Domain get_Domain() {
        return domain;
    }

    public String get_Name() {
        return symbolicName;
    }

    public String get_SymbolicName() {
        return symbolicName;
    }

    public String get_DisplayName() {
        return displayName;
    }

    public Folder get_RootFolder() {
        return rootFolder;
    }

    void setRootFolder(Folder rootFolder) {
        this.rootFolder = rootFolder;
    }

    public Boolean get_TextSearchEnabled() {
        return textSearchEnabled;
    }

    public void set_TextSearchEnabled(Boolean textSearchEnabled) {
        this.textSearchEnabled = textSearchEnabled;
    }

    public String get_DefaultTextSearchLanguage() {
        return defaultTextSearchLanguage;
    }

    public void set_DefaultTextSearchLanguage(String language) {
        this.defaultTextSearchLanguage = language;
    }

    public List<ChoiceList> get_ChoiceLists() {
        return list(ChoiceList.class);
    }

    public List<PropertyTemplate> get_PropertyTemplates() {
        return list(PropertyTemplate.class);
    }

    public List<ClassDefinition> get_ClassDefinitions() {
        return list(ClassDefinition.class);
    }

    public List<StorageArea> get_StorageAreas() {
        return list(StorageArea.class);
    }

    public List<StoragePolicy> get_StoragePolicies() {
        return list(StoragePolicy.class);
    }

    public List<CmTextSearchIndexArea> get_CmTextSearchIndexAreas() {
        return list(CmTextSearchIndexArea.class);
    }

    public List<CmTextSearchAffinityGroup> get_CmTextSearchAffinityGroups() {
        return list(CmTextSearchAffinityGroup.class);
    }

    /** All stored objects of a kind, in the order they were created. */
    public <T extends RepositoryObject> List<T> list(Class<T> kind) {
        InMemoryRepository repository = InMemoryRepository.get(null);
        synchronized (repository) {
            repository.currentUser();
            List<T> result = new ArrayList<>();
            for (RepositoryObject o : objects.values()) {
                if (kind.isInstance(o)) result.add(kind.cast(o));
            }
            return result;
        }
    }

    /**
     * Fetches an object by Id (an Id, or a String in braces) or by its unique name (for folders and
     * documents: the path).
     *
     * @throws EngineRuntimeException E_OBJECT_NOT_FOUND
     */
    public <T extends RepositoryObject> T fetch(Class<T> kind, Object idOrName) {
        InMemoryRepository repository = InMemoryRepository.get(null);
        synchronized (repository) {
            repository.currentUser();
            RepositoryObject found = null;
            if (idOrName instanceof Id || (idOrName instanceof String && ((String) idOrName).startsWith("{"))) {
                found = objects.get(idOrName instanceof Id ? (Id) idOrName : new Id((String) idOrName));
            } else if (idOrName instanceof String) {
                String key = kind == Folder.class || kind == Document.class ? Folder.normalize((String) idOrName) : (String) idOrName;
                for (RepositoryObject o : objects.values()) {
                    if (kind.isInstance(o) && key.equalsIgnoreCase(o.uniqueKey())) {
                        found = o;
                        break;
                    }
                }
            }
            if (!kind.isInstance(found)) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND,
                        kind.getSimpleName() + " '" + idOrName + "' in object store '" + symbolicName + "'");
            }
            return kind.cast(found);
        }
    }

    /**
     * The objects whose class is className or, with includeSubclasses, one of its subclasses.
     *
     * @throws EngineRuntimeException E_BAD_CLASSID when the store has no such class
     */
    public List<RepositoryObject> query(String className, boolean includeSubclasses) {
        InMemoryRepository repository = InMemoryRepository.get(null);
        synchronized (repository) {
            repository.currentUser();
            if (findClass(className) == null) {
                throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, "Class '" + className + "' in object store '" + symbolicName + "'");
            }
            List<RepositoryObject> result = new ArrayList<>();
            for (RepositoryObject o : objects.values()) {
                if (o.className.equalsIgnoreCase(className) || (includeSubclasses && isSubclass(o.className, className))) {
                    result.add(o);
                }
            }
            return result;
        }
    }

    /** The class with this symbolic name, or null. */
    public ClassDefinition findClass(String symbolicName) {
        for (RepositoryObject o : objects.values()) {
            if (o instanceof ClassDefinition && symbolicName.equalsIgnoreCase(((ClassDefinition) o).get_SymbolicName())) {
                return (ClassDefinition) o;
            }
        }
        return null;
    }

    /** Whether className is ancestor or one of its subclasses. */
    public boolean isSubclass(String className, String ancestor) {
        for (ClassDefinition cd = findClass(className); cd != null; cd = cd.get_SuperclassDefinition()) {
            if (cd.get_SymbolicName().equalsIgnoreCase(ancestor)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ObjectStore '" + symbolicName + "' " + id;
    }
}
