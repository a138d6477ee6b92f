/*
 * Two-value choice, copy or delete, parsed from its label.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common;

public enum ACTION_COPY_DELETE {
  COPY("copy"),
  DELETE("delete");
  
  
  public final String label;

  private ACTION_COPY_DELETE(final String label) {
    this.label = label;
  }

  /**
   * Uses failSilent false, so a caller that wants null instead of an exception must call the
   * two-argument form.
   */
  public static ACTION_COPY_DELETE parse(final String value) {
    return parse(value, false);
  }
  
  public static ACTION_COPY_DELETE parse(final String value, final boolean failSilent) {
    if (COPY.label.equalsIgnoreCase(value)) {
      return COPY;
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
