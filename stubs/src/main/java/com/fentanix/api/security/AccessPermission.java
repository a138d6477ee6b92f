/*
 * Stand-in for the content repository client API (com.fentanix.api): one entry of an object's
 * access control list in the in-memory repository in stubs/. The grantee type is filled in by the
 * repository when the owning object is saved.
 */
package com.fentanix.api.security;

import com.fentanix.api.constants.AccessType;
import com.fentanix.api.constants.SecurityPrincipalType;

public class AccessPermission implements java.io.Serializable {

    private String granteeName;
    private SecurityPrincipalType granteeType = SecurityPrincipalType.UNKNOWN;
    private AccessType accessType = AccessType.ALLOW;
    private Integer accessMask = 0;
    private Integer inheritableDepth = 0;

    public String get_GranteeName() {
        return granteeName;
    }

    public void set_GranteeName(String granteeName) {
        this.granteeName = granteeName;
    }

    public SecurityPrincipalType get_GranteeType() {
        return granteeType;
    }

    /** Set by the repository from its users and groups. */
    public void resolveGranteeType(SecurityPrincipalType granteeType) {
        this.granteeType = granteeType;
    }

    public AccessType get_AccessType() {
        return accessType;
    }

    public void set_AccessType(AccessType accessType) {
        this.accessType = accessType;
    }

    public Integer get_AccessMask() {
        return accessMask;
    }

    public void set_AccessMask(Integer accessMask) {
        this.accessMask = accessMask;
    }

    public Integer get_InheritableDepth() {
        return inheritableDepth;
    }

    public void set_InheritableDepth(Integer inheritableDepth) {
        this.inheritableDepth = inheritableDepth;
    }


    @Override
    public String toString() {
        return granteeName + " " + accessType + " 0x" + Integer.toHexString(accessMask) + " depth " + inheritableDepth;
    }
}
