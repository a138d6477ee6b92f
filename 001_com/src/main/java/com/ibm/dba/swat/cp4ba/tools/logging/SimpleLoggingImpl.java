package com.ibm.dba.swat.cp4ba.tools.logging;

/**
 * Logging implementation using ILog.
 * <p>
 * This class does not provide the full functionality of ILog, it shall be used in special cases only
 */
public class SimpleLoggingImpl extends LoggingBase {

  /**
   * Use this for debug logging only
   */
  public static SimpleLoggingImpl getDebugInstanceOnly(String label, String debugString) {
    // The label is passed through unchanged; how the label and debug string are read is decided by
    // setDebugString in LoggingBase.
    return new SimpleLoggingImpl(label, debugString);
  }
  /**
   * Use this for debug logging only
   */
  public static SimpleLoggingImpl getDebugInstanceOnly(String debugString) {
    // With no label, null is passed on to setDebugString.
    return new SimpleLoggingImpl(null, debugString);
  }

  private SimpleLoggingImpl(String label, String debugString) {
    setDebugString(label, debugString);
  }


}
