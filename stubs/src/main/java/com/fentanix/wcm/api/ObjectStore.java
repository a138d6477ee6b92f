/*
 * Stand-in for the content library client API (com.fentanix.wcm): an object store of the in-memory
 * repository in stubs/: fetches its objects by type and id (or path), creates documents and
 * folders, and describes its classes and properties.
 */
package com.fentanix.wcm.api;

import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.core.RepositoryObject;

import java.util.Map;

public class ObjectStore extends ReadableMetadataObject {

    public static final int TYPE_DOCUMENT = 1;
    public static final int TYPE_FOLDER = 2;
    public static final int TYPE_CUSTOM_OBJECT = 15;
    public static final int TYPE_CLASS_DESCRIPTION = 25;
    public static final int TYPE_STORED_SEARCH = -100;
    public static final int TYPE_VERSION_SERIES = 1140;

    final com.fentanix.api.core.ObjectStore os;

    ObjectStore(Session session, com.fentanix.api.core.ObjectStore os) {
        super(session, os);
        this.os = os;
    }

    @Override
    public String getName() {
        return os.get_SymbolicName();
    }

    @Override
    protected Object readProperty(String name) {
        if (name.equals("DisplayName")) return os.get_DisplayName();
        if (name.equals("SymbolicName")) return os.get_SymbolicName();
        return super.readProperty(name);
    }

    public Folder getRootFolder() {
        return run(() -> new Folder(session, os.get_RootFolder()));
    }

    /**
     * Fetches an object.
     *
     * @param objectType one of the TYPE_ values
     * @param idOrPath an id in braces, or for documents and folders a path, for classes a name
     * @throws com.fentanix.api.exception.EngineRuntimeException E_OBJECT_NOT_FOUND
     */
    public GettableObject getObject(int objectType, String idOrPath) {
        return run(() -> {
            switch (objectType) {
                case TYPE_DOCUMENT:
                    return Document.wrap(session, os.fetch(com.fentanix.api.core.Document.class, idOrPath));
                case TYPE_STORED_SEARCH: {
                    com.fentanix.api.core.Document d = os.fetch(com.fentanix.api.core.Document.class, idOrPath);
                    GettableObject o = Document.wrap(session, d);
                    if (!(o instanceof StoredSearch)) throw new ClassCastException(o + " is not a stored search");
                    return o;
                }
                case TYPE_VERSION_SERIES:
                    return new VersionSeries(session, Document.wrap(session, os.fetch(com.fentanix.api.core.Document.class, idOrPath)));
                case TYPE_FOLDER:
                    return new Folder(session, os.fetch(com.fentanix.api.core.Folder.class, idOrPath));
                case TYPE_CLASS_DESCRIPTION:
                    return new ClassDescription(session, this, findClass(idOrPath));
                case TYPE_CUSTOM_OBJECT: {
                    RepositoryObject o = os.fetch(RepositoryObject.class, idOrPath);
                    if (!os.isSubclass(o.getClassName(), "CustomObject")) throw new ClassCastException(o + " is not a custom object");
                    return new CustomObject(session, o);
                }
                default:
                    throw new IllegalArgumentException("Unknown object type " + objectType);
            }
        });
    }

    /** The fixed ids of system classes, which every object store has under these ids. */
    private static final Map<String, String> SYSTEM_CLASS_IDS = Map.of("{01A3A8C2-7AEC-11D1-A31B-0020AF9FBB1C}", "Document");

    /** The class of this id or symbolic name. */
    ClassDefinition findClass(String idOrName) {
        String systemClass = SYSTEM_CLASS_IDS.get(idOrName.toUpperCase());
        if (systemClass != null) idOrName = systemClass;
        else if (idOrName.startsWith("{")) return os.fetch(ClassDefinition.class, idOrName);
        ClassDefinition cd = os.findClass(idOrName);
        if (cd == null) throw new IllegalArgumentException("No class '" + idOrName + "' in object store " + getName());
        return cd;
    }

    /**
     * Creates and saves a document or folder of a class (id or symbolic name) with properties.
     *
     * @param permissions not used: the object gets the class's default permissions
     */
    public Object createObject(String className, Properties properties, Object permissions) {
        return run(() -> {
            String name = findClass(className).get_SymbolicName();
            ReadableMetadataObject created;
            if (os.isSubclass(name, "Document")) {
                created = Document.wrap(session, new com.fentanix.api.core.Document(os, name));
            } else if (os.isSubclass(name, "Folder")) {
                com.fentanix.api.core.Folder f = new com.fentanix.api.core.Folder(os, name);
                f.set_Parent(os.get_RootFolder());
                created = new Folder(session, f);
            } else {
                throw new IllegalArgumentException("Class '" + className + "' is neither a document nor a folder class");
            }
            if (properties != null) {
                for (int i = 0; i < properties.size(); i++) {
                    Property p = (Property) properties.get(i);
                    if (p.getName().equals("FolderName")) ((Folder) created).folder.set_FolderName(p.getStringValue());
                    else created.writeProperty(p.getName(), p.getValue());
                }
            }
            created.save();
            return created;
        });
    }

    /** The classes of the given object types (TYPE_DOCUMENT, TYPE_FOLDER, TYPE_CUSTOM_OBJECT, ...). */
    public ClassDescriptions getClassDescriptions(int[] objectTypes) {
        return run(() -> {
            ClassDescriptions result = new ClassDescriptions();
            for (ClassDefinition cd : os.get_ClassDefinitions()) {
                for (int type : objectTypes) {
                    if (os.isSubclass(cd.get_SymbolicName(), baseClass(type))) {
                        result.add(new ClassDescription(session, this, cd));
                        break;
                    }
                }
            }
            return result;
        });
    }

    private static String baseClass(int objectType) {
        switch (objectType) {
            case TYPE_DOCUMENT:
                return "Document";
            case TYPE_FOLDER:
                return "Folder";
            case TYPE_STORED_SEARCH:
                return "StoredSearch";
            case TYPE_CUSTOM_OBJECT:
                return "CustomObject";
            default:
                return "";
        }
    }

    /** The properties objects of the store can have (its property templates). */
    public PropertyDescriptions getPropertyDescriptions(int[] objectTypes) {
        return run(() -> {
            PropertyDescriptions result = new PropertyDescriptions();
            for (PropertyTemplate pt : os.get_PropertyTemplates()) result.add(new PropertyDescription(session, pt));
            return result;
        });
    }
}
