/*
 * Maps each capability to the deployment pattern or optional component that provides it, and turns
 * user input or a cluster's platform spec into sorted capability lists. parse and parseList read
 * labels. The two getAvailableCP4BAClusterCapabilities overloads read either the OLM keys of a
 * spec or its shared_configuration pattern and component strings. parseList and the string
 * overload pass each hit through handleCapabilityResolution, which adds dependent capabilities
 * without duplicates, and then sort by declaration order. getOCRPRequiredConfigForCapabilities
 * expands group entries and maps the final set to the namespaces and routes the cluster must have.
 * The only shared state is the final fields and the ALLCAPABILITIES array, which no method writes,
 * so the methods need no call order.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace.NAMESPACE;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route.ROUTE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Declaration order is the sort order: the list-returning methods use Collections.sort, which
 * compares enum ordinals, so moving an entry changes the order of returned lists. Entries with
 * isNot true are the "!"-labelled exclusions. The ALL_* group entries carry no mapping and are
 * expanded only in getOCRPRequiredConfigForCapabilities.
 */
public enum CAPABILITY {
	ALL_CORE("All_Core", null, null, false), 
	ALL_COWITHGITEA("All_ClientOnboardingWithGitea", null, null, false), 
	ALL_CO("All_ClientOnboarding", null, null, false), 
	ADS("ADS", "decisions_ads", null, false), 
	NOADS("!ADS", null, null, true), 
	ADS_DESIGNER("ADS_DESIGNER", null, "ads_designer", false),
	NOADS_DESIGNER("!ADS_DESIGNER", null, null, true), 
	ADS_RUNTIME("ADS_RUNTIME", null, "ads_runtime", false), 
	NOADS_RUNTIME("!ADS_RUNTIME", null, null, true), 
	ADP("ADP", "document_processing", null, false), 
	NOADP("!ADP", null, null, true), 
	ADP_DESIGNER("ADP_DESIGNER", null, "document_processing_designer", false), 
	NOADP_DESIGNER("!ADP_DESIGNER", null, null, true),
	APP("APP", "application", null, false), 
	NOAPP("!APP", null, null, true), 
	APP_DESIGNER("APP_DESIGNER", null, "app_designer", false), 
	NOAPP_DESIGNER("!APP_DESIGNER", null, null, true), 
	APP_DATAPERSISTENCE("APP_DATAPERSISTENCE", null, "ae_data_persistence", false), 
	NOAPP_DATAPERSISTENCE("!APP_DATAPERSISTENCE", null, null, true), 
	BAS("BAS", "bas", null, false),
	NOBAS("!BAS", null, null, true),
	BAI("BAI", null, "bai", false),
	NOBAI("!BAI", null, null, true),
	CPE("CPE", "content", null, false),
	NOCPE("!CPE", null, null, true),
	CPE_CMIS("CPE_CMIS", null, "cmis", false),
	NOCPE_CMIS("!CPE_CMIS", null, null, true),
	CPE_CSS("CPE_CSS", null, "css", false),
	NOCPE_CSS("!CPE_CSS", null, null, true),
	CPE_GRAPHQL("CPE_GRAPHQL", "content", null, false),
	NOCPE_GRAPHQL("!CPE_GRAPHQL", null, null, true),
	CPE_TM("CPE_TM", null, "tm", false),
	NOCPE_TM("!CPE_TM", null, null, true),
	FOUNDATION("FOUNDATION", "foundation", null, false), 
	NOFOUNDATION("!FOUNDATION", null, null, true), 
	GITEA("GITEA", null, null, false),
	NOGITEA("!GITEA", null, null, true),
	IER("IER", null, "IER", false),
	NOIER("NOIER", null, "ier", false),
	NAVIGATOR("NAVIGATOR", null, "ban", false), 
	NONAVIGATOR("!NAVIGATOR", null, null, true), 
	ODM("ODM", "decisions", null, false), 
	NOODM("!ODM", null, null, true), 
	ODM_CENTER("ODM_CENTER", null, "decisionCenter", false),
	NOODM_CENTER("!ODM_CENTER", null, null, true), 
	ODM_RUNNER("ODM_RUNNER", null, "decisionRunner", false), 
	NOODM_RUNNER("!ODM_RUNNER", null, null, true),
	ODM_RUNTIME("ODM_RUNTIME", null, "decisionRuntime", false), 
	NOODM_RUNTIME("!ODM_RUNTIME", null, null, true), 
	OPS("OPS", null, null, false), 
	NOOPS("!OPS", null, null, true), 
	PFS("PFS", null, "pfs", false), 
	NOPFS("!PFS", null, null, true), 
	WORKFLOW("WORKFLOW", "workflow", null, false), 
	NOWORKFLOW("!WORKFLOW", null, null, true), 
	WORKFLOW_CASE("CASE", null, "case", false), 
	NOWORKFLOW_CASE("!CASE", null, null, true), 
	WORKFLOW_AUTHORING("WORKFLOW_AUTHORING", null, "baw_authoring", false), 
	NOWORKFLOW_AUTHORING("!WORKFLOW_AUTHORING", null, null, true), 
	WORKFLOWANDWORKSTREAMS("WORKFLOWANDWORKSTREAMS", "workflow-workstreams", null, false), 
	WORKSTREAMS("WORKSTREAMS", "workstreams", null, false), 
	NOWORKSTREAMS("!WORKSTREAMS", null, null, true);

