/*
 * Stand-in for the content repository client API (com.fentanix.api): the unchecked exception the
 * in-memory repository in stubs/ throws where the real server would fail.
 */
package com.fentanix.api.exception;

/**
 * Failure of a repository call, with its {@link ExceptionCode}.
 */
public class EngineRuntimeException extends RuntimeException
  {
    private static final long   serialVersionUID = 1L;

    private final ExceptionCode code;

    /**
     * @param code
     * @param detail
     *          what the failure concerns (object name, path, ...)
     */
    public EngineRuntimeException(final ExceptionCode code,
                                  final String detail)
      {
        super(new StringBuilder(code.name()).append(": ").append(code.getErrorText()).append(detail != null ? " " + detail : "").toString());
        this.code = code;
      }

    /**
     * @param code
     * @param detail
     * @param cause
     */
    public EngineRuntimeException(final ExceptionCode code,
                                  final String detail,
                                  final Throwable cause)
      {
        this(code, detail);
        initCause(cause);
      }

    /**
     * @return the error code
     */
    public ExceptionCode getExceptionCode()
      {
        return this.code;
      }
  }
