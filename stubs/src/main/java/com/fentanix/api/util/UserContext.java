/*
 * Stand-in for the content repository client API (com.fentanix.api): the per-thread user context.
 * createSubject checks user and password against the users of the in-memory repository in stubs/;
 * the subject on top of the current thread's stack is the identity every repository call runs as.
 */
package com.fentanix.api.util;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.InMemoryRepository;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import javax.security.auth.Subject;

public class UserContext {

    /** The principal of a subject made by {@link #createSubject}: the user it was checked for. */
    public static final class RepositoryUser implements Principal {
        private final String name;

        private RepositoryUser(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final ThreadLocal<UserContext> CURRENT = ThreadLocal.withInitial(UserContext::new);

    private final Deque<Subject> subjects = new ArrayDeque<>();
    private Locale locale = Locale.getDefault();

    /** The context of the current thread. */
    public static UserContext get() {
        return CURRENT.get();
    }

    /** Makes uc the context of the current thread; null gives the thread a fresh, empty one. */
    public static void set(UserContext uc) {
        if (uc == null) CURRENT.remove();
        else CURRENT.set(uc);
    }

    /**
     * Logs user on: checks the password against the repository the connection leads to.
     *
     * @throws EngineRuntimeException E_NOT_AUTHENTICATED for an unknown user or a wrong password
     */
    public static Subject createSubject(Connection conn, String user, String password, String stanza) {
        if (user == null || password == null || !InMemoryRepository.get(conn).checkPassword(user, password)) {
            throw new EngineRuntimeException(ExceptionCode.E_NOT_AUTHENTICATED, "User '" + user + "', login configuration '" + stanza + "'");
        }
        Subject subject = new Subject();
        subject.getPrincipals().add(new RepositoryUser(user));
        subject.setReadOnly();
        return subject;
    }

    /** The subject the current thread runs as, or null. */
    public static Subject getAmbientSubject() {
        return get().subjects.peek();
    }

    /**
     * Runs action as subject on the current thread.
     *
     * @throws EngineRuntimeException wrapping a checked exception of the action
     */
    public static <T> T doAs(Subject subject, PrivilegedExceptionAction<T> action) {
        UserContext uc = get();
        uc.pushSubject(subject);
        try {
            return action.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "Action failed: " + e, e);
        } finally {
            uc.popSubject();
        }
    }

    public void pushSubject(Subject subject) {
        subjects.push(subject);
    }

    /** Removes and returns the top subject, or null when none is left. */
    public Subject popSubject() {
        return subjects.poll();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
