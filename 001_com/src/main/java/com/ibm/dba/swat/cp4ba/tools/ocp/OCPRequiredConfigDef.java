/*
 * Holds the namespaces and routes an OCP installation requires, as public lists. They are set
 * either through the two-argument constructor or directly after the no-argument one.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;

import java.util.List;

/**
 * Required OCP configuration details
 */
public class OCPRequiredConfigDef {
  /**
   * Required namespaces
   */
  public List<Namespace.NAMESPACE> namespaces;
  /**
   * Required routes
   */
  public List<Route.ROUTE> routes;

  public OCPRequiredConfigDef() {
  }

  public OCPRequiredConfigDef(List<Namespace.NAMESPACE> namespaces, List<Route.ROUTE> routes) {
    this.namespaces = namespaces;
    this.routes = routes;
  }

  /**
   * Prints each list on its own line. A list that was never set appears as "null".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Required namespace: ").append(namespaces)
        .append("\nRequired routes: ").append(routes);
    return sb.toString();
  }
}
