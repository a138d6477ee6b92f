/*
 * Four modes, each parsed from its label, with null or an exception for any other text.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common;

public enum ACTION_EDITTXTFILE {
  ADDLINEAFTERLASTLINE("afterLast"),
  ADDLINEAFTERLASTEMPTYLINE("afterLastEmptyLine"),
  ADDLINEAFTERLASTLINECHECKEXISTS("afterLastCheckExists"),
  ADDLINEAFTERLASTEMPTYLINECHECKEXISTS("afterLastEmptyLineCheckExists");
  
  
  public final String label;

  private ACTION_EDITTXTFILE(final String label) {
    this.label = label;
  }

  public static ACTION_EDITTXTFILE parse(final String value) {
    return parse(value, false);
  }
  
  /**
   * Each check compares the whole label, so afterLast does not match afterLastCheckExists even
   * though it is a prefix of it. Reordering the checks would not change which constant a given
   * text yields.
   */
  public static ACTION_EDITTXTFILE parse(final String value, final boolean failSilent) {
    if (ADDLINEAFTERLASTLINE.label.equalsIgnoreCase(value)) {
      return ADDLINEAFTERLASTLINE;
    }
    else if (ADDLINEAFTERLASTEMPTYLINE.label.equals(value)) {
      return ADDLINEAFTERLASTEMPTYLINE;
    }    
    else if (ADDLINEAFTERLASTLINECHECKEXISTS.label.equals(value)) {
      return ADDLINEAFTERLASTLINECHECKEXISTS;
    }    
    else if (ADDLINEAFTERLASTEMPTYLINECHECKEXISTS.label.equals(value)) {
      return ADDLINEAFTERLASTEMPTYLINECHECKEXISTS;
    }    
    else if (failSilent) {
      return null;
    }
    else {
      throw new IllegalArgumentException(new StringBuilder(String.valueOf(value)).append(" is not a known action").toString());
    }
  }

}
