/*
 * Groups Java package names into named logging subsystems, each registered once as a static
 * instance. Every constructor call appends the instance to a shared list and maps each of its
 * module names to it, so the registry is complete once class initialization ends. findSubSystem
 * resolves a module name by trimming trailing dotted segments until a registered name matches.
 * Equality and hashing use only the config name, so same-named instances count as one map key.
 */
package filenet.vw.base.logging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Modules within PE are subdivided into groups. Each group has 1 or more matching packages.
 * 'Summary' is equivalent to FINE Java logging level. 'Moderate' is equivalent to
 * FINER. 'Detail' is equivalent to FINEST.
 */
public class SubSystem {

	/* System maintained. Do not change. */
	private static ArrayList<SubSystem> allSubSystems = new ArrayList<SubSystem>();
	/**
	 * Both registries must stay declared above the static instances: static initializers run in
	 * source order, and the constructor writes into them.
	 */
	private static HashMap<String, SubSystem> moduleMapping = new HashMap<String, SubSystem>();
	private String configName;
	private String[] matchingModules;

	/*
	 * Registers the subsystem and maps each of its modules to it.
	 */
	private SubSystem(String configName, String[] matchingModules) {
		this.configName = configName;
		this.matchingModules = matchingModules;
		// Registration order is declaration order, so getAllSubSystems lists API first and
		// CaseHistory last.
		allSubSystems.add(this);
		// Update the module mapping for efficiency.
		for (int i = 0; i < matchingModules.length; i++) {
			// If two subsystems list the same module name, the one constructed later replaces the
			// earlier mapping.
			moduleMapping.put(matchingModules[i], this);
		}
	}

	/** Get all defined subsystems */
	public static ArrayList<SubSystem> getAllSubSystems() {
		// Returns the shared registry list itself, so changes made by a caller alter what every
		// later caller sees.
		return allSubSystems;
	}

	/**
	 * Returns the subsystem for a module name. It removes text from the end
	 * after each '.' until it finds a match, and defaults to the API subsystem.
	 */
	public static SubSystem findSubSystem(String moduleName) {
		// moduleName must be non-null, because the lookup loop calls lastIndexOf on it.
		String mcheck = moduleName;
		SubSystem result = null;
		while (true) {
			result = (SubSystem) moduleMapping.get(mcheck);
			if (result != null) {
				break;
			}
			// For example, "filenet.vw.api.util.Foo" misses, is trimmed to "filenet.vw.api.util",
			// misses again, and then "filenet.vw.api" matches API.
			int dotIndex = mcheck.lastIndexOf('.');
			// A name with no dot that was not matched directly, such as "Other", ends the search
			// without a match.
			if (dotIndex == -1) {
				break;
			}
			mcheck = mcheck.substring(0, dotIndex);
		}
		if (result == null) {
			System.err.println("No match found for log module '" + moduleName + "'. Defaulting to API subsystem");
			// Unmatched names are still assigned a subsystem, so callers never receive null.
			result = API;
		}
		return result;
	}

