package filenet.vw.server;

import com.fentanix.api.util.UserContext;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.integrator.CMUserContext;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * JAAS login module that logs a VWSession on and, on commit, puts a VWPrincipal and that session
 * into the Subject's private credentials.
 */
public class VWLoginModule implements LoginModule {
    // initial state
    private Subject subject;

    private CallbackHandler callbackHandler;

    private Map sharedState;

    private Map options;

    // the authentication status
    private boolean succeeded = false;

    private boolean commitSucceeded = false;

    /**
     * Set by login, cleared by abort and logout; commit refuses to proceed while it is null.
     */
    private VWSession session = null;

    // testUser's VWPrincipal
    private VWPrincipal principal;

    private String username = null;

    /**
     * Connection point passed to logon; resolved in login from the callback, then a system
     * property, then options, then the literal default.
     */
    private String cp = null;

    /**
     * Bootstrap CE URI; left unset on the session when every source yields null.
     */
    private String ceuri = null;

    /**
     * Initialize this <code>LoginModule</code>.
     * 
     * <p>
     * 
     * @param subject
     *                the <code>Subject</code> to be authenticated.
     *                <p>
     * 
     * @param callbackHandler
     *                a <code>CallbackHandler</code> for communicating with the
     *                end user (prompting for usernames and passwords, for
     *                example).
     *                <p>
     * 
     * @param sharedState
     *                shared <code>LoginModule</code> state.
     *                <p>
     * 
     * @param options
     *                options specified in the login <code>Configuration</code>
     *                for this particular <code>LoginModule</code>.
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options) {

        // Only stores the arguments; all lookups happen later in login, so a null options or
        // sharedState map fails there rather than here.
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
    }

    /**
     * Authenticate the user by prompting for a username and password.
     * <p>
     * 
     * @return true if a session was created.
     * @exception LoginException
     *                    if no <code>CallbackHandler</code> is available, the
     *                    callbacks cannot be handled, or the logon fails.
     */
    @Override
    public boolean login() throws LoginException {
        // Every path below needs the handler, including the second round of callbacks, so fail
        // before touching shared state.
        if (callbackHandler == null) {
            throw new LoginException(
                    "Error: no CallbackHandler available to garner authentication information from the user");
        }
        Callback[] callbacks = null;
        // An optional Subject from the module options, used for a logon without a password when no
        // usable username and password are available.
        Subject subj = (options != null) ? (Subject) options.get("ceSubj")
                : null;

        String password = null;
        // Credentials left in shared state by an earlier module in the stack are reused so the
        // user is not prompted twice.
        username = (String) sharedState.get("javax.security.auth.login.name");
        Object pw = sharedState.get("javax.security.auth.login.password");
        // The password may have been stored as either a String or a char[]; any other type is
        // ignored and leads to a prompt.
        if (pw instanceof String) {
            password = (String) pw;
        } else if (pw instanceof char[]) {
            password = new String((char[])pw);
        }

        // prompt for a username and password
        if (username == null || password == null) {
            // Index order matters: the name and password are read back from positions 1 and 2.
            callbacks = new Callback[] {
                    new TextOutputCallback(TextOutputCallback.INFORMATION,
                            "FileNET Process Engine Authentication"),
                    new NameCallback("user name: "),
                    new PasswordCallback("password: ", false) };

            try {
                callbackHandler.handle(callbacks);
                username = ((NameCallback) callbacks[1]).getName();
                char[] tmpPassword = ((PasswordCallback) callbacks[2])
                        .getPassword();
                // A null password becomes "", which fails the non-blank check below, so no
                // username/password logon is made with it.
                if (tmpPassword == null) {
                    // treat a NULL password as an empty password
                    password = new String();
                } else {
                    password = new String(tmpPassword);
                }
                ((PasswordCallback) callbacks[2]).clearPassword();

                // Publishes the prompted credentials so later modules in the same login can reuse
                // them.
                sharedState.put("javax.security.auth.login.name", username);
                sharedState.put("javax.security.auth.login.password", password);
            } catch (java.io.IOException ioe) {
                throw new LoginException(ioe.toString());
            } catch (UnsupportedCallbackException uce) {
                throw new LoginException("Error: "
                        + uce.getCallback().toString()
                        + " not available to garner authentication information "
                        + "from the user");
            }
        }

        // This second round is made even when credentials came from shared state, so the handler
        // must support both callbacks.
        callbacks = new Callback[] { new CPCallback(), new CEURICallback() };
        try {
            callbackHandler.handle(callbacks);
        } catch (java.io.IOException ioe) {
            throw new LoginException(ioe.toString());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException("Error: "
                    + uce.getCallback().toString()
                    + " not available to garner authentication information "
                    + "from the user");
        }

        cp = ((CPCallback) callbacks[0]).get();
        ceuri = ((CEURICallback) callbacks[1]).get();

        // If the CM connection point is null, default it as follows:
        //
        // First try the JVM system property
        // named "filenet.pe.cm.connectionPoint". This property can be set on
        // the command line with -Dfilenet.pe.cm.connectionPoint=*cpString* or
        // programmatically.
        //
        // Failing that, use the connection point defined in the
        // login module options named "cpUri" or "routerurl".
        //
        // Finally, default it to "vwrouter".
        //
        if (cp == null) {
            // The system property wins over both option names, so a JVM-wide setting overrides the
            // login configuration.
            cp = System.getProperty("filenet.pe.cm.connectionPoint");
            if (cp == null) {
                cp = (String) options.get("cpUri");
            }
            if (cp == null) {
                cp = (String) options.get("routerurl");
            }
            if (cp == null) {
                cp = "vwrouter";
            }
        }

        // If the CE URI is null, first try the login module option
        // named "ceuri", then the configured CE URI.
        if (ceuri == null) {
            // Unlike the connection point, there is no literal default; ceuri may stay null after
            // the configured lookup.
            ceuri = (String) options.get("ceuri");
        }
        if (ceuri == null) {
            ceuri = Configuration.GetCEURI(null, null);
        }

        try {
            session = new VWSession();
            if (ceuri != null) {
                session.setBootstrapCEURI(ceuri);
            }
            // Blank credentials, such as spaces only, are treated as absent so the Subject-based
            // logon can be tried instead.
            if (username != null && password != null
                && username.trim().length() > 0
                && password.trim().length() > 0) {
                session.logon(username, password, cp);
            } else if (subj != null) {
                try {
                    // The Subject is pushed only for the logon call and always popped in finally,
                    // so the caller's context is left unchanged even if logon throws.
                    UserContext.get().pushSubject(subj);
                    session.logon(cp);
                } finally {
                    UserContext.get().popSubject();
                }
            } else {
                throw new LoginException(
                        "Error: no user name, password or Subject available for logon");
            }
        } catch (VWException vwe) {
            // VWException is turned into LoginException because the LoginModule contract allows
            // only that checked type.
            throw new LoginException(vwe.getLocalizedMessage());
        }

        // The session was just constructed, so this is true whenever no exception was thrown,
        // which means one of the logon branches ran.
        succeeded = (session != null);
        return succeeded;
    }

