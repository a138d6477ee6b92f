/*
 * Stand-in for the content repository client API (com.fentanix.api): one value of a choice list of
 * the in-memory repository in stubs/.
 */
package com.fentanix.api.admin;

import com.fentanix.api.constants.ChoiceType;

public class Choice implements java.io.Serializable {

    private ChoiceType choiceType;
    private String displayName;
    private Integer integerValue;
    private String stringValue;

    public ChoiceType get_ChoiceType() {
        return choiceType;
    }

    public void set_ChoiceType(ChoiceType choiceType) {
        this.choiceType = choiceType;
    }

    public String get_DisplayName() {
        return displayName;
    }

    public void set_DisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer get_ChoiceIntegerValue() {
        return integerValue;
    }

    public void set_ChoiceIntegerValue(Integer integerValue) {
        this.integerValue = integerValue;
    }

    public String get_ChoiceStringValue() {
        return stringValue;
    }

    public void set_ChoiceStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
