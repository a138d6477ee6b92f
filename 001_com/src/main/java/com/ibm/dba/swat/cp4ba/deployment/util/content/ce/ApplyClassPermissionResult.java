/*
 * Carries the outcome of applying class permissions: success until setError is called, a flag for
 * whether anything was changed, and messages added in order for reporting.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import java.util.ArrayList;
import java.util.List;

public class ApplyClassPermissionResult {
    private boolean success = true;
    private boolean modified = false;
    private String errorMessage;
    private List<String> messages = new ArrayList<>();

    /**
     * Clears success for good, since nothing sets it back; modified is left as it was.
     */
    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isModified() {
        return modified;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void addMsg(String msg) {
        messages.add(msg);
    }

    public List<String> getMessages() {
        return messages;
    }
}