    /**
     * <p>
     * This method is called if the LoginContext's overall authentication
     * succeeded (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL
     * LoginModules succeeded).
     * 
     * <p>
     * If this LoginModule's own authentication attempt succeeded (checked by
     * retrieving the private state saved by the <code>login</code> method),
     * then this method associates the relevant Principal (the testUser's
     * VWPrincipal) and the session with the <code>subject</code> located in
     * the <code>LoginModule</code>.
     * 
     * <p>
     * 
     * @exception LoginException
     *                    if the commit fails.
     * 
     * @return true if this LoginModule's own login and commit attempts
     *         succeeded, or false otherwise.
     */
    @Override
    public boolean commit() throws LoginException {
        boolean result = false;
        // Nothing is added unless this module's login succeeded and there is a Subject to receive
        // the credentials.
        if (!succeeded || subject == null || session == null) {
            result = false;
        } else {
            try {
                Subject subj = (options != null) ? (Subject) options
                        .get("ceSubj") : null;
                // A failure here leaves principal unchanged and is swallowed; the check below then
                // decides the result.
                principal = new VWPrincipal(username, subj);
            }
            catch (Exception e) {
            }

            if (principal != null) {
                // add VWPrincipal to subject if it doesn't already exist
                if (!subject.getPrivateCredentials().contains(principal)) {
                    subject.getPrivateCredentials().add(principal);
                }

                // add session to subject if it doesn't already exist
                if (!subject.getPrivateCredentials().contains(session)) {
                    subject.getPrivateCredentials().add(session);
                }

                // Lets abort tell apart a failed commit from a later failure elsewhere in the
                // stack.
                commitSucceeded = true;
                result = true;
            }
        }

        return result;
    }

