/*
 * Names the operation kinds recorded in a role-binding result's action field.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

public enum ACTION {
    GET,
    CREATE,
    UPDATE,
    DELETE,
    STATUS;
}