	/**
	 * Text that parse compares against the input, ignoring case; it is also the form users write,
	 * e.g. "!ADS" for NOADS.
	 */
	public final String label;
	/**
	 * Deployment pattern name. The string overload of getAvailableCP4BAClusterCapabilities matches
	 * it exactly against the comma-split sc_deployment_patterns values; null means the pattern
	 * list is not consulted for this entry.
	 */
	public final String productPattern;
	/**
	 * Optional component name, matched exactly (case-sensitive, no trimming) against the
	 * comma-split sc_optional_components values; null means the components are not consulted.
	 */
	public final String productOptionalComponent;
	/**
	 * True for exclusion entries; getOCRPRequiredConfigForCapabilities sends these to its remove
	 * branch instead of adding them.
	 */
	public final boolean isNot;

	/**
	 * Candidates the string overload scans. It holds only positive entries, so the ALL_* groups,
	 * the "!" exclusions and NOIER are never derived from a platform spec; GITEA and OPS have
	 * neither mapping, so that scan never picks them either.
	 */
	private static final CAPABILITY[] ALLCAPABILITIES = new CAPABILITY[] { ADS, ADS_DESIGNER, ADS_RUNTIME, ADP, ADP_DESIGNER, APP, APP_DESIGNER,
			APP_DATAPERSISTENCE, BAS, BAI, CPE, CPE_CMIS, CPE_CSS, CPE_GRAPHQL, CPE_TM, FOUNDATION, GITEA, IER,
			NAVIGATOR, ODM, ODM_CENTER, ODM_RUNNER, ODM_RUNTIME, OPS, PFS, WORKFLOW, WORKFLOW_AUTHORING,
			WORKFLOW_CASE, WORKSTREAMS, WORKFLOWANDWORKSTREAMS };

	CAPABILITY(String label, String productPattern, String productOptionalComponent, boolean isNot) {
		this.label = label;
		this.productPattern = productPattern;
		this.productOptionalComponent = productOptionalComponent;
		this.isNot = isNot;
	}
	
	/**
	 * Prints both mappings, with a missing one shown as 'null', e.g. "ADS (pPattern
	 * 'decisions_ads', optComponent 'null')".
	 */
	public String toString() {
		return name() + " (pPattern '" + productPattern + "', optComponent '" + productOptionalComponent + "')";
	}
	
	/**
	 * Strict form: a null or unrecognised value throws IllegalArgumentException.
	 */
	public static CAPABILITY parse(String value) {
		return parse(value, false);
	}
	
