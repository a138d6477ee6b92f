/*
 * Stand-in for the content repository client API (com.fentanix.api): error codes of the in-memory
 * repository in stubs/, one constant per failure the stand-in reports.
 */
package com.fentanix.api.exception;

/**
 * Error codes carried by {@link EngineRuntimeException}.
 */
public enum ExceptionCode
  {
    /** The requested object does not exist. */
    E_OBJECT_NOT_FOUND("Requested item not found."),
    /** An object with the same unique name exists already. */
    E_NOT_UNIQUE("A uniqueness requirement has been violated."),
    /** No (or a wrong) user and password were given. */
    E_NOT_AUTHENTICATED("The user is not authenticated."),
    /** The class named for an object or a query does not exist or does not fit. */
    E_BAD_CLASSID("The class is not valid for this operation."),
    /** A value is missing or of the wrong kind. */
    E_BAD_VALUE("A property value is not valid."),
    /** The object is still referenced or still holds other objects. */
    E_OBJECT_REFERENCED("The object is referenced by other objects and cannot be deleted."),
    /** A grantee of an access permission is neither a known user nor a known group. */
    E_SECURITY_PRINCIPAL_NOT_FOUND("The security principal cannot be found."),
    /** An access right value that no right stands for. */
    E_BAD_ACCESS_RIGHT("The access right is not valid."),
    /** A connection URI that cannot be used. */
    E_BAD_URI("The connection URI is not valid.");

    private final String text;

    private ExceptionCode(final String text)
      {
        this.text = text;
      }

    /**
     * @return the text of the error
     */
    public String getErrorText()
      {
        return this.text;
      }
  }
