/*
 * Names the group operation whose outcome a Group result records.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow.types;

public enum ACTION {
   GET, CREATE, UPDATE, DELETE, STATUS

}