	/**
	 * With failSilent true, null and unknown labels return null instead of throwing, which lets
	 * parseList skip them.
	 */
	public static CAPABILITY parse(String value, boolean failSilent) {
		if (value == null) {
			if (failSilent) {
				return null;
			} else {
				throw new IllegalArgumentException("Capability cannot be null");
			}
		}
		
		// Labels are tried one by one with equalsIgnoreCase, so "ads", "Ads" and "ADS" all give
		// ADS. No trimming is done, so " ADS" matches nothing. Only labels that have a branch in
		// this chain can be returned.
		if (ALL_CO.label.equalsIgnoreCase(value)) {
			return ALL_CO;
		} else if (ALL_COWITHGITEA.label.equalsIgnoreCase(value)) {
			return ALL_COWITHGITEA;
		} else if (ADS.label.equalsIgnoreCase(value)) {
			return ADS;
		} else if (NOADS.label.equalsIgnoreCase(value)) {
			return NOADS;
		} else if (ADS_DESIGNER.label.equalsIgnoreCase(value)) {
			return ADS_DESIGNER;
		} else if (NOADS_DESIGNER.label.equalsIgnoreCase(value)) {
			return NOADS_DESIGNER;
		} else if (ADS_RUNTIME.label.equalsIgnoreCase(value)) {
			return ADS_RUNTIME;
		} else if (NOADS_RUNTIME.label.equalsIgnoreCase(value)) {
			return NOADS_RUNTIME;
		} else if (ADP.label.equalsIgnoreCase(value)) {
			return ADP;
		} else if (NOADP.label.equalsIgnoreCase(value)) {
			return NOADP;
		} else if (ADP_DESIGNER.label.equalsIgnoreCase(value)) {
			return ADP_DESIGNER;
		} else if (NOADP_DESIGNER.label.equalsIgnoreCase(value)) {
			return NOADP_DESIGNER;
		} else if (APP.label.equalsIgnoreCase(value)) {
			return APP;
		} else if (NOAPP.label.equalsIgnoreCase(value)) {
			return NOAPP;
		} else if (APP_DESIGNER.label.equalsIgnoreCase(value)) {
			return APP_DESIGNER;
		} else if (APP_DATAPERSISTENCE.label.equalsIgnoreCase(value)) {
			return APP_DATAPERSISTENCE;
		} else if (BAI.label.equalsIgnoreCase(value)) {
			return BAI;
		} else if (NOBAI.label.equalsIgnoreCase(value)) {
			return NOBAI;
		} else if (BAS.label.equalsIgnoreCase(value)) {
			return BAS;
		} else if (CPE.label.equalsIgnoreCase(value)) {
			return CPE;
		} else if (NOCPE.label.equalsIgnoreCase(value)) {
			return NOCPE;
		} else if (CPE_CMIS.label.equalsIgnoreCase(value)) {
			return CPE_CMIS;
		} else if (NOCPE_CMIS.label.equalsIgnoreCase(value)) {
			return NOCPE_CMIS;
		} else if (CPE_CSS.label.equalsIgnoreCase(value)) {
			return CPE_CSS;
		} else if (NOCPE_CSS.label.equalsIgnoreCase(value)) {
			return NOCPE_CSS;
		} else if (CPE_GRAPHQL.label.equalsIgnoreCase(value)) {
			return CPE_GRAPHQL;
		} else if (NOCPE_GRAPHQL.label.equalsIgnoreCase(value)) {
			return NOCPE_GRAPHQL;
		} else if (FOUNDATION.label.equalsIgnoreCase(value)) {
			return FOUNDATION;
		} else if (NOFOUNDATION.label.equalsIgnoreCase(value)) {
			return NOFOUNDATION;
		} else if (GITEA.label.equalsIgnoreCase(value)) {
			return GITEA;
		} else if (NOGITEA.label.equalsIgnoreCase(value)) {
			return NOGITEA;
		} else if (IER.label.equalsIgnoreCase(value)) {
			return IER;
		} else if (NOIER.label.equalsIgnoreCase(value)) {
			return NOIER;
		} else if (NAVIGATOR.label.equalsIgnoreCase(value)) {
			return NAVIGATOR;
		} else if (NONAVIGATOR.label.equalsIgnoreCase(value)) {
			return NONAVIGATOR;
		} else if (ODM.label.equalsIgnoreCase(value)) {
			return ODM;
		} else if (NOODM.label.equalsIgnoreCase(value)) {
			return NOODM;
		} else if (ODM_CENTER.label.equalsIgnoreCase(value)) {
			return ODM_CENTER;
		} else if (NOODM_CENTER.label.equalsIgnoreCase(value)) {
			return NOODM_CENTER;
		} else if (ODM_RUNNER.label.equalsIgnoreCase(value)) {
			return ODM_RUNNER;
		} else if (NOODM_RUNNER.label.equalsIgnoreCase(value)) {
			return NOODM_RUNNER;
		} else if (ODM_RUNTIME.label.equalsIgnoreCase(value)) {
			return ODM_RUNTIME;
		} else if (NOODM_RUNTIME.label.equalsIgnoreCase(value)) {
			return NOODM_RUNTIME;
		} else if (OPS.label.equalsIgnoreCase(value)) {
			return OPS;
		} else if (NOOPS.label.equalsIgnoreCase(value)) {
			return NOOPS;
		} else if (PFS.label.equalsIgnoreCase(value)) {
			return PFS;
		} else if (NOPFS.label.equalsIgnoreCase(value)) {
			return NOPFS;
		} else if (WORKFLOW.label.equalsIgnoreCase(value)) {
			return WORKFLOW;
		} else if (NOWORKFLOW.label.equalsIgnoreCase(value)) {
			return NOWORKFLOW;
		} else if (WORKFLOW_AUTHORING.label.equalsIgnoreCase(value)) {
			return WORKFLOW_AUTHORING;
		} else if (NOWORKFLOW_AUTHORING.label.equalsIgnoreCase(value)) {
			return NOWORKFLOW_AUTHORING;
		} else if (WORKFLOW_CASE.label.equalsIgnoreCase(value)) {
			return WORKFLOW_CASE;
		} else if (NOWORKFLOW_CASE.label.equalsIgnoreCase(value)) {
			return NOWORKFLOW_CASE;
		} else if (WORKSTREAMS.label.equalsIgnoreCase(value)) {
			return WORKSTREAMS;
		} else if (NOWORKSTREAMS.label.equalsIgnoreCase(value)) {
			return NOWORKSTREAMS;
		} else if (WORKFLOWANDWORKSTREAMS.label.equalsIgnoreCase(value)) {
			return WORKFLOWANDWORKSTREAMS;
		}
		
		// Reached only when no label in the chain matched.
		if(failSilent) {
			return null;
		} else {
			throw new IllegalArgumentException(value + " is not a known capability");
		}
	}
	
