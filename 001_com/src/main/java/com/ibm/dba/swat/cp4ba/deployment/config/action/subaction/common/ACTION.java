/*
 * Names operations with a lowercase label and a capitalized label, and offers fixed subsets for
 * callers to pass to parse. parse turns text into a constant, then accepts it only if the given
 * subset holds it, so one parser serves every subset.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common;

import java.util.Arrays;
import java.util.List;

public enum ACTION {
  IMPORT("import", "Import"),
  ADD("add", "Add"),
  UPDATE("update", "Update"),
  COPY("copy", "Copy"),
  DELETE("delete", "Delete"),
  REMOVE("remove", "Remove");
  
  
  public static List<ACTION> ADD_DELETE_UPDATE = Arrays.asList(ADD, DELETE, UPDATE);
  public static List<ACTION> ADD_REMOVE_UPDATE = Arrays.asList(ADD, REMOVE, UPDATE);
  public static List<ACTION> ADD_DELETE = Arrays.asList(ADD, DELETE);
  public static List<ACTION> ADD_REMOVE = Arrays.asList(ADD, REMOVE);
  public static List<ACTION> ADD_COPY_DELETE = Arrays.asList(COPY, DELETE);
  public static List<ACTION> IMPORT_COPY_UPDATE_DELETE = Arrays.asList(IMPORT, COPY, UPDATE, DELETE);
  
  public final String label;
  public final String labelUpper;

  private ACTION(final String label, final String labelUpper) {
    this.label = label;
    this.labelUpper = labelUpper;
  }

  /**
   * Uses failSilent false, so any miss throws.
   */
  public static ACTION parse(final List<ACTION> allowedActions, final String value) {
    return parse(allowedActions, value, false);
  }
  
  public static ACTION parse(final List<ACTION> allowedActions, final String value, final boolean failSilent) {
    ACTION action = null;
    if (IMPORT.label.equalsIgnoreCase(value)) {
      action = IMPORT;
    }
    else if (UPDATE.label.equalsIgnoreCase(value)) {
      action = UPDATE;
    }
    else if (COPY.label.equalsIgnoreCase(value)) {
      action = COPY;
    }
    else if (ADD.label.equalsIgnoreCase(value)) {
      action = ADD;
    }
    else if (DELETE.label.equals(value)) {
      action = DELETE;
    }
    else if (REMOVE.label.equals(value)) {
      action = REMOVE;
    }
    // A known label outside the subset counts as unknown. For example, parse(ADD_DELETE, "update")
    // finds UPDATE, fails the contains check, and then throws, or returns null when failSilent is
    // true.
    if (action != null && allowedActions.contains(action)) {
      return action;
    }
    else if (failSilent) {
      return null;
    }
    else {
      // A null value appears as "null" through String.valueOf.
      throw new IllegalArgumentException(new StringBuilder(String.valueOf(value)).append(" is not a known action, known actions are: ").append(allowedActions(allowedActions)).toString());
    }
  }
  
  /**
   * Joins the constants with ", ". Appending an enum uses its name, so ADD_DELETE gives "ADD,
   * DELETE" rather than the labels.
   */
  private static String allowedActions (final List<ACTION> allowedActions) {
    final StringBuilder sb = new StringBuilder();
    final int len = allowedActions.size();
    for (int i = 0; i < len; i++) {
      sb.append(allowedActions.get(i));
      if (i < len-1) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

}
