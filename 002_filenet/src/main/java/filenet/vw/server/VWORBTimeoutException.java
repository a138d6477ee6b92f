/*
 * Signals an ORB timeout as a VWException with no detail message, a fixed error text and a zero
 * status.
 */
package filenet.vw.server;

import filenet.vw.api.VWException;

import java.io.Serializable;

public class VWORBTimeoutException extends VWException implements Serializable {
    private static final long serialVersionUID = 471L;

    public static String _get_FILE_DATE() {
        return "$Date:   05 Oct 2006 12:01:32  $";
    }

    public static String _get_FILE_AUTHOR() {
        return "$Author:   jdoe  $";
    }

    public static String _get_FILE_REVISION() {
        return "$Revision:   1.1  $";
    }

    /**
     * Creates an exception reporting an ORB timeout.
     */
    public VWORBTimeoutException()
    {
        // Every instance carries the same error text and status, so two timeouts can't be told
        // apart by their fields.
        super(null /*detailMessage*/, "ORB Timeout" /*error*/, new Long(0) /*status*/);
    }
}
