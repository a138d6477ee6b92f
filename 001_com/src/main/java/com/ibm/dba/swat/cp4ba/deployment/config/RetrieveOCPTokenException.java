/*
 * An exception type derived from AbstractAutomationRuntimeException with no fields or logic of its
 * own; each of its four constructors passes its message, cause, or both unchanged to the matching
 * superclass constructor.
 */
package com.ibm.dba.swat.cp4ba.deployment.config;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class RetrieveOCPTokenException extends AbstractAutomationRuntimeException {

    /**
     * Fixed so that serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public RetrieveOCPTokenException() {
        super();
    }

    public RetrieveOCPTokenException(String message) {
        super(message);
    }

    public RetrieveOCPTokenException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public RetrieveOCPTokenException(Throwable cause) {
        super(cause);
    }
}