	/**
	 * Strict form: a null list or any unknown entry throws IllegalArgumentException.
	 */
	public static List<CAPABILITY> parseList(CP4BAVERSION cp4baVersion, String list) {
		return parseList(cp4baVersion, list, false);
	}
	
	/**
	 * Always returns a new mutable list; with _failSilent a null list gives an empty list instead
	 * of an exception.
	 */
	public static List<CAPABILITY> parseList(CP4BAVERSION _cp4baVersion, String list, boolean _failSilent) {
		final List<CAPABILITY> result = new ArrayList<>();
		if (list == null) {
			if (_failSilent) {
				return result;
			} else {
				throw new IllegalArgumentException("Capabilities list cannot be null");
			}
		}
		
		// Entries are split on ";" without trimming, so in "ADS; BAI" the second entry is " BAI",
		// which matches no label.
		String[] namespaces = list.split(";");
		for (int i = 0; i < namespaces.length; i++) {
			// With _failSilent an unknown entry parses to null and is skipped.
			CAPABILITY capability = parse(namespaces[i], _failSilent);
			if (capability != null) {
				// Passes null for the starter flag, which resolution does not read. Dependencies
				// are added here: e.g. "WORKFLOW" yields WORKFLOW, WORKFLOW_CASE, NAVIGATOR, PFS,
				// CPE and CPE_CMIS, plus CPE_GRAPHQL for 22.0.2 or newer.
				handleCapabilityResolution(_cp4baVersion, null, capability, result);
			}
		}
		
		// Sorting by ordinal makes the output independent of input order: "WORKFLOW;ADS" and
		// "ADS;WORKFLOW" return the same list.
		Collections.sort(result);
		
		return result;
	}

