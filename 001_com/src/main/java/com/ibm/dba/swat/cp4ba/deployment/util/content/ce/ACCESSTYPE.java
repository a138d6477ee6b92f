/*
 * Maps the two access type labels, Allow and Deny, to the library AccessType constants and back to
 * their labels, so text can be turned into an access type value.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.AccessType;

public enum ACCESSTYPE {

    ALLOW("Allow", AccessType.ALLOW),
    DENY("Deny", AccessType.DENY);

    private final String label;
    private final AccessType accessType;

    private ACCESSTYPE(String lab, AccessType type) {
        label = lab;
        accessType = type;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Compares case-insensitively, so "allow" and "ALLOW" both give ALLOW; any other text, null
     * included, throws IllegalArgumentException.
     */
    public static ACCESSTYPE parse(String str) {
        if (ALLOW.label.equalsIgnoreCase(str)) {
            return ALLOW;
        } else if (DENY.label.equalsIgnoreCase(str)) {
            return DENY;
        } else {
            throw new IllegalArgumentException(str + " is not a known access type");
        }
    }
}
