/*
 * Two-value choice parsed from its label, returning null or throwing for any other text, depending
 * on failSilent.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common;

public enum ACTION_ADD_DELETE {
  ADD("add"),
  DELETE("delete");
  
  public final String label;

  private ACTION_ADD_DELETE(final String label) {
    this.label = label;
  }

  /**
   * Uses failSilent false, so an unmatched value, null included, throws.
   */
  public static ACTION_ADD_DELETE parse(final String value) {
    return parse(value, false);
  }
  
  public static ACTION_ADD_DELETE parse(final String value, final boolean failSilent) {
    if (ADD.label.equalsIgnoreCase(value)) {
      return ADD;
    }
    else if (DELETE.label.equals(value)) {
      return DELETE;
    }
    else if (failSilent) {
      return null;
    }
    else {
      throw new IllegalArgumentException(new StringBuilder(String.valueOf(value)).append(" is not a known action").toString());
    }
  }

}