	/**
	 * Chooses between two spec layouts: the OLM layout when all three olm_ keys are present,
	 * otherwise shared_configuration. Returns null when the keys a layout needs are missing.
	 * _isStarterPattern is only forwarded to the string overload; the OLM branch takes starter
	 * mode from the spec itself.
	 */
	public static List<CAPABILITY> getAvailableCP4BAClusterCapabilities(CP4BAVERSION _cp4baVersion, boolean _isStarterPattern, JSONObject _platformSpec) {
		if (_platformSpec.has("olm_deployment_type") && _platformSpec.has("olm_production_option") && _platformSpec.has("olm_starter_option")) {
			List<CAPABILITY> result = new ArrayList<>();
			
			// Any olm_deployment_type other than "Starter" (in any case) selects production mode.
			boolean isStarter = "Starter".equalsIgnoreCase(_platformSpec.getString("olm_deployment_type"));
			
			String label = isStarter? "starter" : "production";
			
			// Keys are built from the mode label, e.g. "olm_production_option" and
			// "olm_production_decisions". The option key was checked above, so this picks the
			// option object for the chosen mode.
			JSONObject options = _platformSpec.has("olm_" + label + "_option")? _platformSpec.getJSONObject("olm_" + label + "_option") :  null;
			
			if (options == null) {
				return null;
			}
			
			// Each feature flag olm_<label>_<feature> must be present and true. The base
			// capability is added without a contains check because no earlier step adds it;
			// sub-options then refine it.
			if (_platformSpec.has("olm_" + label + "_decisions") && _platformSpec.getBoolean("olm_" + label + "_decisions")) {
				result.add(ODM);
				
				if (options.has("decisions")) {
					JSONObject odmOptions = options.getJSONObject("decisions");
					
					// A sub-option missing from the object still adds its capability; only an
					// explicit false suppresses it. Example: {"bai": false} adds ODM_CENTER,
					// ODM_RUNNER, ODM_RUNTIME and NAVIGATOR, but not BAI.
					addIfNotPresent(result, odmOptions, "bai", BAI);
					addIfNotPresent(result, odmOptions, "decisionCenter", ODM_CENTER); 
					addIfNotPresent(result, odmOptions, "decisionRunner", ODM_RUNNER);
					addIfNotPresent(result, odmOptions, "decisionServerRuntime", ODM_RUNTIME);
					addIfNotPresent(result, null, null, NAVIGATOR);
					// In starter mode the ODM components are added even when their options are
					// false, because the null options object skips the flag check. These forced
					// adds happen only when the "decisions" object exists.
					if (isStarter) {
						addIfNotPresent(result, null, null, ODM_CENTER);
						addIfNotPresent(result, null, null, ODM_RUNNER);
						addIfNotPresent(result, null, null, ODM_RUNTIME);
					}	
				}
			}
			
			if (_platformSpec.has("olm_" + label + "_decisions_ads") && _platformSpec.getBoolean("olm_" + label + "_decisions_ads")) {
				result.add(ADS);
				
				if (options.has("ads")) {
					JSONObject adsOptions = options.getJSONObject("ads");
					
					addIfNotPresent(result, adsOptions, "bai", BAI);
					addIfNotPresent(result, adsOptions, "ads_designer", ADS_DESIGNER);
					addIfNotPresent(result, adsOptions, "ads_runtime", ADS_RUNTIME);
					// The same starter forcing applies to the ADS designer and runtime, again only
					// inside the "ads" block.
					if (isStarter) {
						addIfNotPresent(result, null, null, ADS_DESIGNER);
						addIfNotPresent(result, null, null, ADS_RUNTIME);
					}	
				}
			}
			
			if (_platformSpec.has("olm_" + label + "_content") && _platformSpec.getBoolean("olm_" + label + "_content")) {
				result.add(CPE);
				
				if (options.has("content")) {
					JSONObject contentOptions = options.getJSONObject("content");
					
					addIfNotPresent(result, contentOptions, "bai", BAI);
					addIfNotPresent(result, contentOptions, "cmis", CPE_CMIS);
					addIfNotPresent(result, contentOptions, "css", CPE_CSS);
					addIfNotPresent(result, contentOptions, "ier", IER);
					addIfNotPresent(result, contentOptions, "tm", CPE_TM);
					// CPE_GRAPHQL and NAVIGATOR have no option here and are always added with
					// content.
					addIfNotPresent(result, null, null, CPE_GRAPHQL);
					addIfNotPresent(result, null, null, NAVIGATOR);
				}
			}
			
			if (_platformSpec.has("olm_" + label + "_application") && _platformSpec.getBoolean("olm_" + label + "_application")) {
				result.add(APP);
				
				if (options.has("application")) {
					JSONObject appOptions = options.getJSONObject("application");

					addIfNotPresent(result, appOptions, "ban", NAVIGATOR);
					addIfNotPresent(result, appOptions, "ae_data_persistence", APP_DATAPERSISTENCE);
					addIfNotPresent(result, appOptions, "app_designer", APP_DESIGNER);
					if (isStarter) {
						addIfNotPresent(result, null, null, APP_DATAPERSISTENCE);
						addIfNotPresent(result, null, null, APP_DESIGNER);
					}	
				}
			}
			
			if (_platformSpec.has("olm_" + label + "_document_processing") && _platformSpec.getBoolean("olm_" + label + "_document_processing")) {
				result.add(ADP);
				
				// ADP reads its sub-options from the "adp" object, not from a
				// "document_processing" key.
				if (options.has("adp")) {
					JSONObject adpOptions = options.getJSONObject("adp");

					addIfNotPresent(result, adpOptions, "cmis", CPE_CMIS);
					addIfNotPresent(result, adpOptions, "css", CPE_CSS);
					addIfNotPresent(result, adpOptions, "tm", CPE_TM);
					// ADP_DESIGNER is added only in starter mode; on this path production never
					// adds it.
					if (isStarter) {
						addIfNotPresent(result, null, null, ADP_DESIGNER);
					}	
				}
			}

			if (_platformSpec.has("olm_" + label + "_workflow") && _platformSpec.getBoolean("olm_" + label + "_workflow")) {
				result.add(WORKFLOW);
				
				// Workflow sub-options come from the "workstreams" object, and a single
				// "workstreams" key drives both WORKSTREAMS and WORKFLOWANDWORKSTREAMS.
				if (options.has("workstreams")) {
					JSONObject wfOptions = options.getJSONObject("workstreams");

					addIfNotPresent(result, wfOptions, "bai", BAI);
					addIfNotPresent(result, wfOptions, "pfs", PFS);
					addIfNotPresent(result, wfOptions, "case", WORKFLOW_CASE);
					addIfNotPresent(result, wfOptions, "workstreams", WORKSTREAMS);
					addIfNotPresent(result, wfOptions, "workstreams", WORKFLOWANDWORKSTREAMS);
					
					// Checked after the "case" option, so NAVIGATOR follows only when CASE was
					// kept.
					if (result.contains(WORKFLOW_CASE)) {
						addIfNotPresent(result, null, null, NAVIGATOR);
					}
					if (isStarter) {
						addIfNotPresent(result, null, null, WORKFLOW_AUTHORING);
					}	
				}
				
				// Production always gets PFS, CASE and NAVIGATOR, whatever the workstreams options
				// said. BAI can still come from the authoring or runtime option objects, read
				// under the keys exactly as spelled here.
				if (!isStarter) {
					addIfNotPresent(result, null, null, PFS);
					addIfNotPresent(result, null, null, WORKFLOW_CASE);
					addIfNotPresent(result, null, null, NAVIGATOR);
					
					if (options.has("workfow_authoring")) {
						JSONObject baOptions = options.getJSONObject("workfow_authoring");
				
						addIfNotPresent(result, baOptions, "bai", BAI);
					}
					
					if (options.has("workfow_runtime")) {
						JSONObject rtOptions = options.getJSONObject("workfow_runtime");
	
						addIfNotPresent(result, rtOptions, "bai", BAI);
					}
				}
			}
			
			// FOUNDATION is added whenever any capability was found, so a spec with every feature
			// flag off returns an empty list, not null.
			if (!result.isEmpty()) {
				addIfNotPresent(result, null, null, FOUNDATION);
			}
			
			
			// Any designer or authoring capability implies BAS. This runs after all features, so
			// it sees every designer added above.
			if (result.contains(ADS_DESIGNER) || result.contains(ODM_CENTER) || result.contains(ADP_DESIGNER) || result.contains(APP_DESIGNER) || result.contains(WORKFLOW_AUTHORING)) {
				addIfNotPresent(result, null, null, BAS);
			}
			
			// Only for exactly 22.0.2: starter mode adds CPE_GRAPHQL when CASE is present,
			// production mode when WORKFLOW is present.
			if (_cp4baVersion == CP4BAVERSION.CP4BA22_0_2) {
				if (isStarter) {
					if (result.contains(WORKFLOW_CASE)) {
						addIfNotPresent(result, null, null, CPE_GRAPHQL);
					}
				} else if (result.contains(WORKFLOW)) {	
					addIfNotPresent(result, null, null, CPE_GRAPHQL);						
				}
			}

			Collections.sort(result);
			
			return result;
		} else {

			// Fallback layout: patterns and components arrive as comma-separated strings under
			// shared_configuration, and both must be present or null is returned.
			JSONObject spec = _platformSpec.has("shared_configuration") ? _platformSpec.getJSONObject("shared_configuration") : null;
			
			if (spec == null) {
				return null;
			}
			
			String platformPattern = spec.has("sc_deployment_patterns") ? spec.getString("sc_deployment_patterns") : null;
			String platformOptionalComponent = spec.has("sc_optional_components") ? spec.getString("sc_optional_components") : null;
		
			if (platformPattern != null && platformOptionalComponent != null) {
				return getAvailableCP4BAClusterCapabilities(_cp4baVersion, _isStarterPattern, platformPattern, platformOptionalComponent);
			} else {
				return null;
			}
		}
	}
	
