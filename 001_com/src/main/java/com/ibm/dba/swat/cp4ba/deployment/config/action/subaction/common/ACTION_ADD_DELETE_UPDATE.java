/*
 * Three-value choice parsed from its label. For unmatched text it returns null or throws,
 * depending on failSilent.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common;

public enum ACTION_ADD_DELETE_UPDATE {
  ADD("add"),
  DELETE("delete"),
  UPDATE("update");
  
  public final String label;

  private ACTION_ADD_DELETE_UPDATE(final String label) {
    this.label = label;
  }

  public static ACTION_ADD_DELETE_UPDATE parse(final String value) {
    return parse(value, false);
  }
  
  /**
   * Labels are tried in declaration order and the first match wins. A null value matches none, so
   * it falls through to the failSilent branch.
   */
  public static ACTION_ADD_DELETE_UPDATE parse(final String value, final boolean failSilent) {
    if (ADD.label.equalsIgnoreCase(value)) {
      return ADD;
    }
    else if (DELETE.label.equals(value)) {
      return DELETE;
    }
    else if (UPDATE.label.equals(value)) {
      return UPDATE;
    }
    else if (failSilent) {
      return null;
    }
    else {
      throw new IllegalArgumentException(new StringBuilder(String.valueOf(value)).append(" is not a known action").toString());
    }
  }

}
