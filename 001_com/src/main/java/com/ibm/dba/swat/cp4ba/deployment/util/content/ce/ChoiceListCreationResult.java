/*
 * Carries the outcome of creating a choice list: the created list when set, success until setError
 * is called with its message, and messages collected in order.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ChoiceList;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListCreationResult {

    private boolean success = true;
    private String errorMessage;
    private ChoiceList choiceList;
    private List<String> messages = new ArrayList<>();

    /**
     * Does not clear a choice list already set, so a failed result can still hold one.
     */
    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public void setChoiceList(ChoiceList choiceList) {
        this.choiceList = choiceList;
    }

    public ChoiceList getChoiceList() {
        return choiceList;
    }

    public boolean isSucess() {
        return success;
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