	// Adds the capability unless already listed; when the option is given, only if it is set to true
	private static void addIfNotPresent(List<CAPABILITY> result, JSONObject options, String optionKey, CAPABILITY capability) {
		// The contains checks keep the list free of duplicates when several features ask for the
		// same capability, e.g. NAVIGATOR from both decisions and content.
		if (options == null || !options.has(optionKey)) {
			if (!result.contains(capability)) {
				result.add(capability);
			}
		} else if (!result.contains(capability) && options.getBoolean(optionKey)) {
			result.add(capability);
		}
	}
	
	/**
	 * Both strings must be non-null; they are split on "," without trimming. Each ALLCAPABILITIES
	 * entry whose mapping appears is resolved with its dependencies. Example: patterns
	 * "foundation,content" with components "cmis" give CPE, CPE_CMIS, CPE_GRAPHQL, FOUNDATION,
	 * NAVIGATOR after sorting. NAVIGATOR comes from FOUNDATION, and CPE_GRAPHQL shares the
	 * "content" pattern with CPE.
	 */
	public static List<CAPABILITY> getAvailableCP4BAClusterCapabilities(CP4BAVERSION _cp4baVersion, boolean _isStarterPattern, String _platformPattern, String _platformOptionalComponent) {
		List<CAPABILITY> result = new ArrayList<>();
		
		List<String> platformPatterns = Arrays.asList(_platformPattern.split(","));
		List<String> platformOptionalComponents = Arrays.asList(_platformOptionalComponent.split(","));
		
		for (CAPABILITY capability : ALLCAPABILITIES) {
			// An entry with both mappings needs a match in both lists; otherwise the single
			// non-null mapping decides, and an entry with neither is skipped.
			if (capability.productPattern != null && capability.productOptionalComponent != null) {
				if (platformPatterns.contains(capability.productPattern) && platformOptionalComponents.contains(capability.productOptionalComponent)) {
					handleCapabilityResolution(_cp4baVersion, _isStarterPattern, capability, result);
				}
			} else if (capability.productPattern != null) {
				if (platformPatterns.contains(capability.productPattern)) {
					handleCapabilityResolution(_cp4baVersion, _isStarterPattern, capability, result);
				}
			} else if (capability.productOptionalComponent != null) {
				if (platformOptionalComponents.contains(capability.productOptionalComponent)) {
					handleCapabilityResolution(_cp4baVersion, _isStarterPattern, capability, result);
				}
			}
		}
		
		Collections.sort(result);
		
		return result;
	}

