/*
 * Holds what was read from a validation properties file (messages, command-line parameter
 * definitions and required capabilities) and exposes it through IValidationSettings.
 */
package com.ibm.dba.swat.cp4ba.deployment.config;

import com.ibm.dba.swat.cp4ba.deployment.config.Validation.CmdLineValidationParam;
import com.ibm.dba.swat.cp4ba.tools.ocp.CAPABILITY;
import com.ibm.dba.swat.cp4ba.tools.ocp.IValidationSettings;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace.NAMESPACE;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route.ROUTE;

import java.util.ArrayList;
import java.util.List;

public class ValidationSettings implements IValidationSettings {
	public String startMessage;
	public List<String> errorMessages, warningMessages;
	public List<CmdLineValidationParam> cmdLineValidationArgs;
	public List<CAPABILITY> capabilities;

	/**
	 * The message and parameter lists start empty so Validation can append without null checks;
	 * capabilities stays null until setCapabilities is called.
	 */
	public ValidationSettings() {
		super();
		this.errorMessages = new ArrayList<String>();
		this.warningMessages = new ArrayList<String>();
		this.cmdLineValidationArgs = new ArrayList<CmdLineValidationParam>();
	}
	
	public void addCmdLineParamValidation(CmdLineValidationParam arg) {
		cmdLineValidationArgs.add(arg);
	}
	public void setCapabilities(List<CAPABILITY> capabilities) {
		this.capabilities = capabilities;
	}


	@Override
	public List<NAMESPACE> getRequiredNamespaces() {
		List<NAMESPACE> namespaces = new ArrayList<NAMESPACE>();
		return namespaces;
	}

	@Override
	public List<ROUTE> getRequiredRoutes() {
		List<ROUTE> routes = new ArrayList<ROUTE>();
		return routes;
	}

	@Override
	public List<CAPABILITY> getCapabilities() {
		return this.capabilities;
	}

}