	public String getConfigName() {
		return configName;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other != null && other instanceof SubSystem) {
			// Comparing config names lets two distinct objects with the same name act as one
			// subsystem.
			return configName.equals(((SubSystem) other).configName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, so a map keyed by SubSystem finds the same entry for any
		// instance with a given name.
		return configName.hashCode();
	}

	/**
	 * Each of the following instances registers itself through the constructor while the class
	 * initializes, so the fallback used by findSubSystem exists before any lookup can run.
	 */
	public static SubSystem API = new SubSystem("API", new String[] {
		"filenet.vw.api", 
		"filenet.vw.base", 
		"filenet.vw.server", 
		"filenet.vw.server.rpc", 
		"filenet.vw.server.tools", 
		"filenet.vw.idm", 
		"filenet.vw.sysutils" 
	});
	public static SubSystem Applications = new SubSystem("APPS", new String[] {
		"filenet.vw.apps.selectwf", 
		"filenet.vw.apps.taskman", 
		"filenet.vw.apps.taskman.integrator" 
	});
	public static SubSystem Toolkit = new SubSystem("TKIT", new String[] {
		"filenet.vw.toolkit.utils", 
		"filenet.vw.toolkit.utils.ws", 
		"filenet.vw.toolkit.utils.uicontrols" 
	});
	public static SubSystem ComponentIntegrator = new SubSystem("CMPI", new String[] {
		"filenet.vw.ComponentIntegrator", 
		"filenet.vw.ComponentIntegrator.JavaAdaptor",
		"filenet.vw.ComponentIntegrator.eventlistener", 
		"filenet.vw.ComponentIntegrator.PEJavaAdaptor", 
		"filenet.vw.integrator.base" 
	});
	public static SubSystem WSDLApi = new SubSystem("WSDL", new String[] {
		"filenet.ws.api", 
		"filenet.ws.api.uddi", 
		"filenet.ws.api.wsrr", 
		"filenet.ws.utils", 
		"filenet.ws.utils.schema", 
		"filenet.ws.utils.att", 
		"filenet.ws.utils.soapaction" 
	});
	public static SubSystem PEWSApi = new SubSystem("PEWS", new String[] {
		"filenet.vw.ws.server", 
		"filenet.vw.ws.server.axis", 
		"filenet.vw.ws.server.axis.handlers", 
		"filenet.vw.ws.server.axis.servlet" 
	});
	public static SubSystem CCEPOWS = new SubSystem("POWS", new String[] {
		"filenet.ws.listener.axis", 
		"filenet.ws.listener.axis.detail", 
		"filenet.ws.listener.axis.rm", 
		"filenet.ws.listener.http", 
		"filenet.ws.listener.http.request", 
		"filenet.ws.listener.uddi", 
		"filenet.ws.listener.pssim", 
		"filenet.ws.listener.utils", 
		"filenet.ws.listener.wsdl" 
	});
	public static SubSystem CEInterop = new SubSystem("CEIF", new String[] {
		"filenet.pe.ceutils", 
		"filenet.pe.ce.wfeventhandler", 
		"filenet.pe.ce.casehandlers" 
	});
	/**
	 * "HTTP" is a plain name with no dots, so getLogger("HTTP") matches this subsystem on the
	 * first lookup.
	 */
	public static SubSystem AppletComms = new SubSystem("ACOM", new String[] {
		"filenet.pe.soap", 		// i.e. any of the soap packages within filenet.pe.*
		"filenet.pe.soap.rpc", 
		"filenet.vw.soap", 
		"filenet.vw.soap.server", 
		"HTTP" 
	});
	public static SubSystem APITransport = new SubSystem("TSPT", new String[] {
		"filenet.pe.ejb.client",  
		"filenet.pe.ejb.rpc.only", 
		"filenet.pe.ejb.system", 
		"filenet.pe.peorb.client.token", 
		"filenet.pe.sso", 
		"filenet.pe.HTTP", 
		"filenet.sec" 
	});
	public static SubSystem RPC = new SubSystem("RPC", new String[] {
		"filenet.pe.rpc.parameter.in", 
		"filenet.pe.rpc.parameter.out", 
		"filenet.pe.rpc.exception", 
		"filenet.pe.rpc", 
		"filenet.pe.rpc.call.stack", 
		"filenet.pe.rpc.timer" 
	});
	public static SubSystem ContentOperations = new SubSystem("COOP", new String[] {
		"filenet.contentops",
		"filenet.contentops.ceoperations",
		"filenet.contentops.ceoperations.Contents",
		"filenet.contentops.ceoperations.util" 
	});
	public static SubSystem RESTApi = new SubSystem("REST", new String[] {
		"filenet.pe.rest",
		"filenet.pe.rest.request",
		"filenet.pe.rest.servlet",
		"filenet.pe.rest.response",
		"filenet.pe.rest.handler",
		"filenet.pe.rest.utils",
		"filenet.pe.rest.auditTrail" 
	});
	public static SubSystem CaseAnalyzer = new SubSystem("CA", new String[] {
		"filenet.eventexporter.ca.compression.rollup.db",
		"filenet.eventexporter.ca.compression.rollup.etl",
		"filenet.eventexporter.ca.compression.sql",
		"filenet.eventexporter.ca.captm.eventlog"
	});
	public static SubSystem CaseHistory = new SubSystem("CH", new String[] {
		"filenet.history.datacollector",
		"filenet.history.admin"
	});
}