	/**
	 * Adds _capability and the capabilities it depends on, each only if absent, so the list stays
	 * duplicate-free. _isStarterPattern is not read. Insertion order does not matter, because
	 * every caller sorts afterwards.
	 */
	private static void handleCapabilityResolution(CP4BAVERSION _cp4baVersion, Boolean _isStarterPattern, final CAPABILITY _capability, List<CAPABILITY> _result) {
		// FOUNDATION pulls in NAVIGATOR.
		if (_capability == FOUNDATION && !_result.contains(NAVIGATOR)) {
			_result.add(NAVIGATOR);
		}
		
		if ((_capability == WORKFLOW_AUTHORING || _capability == ADS_DESIGNER || _capability == ADP_DESIGNER || _capability == APP_DESIGNER) && !_result.contains(BAS)) {
			_result.add(BAS);
		}

		// Any workflow-family entry pulls in the full workflow set; WORKFLOW_AUTHORING also gets
		// BAS from the step above. CPE_GRAPHQL joins only from 22.0.2 on, as decided by
		// isNewerOrSameThan.
		if (_capability == WORKFLOW || _capability == WORKFLOW_AUTHORING || _capability == WORKFLOW_CASE || _capability == WORKFLOWANDWORKSTREAMS) {
			if (!_result.contains(WORKFLOW)) {
				_result.add(WORKFLOW);
			}
			if (!_result.contains(WORKFLOW_CASE)) {
				_result.add(WORKFLOW_CASE);
			}
			if (!_result.contains(NAVIGATOR)) {
				_result.add(NAVIGATOR);
			}
			if (!_result.contains(PFS)) {
				_result.add(PFS);
			}
			
			if (!_result.contains(CPE)) {
				_result.add(CPE);
			}
			
			if (!_result.contains(CPE_CMIS)) {
				_result.add(CPE_CMIS);
			}
			
			if (_cp4baVersion.isNewerOrSameThan(CP4BAVERSION.CP4BA22_0_2) && !_result.contains(CPE_GRAPHQL)) {
				_result.add(CPE_GRAPHQL);
			}
		}
		
		// CPE_CMIS also needs CPE. Both adds are guarded, so a CMIS entry seen after CPE adds
		// nothing twice.
		if (_capability == CPE_CMIS) {
			if (!_result.contains(CPE)) {
				_result.add(CPE);
			}
			
			if (!_result.contains(CPE_CMIS)) {
				_result.add(CPE_CMIS);
			}
		} else if (!_result.contains(_capability)) {
			_result.add(_capability);
		}
	}
	