    /**
     * <p>
     * This method is called if the LoginContext's overall authentication failed
     * (since the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL
     * LoginModules did not succeed).
     * 
     * <p>
     * If this LoginModule's own authentication attempt succeeded (checked by
     * retrieving the private state saved by the <code>login</code> and
     * <code>commit</code> methods), then this method cleans up any state that
     * was originally saved.
     * 
     * <p>
     * 
     * @exception LoginException
     *                    if the abort fails.
     * 
     * @return false if this LoginModule's own login and/or commit attempts
     *         failed, and true otherwise.
     */
    @Override
    public boolean abort() throws LoginException {
        boolean result = false;
        // This module did not log on, so there is nothing to undo.
        if (!succeeded) {
            result = false;
        } else if (!commitSucceeded) {
            // login succeeded but overall authentication failed
            succeeded = false;
            username = null;
            principal = null;
            try {
                // Logoff errors are ignored so abort can finish clearing state and report success.
                session.logoff();
            } catch (Exception e) {
            }
            session = null;
            result = true;
        } else {
            // overall authentication succeeded and commit succeeded,
            // but someone else's commit failed
            logout();
            result = true;
        }

        return result;
    }

    /**
     * Logout the user.
     * 
     * <p>
     * This method removes the session that was added by the
     * <code>commit</code> method and logs it off.
     * <p>
     * 
     * @exception LoginException
     *                    if the logout fails.
     * 
     * @return true in all cases since this <code>LoginModule</code> should not
     *         be ignored.
     */
    @Override
    public boolean logout() throws LoginException {

        // remove the added session
        // and close it
        subject.getPrivateCredentials().remove(session);

        // After a committed login, succeeded keeps the value of commitSucceeded rather than being
        // reset to false.
        succeeded = commitSucceeded;
        username = null;
        principal = null;
        try {
            // Errors are swallowed so logout always returns true as documented.
            session.logoff();
        } catch (Exception e) {
        }
        session = null;
        return true;
    }

    /**
     * Finds a session for the current caller: the Subject of the access-control context, then the
     * ambient Subject, then the CM Subject. Returns null when none is found.
     */
    public static VWSession getSession() throws Exception {
        VWSession session = null;

        AccessControlContext acc = AccessController.getContext();
        if (acc != null) {
            Subject subject = Subject.getSubject(acc);

            if (subject == null) {
                subject = UserContext.getAmbientSubject();
            }

            if (subject == null) {
                subject = CMUserContext.getSubject();
            }

            if (subject != null) {
                try {
                    Iterator<?> iter = null;
                    Set<?> creds = subject.getPrivateCredentials(Class
                            .forName("filenet.vw.api.VWSession"));
                    if (creds != null) {
                        iter = creds.iterator();
                    }
                    if (iter != null) {
                        // Takes the first VWSession credential; the Throwable catch below covers a
                        // missing class or an empty set.
                        session = (VWSession) iter.next();
                    }
                } catch (Throwable t) {
                    // ok, don't have a VW session.
                }
                if (session == null) {
                    // No stored session: build one from the CM connection point under the found
                    // Subject, popping it even if construction fails.
                    String cp = CMUserContext.getConnectionPoint();
                    if (cp != null) {
                        try {
                            UserContext.get().pushSubject(subject);
                            session = new VWSession(cp);
                        } finally {
                            UserContext.get().popSubject();
                        }
                    }
                }
            }
        }

        return session;
    }

    /**
     * Returns the first VWSession in the login context's Subject, or null when there is no context
     * or no Subject.
     */
    public static VWSession getSession(LoginContext lc) throws Exception {
        VWSession session = null;
        if (lc != null) {
            Subject subject = lc.getSubject();
            if (subject != null) {
                Iterator<?> iter = null;
                Set<?> creds = subject.getPrivateCredentials(Class
                        .forName("filenet.vw.api.VWSession"));
                if (creds != null) {
                    iter = creds.iterator();
                }
                if (iter != null) {
                    session = (VWSession) iter.next();
                }
            }
        }

        return session;
    }

    /**
     * Returns the caller's Subject from the access-control context, else the ambient Subject; null
     * if neither is set.
     */
    public static Subject getCEConnection() throws Exception {
        Subject subj = null;

        AccessControlContext acc = AccessController.getContext();
        if (acc != null) {
            subj = Subject.getSubject(acc);
            if (subj == null) {
                subj = UserContext.getAmbientSubject();
            }
        }

        return subj;
    }
}
