package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;

import java.util.List;

/**
 * Supplies the namespaces, routes and capabilities that a configuration must provide for the
 * installation.
 */
public interface IValidationSettings {
  /**
   * Returns the namespaces required for the installation
   */
  List<Namespace.NAMESPACE> getRequiredNamespaces();

  /**
   * Returns the routes required for the installation
   */
  List<Route.ROUTE> getRequiredRoutes();

  /**
   * Returns the capabilities defined in the given configuration
   */
  List<CAPABILITY> getCapabilities();

}