	/**
	 * Expands the requested capabilities, applies exclusions, and maps the result to the
	 * namespaces and routes the cluster must provide. _capabilities is only read.
	 */
	public static OCPRequiredConfigDef getOCRPRequiredConfigForCapabilities(boolean _isSaaSEnv, final CP4BAVERSION _cp4baVersion, final List<CAPABILITY> _capabilities) {
		boolean containsAll = false;
		List<CAPABILITY> internalCapabilities = new ArrayList<>();
	
		for (CAPABILITY capability : _capabilities) {
			// ALL_CORE replaces the list with a fresh mutable copy and the loop continues, so
			// entries before it are dropped while entries after it still add or remove.
			if (capability == CAPABILITY.ALL_CORE) {
				internalCapabilities = new ArrayList<>(Arrays.asList(CAPABILITY.ADS, CAPABILITY.ADP, CAPABILITY.APP, CAPABILITY.BAI, CAPABILITY.CPE, CAPABILITY.NAVIGATOR, CAPABILITY.ODM, CAPABILITY.WORKFLOW));
			} else if (capability == CAPABILITY.ALL_CO) {
				// ALL_CO and ALL_COWITHGITEA pick a fixed list, with OPS only before 22.0.1, and
				// stop the loop. Entries after them are looked at only by the second pass below.
				internalCapabilities = _cp4baVersion.isNewerOrSameThan(CP4BAVERSION.CP4BA22_0_1) ? 
					Arrays.asList(CAPABILITY.ADS, CAPABILITY.ADP, CAPABILITY.APP, CAPABILITY.BAI, CAPABILITY.CPE, CAPABILITY.NAVIGATOR, CAPABILITY.WORKFLOW) :
					Arrays.asList(CAPABILITY.ADS, CAPABILITY.ADP, CAPABILITY.APP, CAPABILITY.BAI, CAPABILITY.CPE, CAPABILITY.NAVIGATOR, CAPABILITY.OPS, CAPABILITY.WORKFLOW);
				containsAll = true;
				break;
			} else if (capability == CAPABILITY.ALL_COWITHGITEA) {
				internalCapabilities = _cp4baVersion.isNewerOrSameThan(CP4BAVERSION.CP4BA22_0_1) ?
					Arrays.asList(CAPABILITY.ADS, CAPABILITY.ADP, CAPABILITY.APP, CAPABILITY.BAI, CAPABILITY.CPE, CAPABILITY.GITEA, CAPABILITY.NAVIGATOR, CAPABILITY.WORKFLOW) :
					Arrays.asList(CAPABILITY.ADS, CAPABILITY.ADP, CAPABILITY.APP, CAPABILITY.BAI, CAPABILITY.CPE, CAPABILITY.GITEA, CAPABILITY.NAVIGATOR, CAPABILITY.OPS, CAPABILITY.WORKFLOW);
				containsAll = true;
				break;
			} else if (capability.isNot) {
				internalCapabilities.remove(capability);
			} else {
				if (!internalCapabilities.contains(capability)){
					internalCapabilities.add(capability);
				}
			}
		}
		
		// The second pass runs over every requested entry, including those before the group, but
		// acts only on exclusion entries; other positive entries add nothing once a group was
		// chosen.
		if (containsAll) {
			for (CAPABILITY capability : _capabilities) {
				if (capability.isNot) {
					internalCapabilities.remove(capability);
				}
			}
		}
		
		List<NAMESPACE> namespaces = new ArrayList<>();
		List<ROUTE> routes = new ArrayList<>();
		
		// The CS namespace is required in every case.
		namespaces.add(NAMESPACE.CS);

		// Outside SaaS, the console and CPD routes are required as well.
		if (!_isSaaSEnv) {
			routes.add(ROUTE.CPCONSOLE);
			routes.add(ROUTE.CPD);
		}
	
		if (internalCapabilities.contains(CAPABILITY.OPS)) {
			namespaces.add(NAMESPACE.OPS);
			routes.add(ROUTE.OPS);
		}
		
		if (internalCapabilities.contains(CAPABILITY.GITEA)) {
			namespaces.add(NAMESPACE.GITEA);
			routes.add(ROUTE.GITEA);
		}
		
		// Any of these capabilities needs the CP4BA namespace, added once. The UMS route is added
		// only when the version is 21.0.2.
		if (internalCapabilities.contains(CAPABILITY.ADP) || internalCapabilities.contains(CAPABILITY.ADS) 
				|| internalCapabilities.contains(CAPABILITY.APP) || internalCapabilities.contains(CAPABILITY.BAI) 
				|| internalCapabilities.contains(CAPABILITY.CPE) || internalCapabilities.contains(CAPABILITY.NAVIGATOR) 
				|| internalCapabilities.contains(CAPABILITY.WORKFLOW) || internalCapabilities.contains(CAPABILITY.WORKSTREAMS) 
				|| internalCapabilities.contains(CAPABILITY.WORKFLOWANDWORKSTREAMS)) {
			if (!namespaces.contains(NAMESPACE.CP4BA)) {
				namespaces.add(NAMESPACE.CP4BA);
			}
			
			if (_cp4baVersion.isCP4BA2102()) {
				routes.add(ROUTE.UMS);
			}
		}
		
		// BAI needs the BAI process and Elasticsearch routes.
		if (internalCapabilities.contains(CAPABILITY.BAI)) {
			if (!routes.contains(ROUTE.BAIBPC)) {
				routes.add(ROUTE.BAIBPC);
			}
			if (!routes.contains(ROUTE.ES)) {
				routes.add(ROUTE.ES);
			}
		}

		// CPE needs the CMIS, GraphQL, stateless CPE and Navigator routes.
		if (internalCapabilities.contains(CAPABILITY.CPE)) {
			if (!routes.contains(ROUTE.CMIS)) {
				routes.add(ROUTE.CMIS);
			}
			if (!routes.contains(ROUTE.GRAPHQL)) {
				routes.add(ROUTE.GRAPHQL);
			}
			if (!routes.contains(ROUTE.CPESTATELESS)) {
				routes.add(ROUTE.CPESTATELESS);
			}			
			if (!routes.contains(ROUTE.NAVIGATOR)) {
				routes.add(ROUTE.NAVIGATOR);
			}				
		}
		
		// ROUTE.NAVIGATOR can be requested by CPE, NAVIGATOR and the workflow family, so each add
		// checks first. Example: CPE plus WORKFLOW yields one NAVIGATOR route.
		if (internalCapabilities.contains(CAPABILITY.NAVIGATOR) && !routes.contains(ROUTE.NAVIGATOR)) {
			routes.add(ROUTE.NAVIGATOR);
		}
		
		// Workflow or workstreams need the authoring route and Navigator.
		if (internalCapabilities.contains(CAPABILITY.WORKFLOW) || internalCapabilities.contains(CAPABILITY.WORKSTREAMS) 
				|| internalCapabilities.contains(CAPABILITY.WORKFLOWANDWORKSTREAMS)) {
			if (!routes.contains(ROUTE.BAWAUTHORING)) {
				routes.add(ROUTE.BAWAUTHORING);
			}
			if (!routes.contains(ROUTE.NAVIGATOR)) {
				routes.add(ROUTE.NAVIGATOR);
			}
		}
		
		// Both lists are handed over in the order added, with CS always first among the
		// namespaces.
		return new OCPRequiredConfigDef(namespaces, routes);
	} 
}
