/*
 * Stand-in for the content repository client API (com.fentanix.api): the factories that fetch
 * objects from and create objects for the in-memory repository in stubs/. fetchInstance fails with
 * EngineRuntimeException E_OBJECT_NOT_FOUND for an unknown object; createInstance makes an unsaved
 * object that save() stores (failing with E_NOT_UNIQUE for a duplicate name).
 */
package com.fentanix.api.core;

import com.fentanix.api.constants.SecurityPrincipalType;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.apiimpl.core.ConnectionImpl;

import java.util.ArrayList;
import java.util.List;

public class Factory {

    /** Checks that className is a class of the store that is (a subclass of) base. */
    private static void checkClass(com.fentanix.api.core.ObjectStore os, String className, String base) {
        InMemoryRepository.get(null).currentUser();
        if (os.findClass(className) == null || !os.isSubclass(className, base)) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, "Class '" + className + "' is not a " + base + " class in object store '" + os.get_Name() + "'");
        }
    }

    public static class Connection {
        /**
         * A connection to the in-memory repository, made from the server URI.
         *
         * @throws EngineRuntimeException E_BAD_URI for a URI without scheme
         */
        public static com.fentanix.api.core.Connection getConnection(String uri) {
            if (uri == null || uri.indexOf(':') < 1) {
                throw new EngineRuntimeException(ExceptionCode.E_BAD_URI, "'" + uri + "'");
            }
            return new ConnectionImpl(uri);
        }
    }

    public static class Domain {
        /** name null fetches the domain of the connection. */
        public static com.fentanix.api.core.Domain fetchInstance(com.fentanix.api.core.Connection conn, String name, PropertyFilter filter) {
            InMemoryRepository repository = InMemoryRepository.get(conn);
            repository.currentUser();
            com.fentanix.api.core.Domain domain = repository.getDomain();
            if (name != null && !name.equalsIgnoreCase(domain.get_Name())) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "Domain '" + name + "'");
            }
            return domain;
        }
    }

    public static class ObjectStore {
        public static com.fentanix.api.core.ObjectStore fetchInstance(com.fentanix.api.core.Domain domain, String name, PropertyFilter filter) {
            InMemoryRepository.get(null).currentUser();
            for (com.fentanix.api.core.ObjectStore os : domain.objectStores) {
                if (os.get_Name().equalsIgnoreCase(name) || os.get_Id().toString().equalsIgnoreCase(name)) return os;
            }
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "Object store '" + name + "' in domain '" + domain.get_Name() + "'");
        }
    }

    public static class Folder {
        /** idOrPath: an Id or a path such as "/a/b". */
        public static com.fentanix.api.core.Folder fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrPath, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.core.Folder.class, idOrPath);
        }

        public static com.fentanix.api.core.Folder createInstance(com.fentanix.api.core.ObjectStore os, String className) {
            checkClass(os, className, "Folder");
            return new com.fentanix.api.core.Folder(os, className);
        }
    }

    public static class Document {
        /** idOrPath: an Id or the path of the folder it is filed in plus its name. */
        public static com.fentanix.api.core.Document fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrPath, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.core.Document.class, idOrPath);
        }

        public static com.fentanix.api.core.Document createInstance(com.fentanix.api.core.ObjectStore os, String className) {
            checkClass(os, className, "Document");
            return new com.fentanix.api.core.Document(os, className);
        }
    }

    public static class ClassDefinition {
        /** idOrName: an Id or a symbolic name. */
        public static com.fentanix.api.admin.ClassDefinition fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrName, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.admin.ClassDefinition.class, idOrName);
        }
    }

    public static class PropertyTemplate {
        public static com.fentanix.api.admin.PropertyTemplate createInstance(com.fentanix.api.core.ObjectStore os, TypeID dataType) {
            return new com.fentanix.api.admin.PropertyTemplate(os, dataType);
        }
    }

    public static class ChoiceList {
        public static com.fentanix.api.admin.ChoiceList createInstance(com.fentanix.api.core.ObjectStore os) {
            return new com.fentanix.api.admin.ChoiceList(os);
        }
    }

    public static class Choice {
        public static com.fentanix.api.admin.Choice createInstance() {
            return new com.fentanix.api.admin.Choice();
        }

        public static List<com.fentanix.api.admin.Choice> createList() {
            return new ArrayList<>();
        }
    }

    public static class StorageArea {
        public static com.fentanix.api.admin.StorageArea fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrName, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.admin.StorageArea.class, idOrName);
        }
    }

    public static class StoragePolicy {
        public static com.fentanix.api.admin.StoragePolicy fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrName, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.admin.StoragePolicy.class, idOrName);
        }

        public static com.fentanix.api.admin.StoragePolicy createInstance(com.fentanix.api.core.ObjectStore os) {
            return new com.fentanix.api.admin.StoragePolicy(os);
        }
    }

    public static class CmTextSearchIndexArea {
        public static com.fentanix.api.admin.CmTextSearchIndexArea createInstance(com.fentanix.api.core.ObjectStore os) {
            return new com.fentanix.api.admin.CmTextSearchIndexArea(os);
        }
    }

    public static class SecurityPolicy {
        public static com.fentanix.api.security.SecurityPolicy fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrName, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.security.SecurityPolicy.class, idOrName);
        }
    }

    public static class Action {
        public static com.fentanix.api.events.Action fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrName, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.events.Action.class, idOrName);
        }
    }

    public static class Subscription {
        public static com.fentanix.api.events.Subscription fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrName, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.events.Subscription.class, idOrName);
        }
    }

    public static class CmSweep {
        public static com.fentanix.api.sweep.CmSweep fetchInstance(com.fentanix.api.core.ObjectStore os, Object idOrName, PropertyFilter filter) {
            return os.fetch(com.fentanix.api.sweep.CmSweep.class, idOrName);
        }
    }

    public static class AccessPermission {
        public static com.fentanix.api.security.AccessPermission createInstance() {
            return new com.fentanix.api.security.AccessPermission();
        }
    }

    public static class User {
        /**
         * The user the current thread runs as.
         *
         * @throws EngineRuntimeException E_NOT_AUTHENTICATED without one, E_OBJECT_NOT_FOUND when
         *           the repository does not know the user
         */
        public static com.fentanix.api.security.User fetchCurrent(com.fentanix.api.core.Connection conn, PropertyFilter filter) {
            return fetchInstance(conn, InMemoryRepository.get(conn).currentUser(), filter);
        }

        /**
         * The user of that name (any case).
         *
         * @throws EngineRuntimeException E_OBJECT_NOT_FOUND for a name that is no user
         */
        public static com.fentanix.api.security.User fetchInstance(com.fentanix.api.core.Connection conn, String name, PropertyFilter filter) {
            InMemoryRepository repository = InMemoryRepository.get(conn);
            repository.currentUser();
            String displayName = (name == null) ? null : repository.getUserDisplayName(name);
            if (displayName == null) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "User '" + name + "'");
            }
            return new com.fentanix.api.security.User(name, displayName);
        }
    }

    public static class Group {
        /**
         * The group of that name (any case).
         *
         * @throws EngineRuntimeException E_OBJECT_NOT_FOUND for a name that is no group
         */
        public static com.fentanix.api.security.Group fetchInstance(com.fentanix.api.core.Connection conn, String name, PropertyFilter filter) {
            InMemoryRepository repository = InMemoryRepository.get(conn);
            repository.currentUser();
            if (repository.principalType(name) != SecurityPrincipalType.GROUP) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "Group '" + name + "'");
            }
            return new com.fentanix.api.security.Group(name);
        }
    }

    public static class Realm {
        /** The directory of the repository the connection leads to. */
        public static com.fentanix.api.security.Realm fetchCurrent(com.fentanix.api.core.Connection conn, PropertyFilter filter) {
            InMemoryRepository repository = InMemoryRepository.get(conn);
            repository.currentUser();
            return new com.fentanix.api.security.Realm(repository);
        }
    }
}
