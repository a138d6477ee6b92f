package com.ibm.dba.swat.cp4ba.tools.ocp;

/**
 * The purpose a plan configuration is built for.
 */
public enum USAGE {
  /**
   * Plan config for deployment
   */
  DEPLOYMENT,
  /**
   * Plan config for installation of stats collector
   */
  INSTALLSTATSCOLLECTOR}
