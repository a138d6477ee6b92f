package com.ibm.dba.swat.cp4ba.tools.ocp;

import java.util.ArrayList;
import java.util.List;

/**
 * A new result starts as successful with an empty message list; whoever fills it must set success
 * to false on failure.
 */
public class ApplyYAMLResult {
  /**
   * Result of apply operation
   */
  public boolean success = true;
  /**
   * Result messages
   */
  public List<String> messages = new ArrayList<>();
}
