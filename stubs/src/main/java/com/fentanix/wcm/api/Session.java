/*
 * Stand-in for the content library client API (com.fentanix.wcm): a logged-on session over the
 * in-memory repository of the content API stand-in (com.fentanix.api.core.InMemoryRepository) in
 * stubs/. Every call of an object of this session runs as the session's user.
 */
package com.fentanix.wcm.api;

import com.fentanix.api.core.InMemoryRepository;
import com.fentanix.api.util.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.security.auth.Subject;

public class Session {

    private final String userName;
    private final Subject subject;
    private final java.util.Properties configuration = new java.util.Properties();

    /** Logs on; fails (EngineRuntimeException) for an unknown user or a wrong password. */
    Session(String appId, String userName, String password) {
        this.userName = userName;
        this.subject = UserContext.createSubject(null, userName, password, appId);
    }

    /** Reads the session's settings (Java properties format). */
    public void setConfiguration(InputStream in) throws IOException {
        configuration.load(in);
    }

    public String getUserName() {
        return userName;
    }

    /** The object stores of the repository's domain. */
    public ObjectStore[] getObjectStores() {
        return run(() -> {
            List<ObjectStore> result = new ArrayList<>();
            for (com.fentanix.api.core.ObjectStore os : InMemoryRepository.get(null).getDomain().get_ObjectStores()) {
                result.add(new ObjectStore(this, os));
            }
            return result.toArray(new ObjectStore[0]);
        });
    }

    /** The object store with this id or name (any case), or null. */
    public ObjectStore getObjectStore(String idOrName) {
        for (ObjectStore os : getObjectStores()) {
            if (os.getId().equalsIgnoreCase(idOrName) || os.getName().equalsIgnoreCase(idOrName)
                    || os.getPropertyStringValue("DisplayName").equalsIgnoreCase(idOrName)) {
                return os;
            }
        }
        return null;
    }

    /** Runs action as the session's user. */
    <T> T run(Supplier<T> action) {
        UserContext uc = UserContext.get();
        uc.pushSubject(subject);
        try {
            return action.get();
        } finally {
            uc.popSubject();
        }
    }
}
