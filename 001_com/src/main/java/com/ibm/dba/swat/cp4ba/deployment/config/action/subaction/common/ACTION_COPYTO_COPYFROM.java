/*
 * Two-value direction choice parsed from its label.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common;

public enum ACTION_COPYTO_COPYFROM {
  FROMCONTAINER("fromContainer"),
  TOCONTAINER("toContainer");
  
  
  public final String label;

  private ACTION_COPYTO_COPYFROM(final String label) {
    this.label = label;
  }

  public static ACTION_COPYTO_COPYFROM parse(final String value) {
    return parse(value, false);
  }
  
  /**
   * An unmatched value, null included, returns null when failSilent is true. Otherwise it throws
   * an IllegalArgumentException naming the value, for example "toHost is not a known action".
   */
  public static ACTION_COPYTO_COPYFROM parse(final String value, final boolean failSilent) {
    if (FROMCONTAINER.label.equalsIgnoreCase(value)) {
      return FROMCONTAINER;
    }
    else if (TOCONTAINER.label.equals(value)) {
      return TOCONTAINER;
    }
    else if (failSilent) {
      return null;
    }
    else {
      throw new IllegalArgumentException(new StringBuilder(String.valueOf(value)).append(" is not a known action").toString());
    }
  }

}
