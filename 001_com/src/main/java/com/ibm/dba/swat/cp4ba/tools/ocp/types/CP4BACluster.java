/*
 * Builds an in-memory model of one deployment custom resource read from the OpenShift API and lets
 * callers edit parts of it. The static parse reads the resource's metadata and spec, picks version
 * strings from the supplied Operators, derives the deployment type, app engine name and object
 * store names, rejects layouts it does not handle, and computes the capability list once. Each
 * instance keeps the raw resource JSON next to the derived fields. The trusted certificate, custom
 * XML and custom secret mutators change both the member and that JSON in place so the two stay in
 * step. Secrets must be attached with addSecrets before hasSecret is called, and the create and
 * update calls hand this object's connection settings to OCPManagerUtil.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.CSVERSION;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.CAPABILITY;
import com.ibm.dba.swat.cp4ba.tools.ocp.OCPManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.CP4BADeploymentTypeCapabilityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CP4BACluster extends Constants {

    /**
     * The full resource as parsed; mutators edit nested objects inside it directly, and
     * getRawJSONCopy serializes it.
     */
    protected JSONObject rawJSON;
    protected boolean disableSSLCheck;
    protected String ocpBaseUrl;
    protected String ocpBearerToken;

    protected Operators operators;
    protected Namespace csGlobalNamespace;
    protected ConfigMaps configMaps;
    /**
     * Stays null until addSecrets is called, and hasSecret throws while it is null.
     */
    private Secrets secrets;
    /**
     * Computed once in parse from the operator version, starter flag and spec; later edits to
     * rawJSON do not recompute it.
     */
    private List<CAPABILITY> clusterCapabilities;
    
    /**
     * Secret names mirrored from shared_configuration -> trusted_certificate_list, kept in the
     * same order as that JSON array by addTrustedCertificate.
     */
    protected List<String> trustedCertifactes;
    protected String customXML;
    protected String customSecretName;
    
    public String name;
    public String namespace;
    /**
     * Holds spec -> appVersion, while versionWithFixpack holds the version of the operator found
     * in the same namespace.
     */
    public String version;
    public String versionWithFixpack;
    public CP4BAVERSION cp4baVersion;
    public String csVersionStr;
    public CSVERSION csVersion;
    public Map<String, String> labels;
    public Map<String, String> annotations;

    public boolean isStarterPattern;
    public String deploymentPlatform; // taken without validation from shared_configuration -> sc_deployment_platform
    public String appEngineName;
    public String docsName;
    public String dosName;
    public String tosName;
    
    /**
     * Returns null, rather than throwing, when metadata or spec is missing or when namespaceFilter
     * is non-null and differs from the resource's namespace; a null filter accepts every
     * namespace.
     */
    public static CP4BACluster parse(boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Operators operators, ConfigMaps configMaps, Namespace csGlobalNamespace, JSONObject json, String namespaceFilter) {
        JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;   // mandatory
        JSONObject spec = json.has("spec") ? json.getJSONObject("spec") : null;               // mandatory
        if(metadata == null || spec == null) {
            return null;
        }
        String name = metadata.has("name") ? metadata.getString("name") : null;                                                              // mandatory
        String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;                                               // mandatory
        String version = spec.has("appVersion") ? spec.getString("appVersion") : null;                                                  // optional
        // A CS operator scoped to the resource's namespace wins; the globally scoped one in
        // csGlobalNamespace is only a fallback.
        Operator csOperator = operators.getCP4BAScopedCSOperator(namespace);
        if(csOperator == null) {
            csOperator = operators.getGloballyScopedCSOperator(csGlobalNamespace.name);
        }
        // With no CS operator found, "0.0.0" is passed on so CSVERSION.parse still receives a
        // string.
        String csVersion = csOperator != null ? csOperator.version : "0.0.0";
        if(namespaceFilter != null && !namespaceFilter.equals(namespace)) {
            return null;
        }

        // - shared_configuration space
        JSONObject sharedConfig = spec.has("shared_configuration") ? spec.getJSONObject("shared_configuration") : null;                                // optional
        JSONArray trustedCertificateList = (sharedConfig != null) && sharedConfig.has("trusted_certificate_list") ? sharedConfig.getJSONArray("trusted_certificate_list") : null;   // optional
        // Always a fresh list, empty when the certificate list is absent, so later adds and clears
        // never meet a null list.
        List<String> trustedCertifactes = new ArrayList<String>();
        int trustedCertificateListLen = (trustedCertificateList != null) ? trustedCertificateList.length() : 0;
        for(int i=0; i<trustedCertificateListLen; i++) {
            trustedCertifactes.add(trustedCertificateList.getString(i));
        }
        boolean isStarterPattern = false;
        // olm_deployment_type wins over sc_deployment_type: olm "Production" with sc "Starter"
        // gives false. The test ignores case, so "starter" also gives true.
        if(spec.has("olm_deployment_type")) {
        	isStarterPattern = "Starter".equalsIgnoreCase(spec.getString("olm_deployment_type"));
        }
        else if((sharedConfig != null) && sharedConfig.has("sc_deployment_type")) {
        	isStarterPattern = "Starter".equalsIgnoreCase(sharedConfig.getString("sc_deployment_type"));
        }
        else {
        	// With neither field present the deployment type is unknown, so parsing stops with an
        	// exception instead of guessing.
        	throw new CP4BADeploymentTypeCapabilityException("Deployment type could not be determined, neither from 'spec -> olm_deployment_type' nor from 'spec -> shared_configuration -> sc_deployment_type'");
        }
        // Consumed by isDeployedOnROKS and isOnBareOCP; any other value, or null, makes both of
        // them false.
        String deploymentPlatform = (sharedConfig != null) && sharedConfig.has("sc_deployment_platform") ? sharedConfig.getString("sc_deployment_platform") : null;   // optional: identifies run on ROKS or BareOCP
        String appEngineName = null;
        if(isStarterPattern) {
            appEngineName = "workspace"; // starter deployments always use "workspace" as app engine name
        }else {
            // For non-starter deployments only the first entry's name is read, defaulting to
            // "workspace" when that entry has no name; with no application_engine_configuration
            // the name stays null.
            JSONArray appEngineConfiguration = spec.has("application_engine_configuration") ? spec.getJSONArray("application_engine_configuration") : null;      // optional
            if(appEngineConfiguration != null) {
                appEngineName = appEngineConfiguration.getJSONObject(0).has("name") ? appEngineConfiguration.getJSONObject(0).getString("name") : "workspace";
            }
        }
        JSONObject bastudioConfiguration = spec.has("bastudio_configuration") ? spec.getJSONObject("bastudio_configuration") : null; 
        String customXML = (bastudioConfiguration != null) && bastudioConfiguration.has("custom_xml") ? bastudioConfiguration.getString("custom_xml") : null; // optional
        // - workflow_authoring_configuration space
        JSONObject wfAuthoring = (sharedConfig != null) && spec.has("workflow_authoring_configuration") ? spec.getJSONObject("workflow_authoring_configuration") : null;    // optional
        JSONArray bawConfigurations = (spec != null) && spec.has("baw_configuration") ? spec.getJSONArray("baw_configuration") : null;   // optional, but must NOT be used (condition is tested next)
        	// some checks first ...
        if(bawConfigurations != null) {
            throw new CP4BADeploymentTypeCapabilityException("Deployment with multiple BAW deployments (baw_configuration) is not supported");
        }
        // -- retrieve version of the CP4BA operator
        String cp4baVersionString = ((operators != null) && (operators.getCP4BAOperator(namespace) != null)) ? operators.getCP4BAOperator(namespace).version : null;
        // -- object store names
        JSONObject contentIntegrationConfig = (wfAuthoring != null) && wfAuthoring.has("content_integration") ? wfAuthoring.getJSONObject("content_integration") : null;     // optional 
        // The three object store names fall back to CONTENT, DESIGN and TARGET only for starter
        // deployments; non-starter resources without the keys keep null.
        String docsName = (contentIntegrationConfig != null) && contentIntegrationConfig.has("object_store_name") ? contentIntegrationConfig.getString("object_store_name") : (isStarterPattern ? "CONTENT" : null);     // optional (content_integration), default CONTENT for starter deployments
        JSONObject caseConfig = (wfAuthoring != null) && wfAuthoring.has("case") ? wfAuthoring.getJSONObject("case") : null;     // optional 
        String dosName = (caseConfig != null) && caseConfig.has("object_store_name_dos") ? caseConfig.getString("object_store_name_dos") : (isStarterPattern ? "DESIGN" : null);     // optional, default DESIGN for starter deployments
        String tosName = (caseConfig != null) && caseConfig.has("object_store_name_tos") ? caseConfig.getString("object_store_name_tos") : (isStarterPattern ? "TARGET" : null);     // optional, default TARGET for starter deployments
        // Labels and annotations are copied into new maps; getString throws if a value in the
        // resource is not a JSON string.
        Map<String, String> labels = new HashMap<String, String>();
        JSONObject labelsObj = metadata.has("labels") ? metadata.getJSONObject("labels") : null;
        if(labelsObj != null) {
            Iterator<String> keyIter = labelsObj.keys();
            while(keyIter.hasNext()) {
                String key = keyIter.next();
                String value = labelsObj.getString(key);
                labels.put(key, value);
            }
        }
        Map<String, String> annotations = new HashMap<String, String>();
        JSONObject annotationsObj = metadata.has("annotations") ? metadata.getJSONObject("annotations") : null;
        if(annotationsObj != null) {
            Iterator<String> keyIter = annotationsObj.keys();
            while(keyIter.hasNext()) {
                String key = keyIter.next();
                String value = annotationsObj.getString(key);
                annotations.put(key, value);
            }
        }
        // Capabilities are judged from the operator version string, not from spec -> appVersion.
        List<CAPABILITY> clusterCapabilities = CAPABILITY.getAvailableCP4BAClusterCapabilities(CP4BAVERSION.parse(cp4baVersionString), isStarterPattern, spec);
        
        // cp4baVersionString lands in the workplaceVersion parameter, which the constructor stores
        // as versionWithFixpack.
        return new CP4BACluster(disableSSLCheck, ocpBaseUrl, ocpBearerToken, operators, configMaps, csGlobalNamespace, clusterCapabilities, json, csVersion, name, namespace, deploymentPlatform, version, cp4baVersionString, isStarterPattern, appEngineName, docsName, dosName, tosName, trustedCertifactes, customXML, labels, annotations); 
    }
    
    /**
     * Stores the given list, map and JSON objects as they are, so later changes through this
     * object reach the same instances. cp4baVersion is parsed from version (appVersion) and
     * csVersion from csVersionStr; secrets and customSecretName start unset.
     */
    public CP4BACluster(boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Operators operators, ConfigMaps configMaps, Namespace csGlobalNamespace, List<CAPABILITY> clusterCapabilities, JSONObject rawJSON, String csVersionStr, String name, String namespace, String deploymentPlatform, String version, String workplaceVersion, boolean isStarterPattern, String appEngineName, String docsName, String dosName, String tosName, List<String> trustedCertifactes, String customXML, Map<String, String> labels, Map<String, String> annotations) {
        this.disableSSLCheck = disableSSLCheck;
        this.ocpBaseUrl = ocpBaseUrl;
        this.ocpBearerToken = ocpBearerToken;
        this.operators = operators;
        this.configMaps = configMaps;
        this.csGlobalNamespace = csGlobalNamespace;
        this.clusterCapabilities = clusterCapabilities;
        this.rawJSON = rawJSON;
        this.name = name;
        this.namespace = namespace;
        this.deploymentPlatform = deploymentPlatform;
        this.version = version;
        this.versionWithFixpack = workplaceVersion;
        this.isStarterPattern = isStarterPattern;
        this.cp4baVersion = CP4BAVERSION.parse(version);
        this.csVersionStr = csVersionStr;
        this.csVersion = CSVERSION.parse(csVersionStr);
        this.appEngineName = appEngineName;
        this.docsName = docsName;
        this.dosName = dosName;
        this.tosName = tosName;
        this.trustedCertifactes = trustedCertifactes;
        this.customXML = customXML;
        this.labels = labels;
        this.annotations = annotations;
    }
    
    public Operators getOperators() { return this.operators; }
    public ConfigMaps getConfigMaps() { return this.configMaps; }
    public Namespace getCSGlobalNamespace() { return this.csGlobalNamespace; }
    
    public boolean isDisableSSLCheck() { return this.disableSSLCheck; }
    public String getOCPBaseUrl() { return this.ocpBaseUrl; }
    public String getOCPBearerToken() { return this.ocpBearerToken; }

    /**
     * Returns a serialized string, so callers cannot change the held JSON through the result.
     */
    public String getRawJSONCopy() { return this.rawJSON.toString(); }
    
    public void addSecrets(Secrets secrets) { this.secrets = secrets; }
    public void addConfigMaps(ConfigMaps configMaps) { this.configMaps = configMaps; }
    
    /**
     * A name already in the member list is ignored, so repeated calls add it once. Otherwise it is
     * appended to the list and to the JSON array; for example, adding "my-ca" to a resource with
     * no trusted_certificate_list creates that array holding just "my-ca".
     */
    public void addTrustedCertificate(String secretName) {
        if(this.trustedCertifactes.contains(secretName)) {
            return;
        }
        this.trustedCertifactes.add(secretName);
        JSONObject spec = this.rawJSON.has("spec") ? this.rawJSON.getJSONObject("spec") : null;     // mandatory
        JSONObject sharedConfig = spec.has("shared_configuration") ? spec.getJSONObject("shared_configuration") : null;    // mandatory
        if(sharedConfig == null) {
            sharedConfig = new JSONObject();
            spec.put("shared_configuration", sharedConfig);
        }
        JSONArray trustedCertificateList = (sharedConfig != null) && sharedConfig.has("trusted_certificate_list") ? sharedConfig.getJSONArray("trusted_certificate_list") : null;   // optional
        // A missing shared_configuration or trusted_certificate_list is created in the CR, so
        // the member list and rawJSON stay in step.
        if(trustedCertificateList == null) {
            trustedCertificateList = new JSONArray();
            sharedConfig.put("trusted_certificate_list", trustedCertificateList);
        }
        trustedCertificateList.put(secretName);
    }

    /**
     * Empties both the member list and the trusted_certificate_list array in rawJSON, keeping the
     * two consistent for a later updateCluster.
     */
    public void clearTrustedCertificates() {
        this.trustedCertifactes.clear();
        JSONObject spec = this.rawJSON.has("spec") ? this.rawJSON.getJSONObject("spec") : null;     // mandatory
        JSONObject sharedConfig = spec != null && spec.has("shared_configuration") ? spec.getJSONObject("shared_configuration") : null;    // mandatory
        JSONArray trustedCertificateList = (sharedConfig != null) && sharedConfig.has("trusted_certificate_list") ? sharedConfig.getJSONArray("trusted_certificate_list") : null;   // optional
        trustedCertificateList.clear();
    }
    
    /**
     * The member is always set, but the JSON only gains custom_secret_name when
     * bastudio_configuration already exists; none is created here.
     */
    public void setCustomSecretName(String customSecretName) {
        this.customSecretName = customSecretName;
        JSONObject spec = this.rawJSON.has("spec") ? this.rawJSON.getJSONObject("spec") : null;     // mandatory
        JSONObject bastudioConfiguration = spec != null && spec.has("bastudio_configuration") ? spec.getJSONObject("bastudio_configuration") : null;    // optional
        if(bastudioConfiguration != null) {
            bastudioConfiguration.put("custom_secret_name", customSecretName);
        }
    }
    
    /**
     * Mirrors setCustomSecretName: the member is cleared, and the JSON key is removed only where
     * bastudio_configuration exists.
     */
    public void removeCustomSecretName() {
        this.customSecretName = null;  // delete from root member
        JSONObject spec = this.rawJSON.has("spec") ? this.rawJSON.getJSONObject("spec") : null;     // mandatory
        JSONObject bastudioConfiguration = spec != null && spec.has("bastudio_configuration") ? spec.getJSONObject("bastudio_configuration") : null;    // optional
        if(bastudioConfiguration != null) {
            bastudioConfiguration.remove("custom_secret_name");
        }
    }

    /**
     * Same pattern as setCustomSecretName, writing custom_xml; the value parse read from the same
     * key is replaced.
     */
    public void setCustomXML(String customXML) {
        this.customXML = customXML;
        JSONObject spec = this.rawJSON.has("spec") ? this.rawJSON.getJSONObject("spec") : null;     // mandatory
        JSONObject bastudioConfiguration = spec != null && spec.has("bastudio_configuration") ? spec.getJSONObject("bastudio_configuration") : null;    // optional
        if(bastudioConfiguration != null) {
            bastudioConfiguration.put("custom_xml", customXML);
        }
    }
    
    /**
     * Clears the member and removes custom_xml from bastudio_configuration when that object is
     * present.
     */
    public void removeCustomXML() {
        this.customXML = null;  // delete from root member
        JSONObject spec = this.rawJSON.has("spec") ? this.rawJSON.getJSONObject("spec") : null;     // mandatory
        JSONObject bastudioConfiguration = spec != null && spec.has("bastudio_configuration") ? spec.getJSONObject("bastudio_configuration") : null;    // optional
        if(bastudioConfiguration != null) {
            bastudioConfiguration.remove("custom_xml");
        }
    }

    /**
     * Answers from the Secrets snapshot attached by addSecrets, not from a fresh cluster query.
     */
    public boolean hasSecret(String secretName) {
        if(this.secrets == null) throw new IllegalArgumentException("Secrets are not available");
        if(this.secrets.getSecret(secretName) != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Passes this cluster to OCPManagerUtil, which gets the connection settings and namespace from
     * it; the local secrets snapshot is not updated here.
     */
    public Secret createSecret(ILog log, String secretName, String key, String value, boolean isBinaryData) {
        return OCPManagerUtil.createSecret(log, this, secretName, key, value, isBinaryData);
    }
    
    /**
     * Three outcomes: a missing map is created and added to the local cache; an existing one with
     * updateExisting is changed and pushed; an existing one without updateExisting returns null
     * and is left alone.
     */
    public ConfigMap createConfigMap(ILog log, String configMapName, String key, String value, boolean updateExisting) { 
        // Lowercased with a fixed locale so, for example, "MyConfig" becomes "myconfig" whatever
        // the default locale is, matching how maps are looked up in the cache.
        configMapName = configMapName.toLowerCase(Locale.ENGLISH);
        ConfigMap existingConfigMap = this.configMaps.getConfigMap(configMapName);
        if(existingConfigMap == null) {
            ConfigMap newConfigMap = OCPManagerUtil.createConfigMap(log, this, configMapName, key, value);
            this.configMaps.addConfigMap(newConfigMap);
            return newConfigMap;
        }
        else if(updateExisting) {
            // The new key is written into the cached map before the push, so the cached copy keeps
            // it even when the push returns null.
            existingConfigMap.setData(key, value);
            ConfigMap updatedConfigMap = OCPManagerUtil.updateConfigMap(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, existingConfigMap);
            if(updatedConfigMap != null) {
                existingConfigMap.update(updatedConfigMap);  // update the existing ConfigMap, if the updated ConfigMap has been successfully pushed
            }
            // May be null when the push did not return a map, which lets callers tell a failed
            // update from a success.
            return updatedConfigMap;
        }
        return null;
    }
    
    /**
     * Hands this whole object, including any edits made to rawJSON through the mutators above, to
     * OCPManagerUtil and returns its result.
     */
    protected CP4BACluster updateCluster(ILog log) {
        return OCPManagerUtil.updateCP4ACluster(log, this);
    }
    
    public List<CAPABILITY> getAvailableCP4BAClusterCapabilities() {
        // Read-only view of the stored list, so callers cannot change the capabilities that
        // hasCapability checks.
        return Collections.unmodifiableList(this.clusterCapabilities);
    }
    
    public boolean hasCapability(CAPABILITY capability) {
    	if(capability == null) throw new IllegalArgumentException("Capability cannot be null");
    	return this.clusterCapabilities.contains(capability);
    }
    
    /**
     * Stops at the first missing capability; an empty argument list returns true, since nothing is
     * missing.
     */
    public boolean hasCapabilities(CAPABILITY... capabilities) {
        if(capabilities == null) throw new IllegalArgumentException("Capability list cannot be null");
        for(CAPABILITY capability : capabilities) {
            if(!this.clusterCapabilities.contains(capability)) {
                return false;   // as soon as 1 Capability can not be found, return false
            }
        }
        return true;
    }
    
    /**
     * Case-insensitive match on sc_deployment_platform, so "roks" counts; a null platform gives
     * false.
     */
    public boolean isDeployedOnROKS() {
        return "ROKS".equalsIgnoreCase(this.deploymentPlatform);
    }

    /**
     * Matches "OCP" in any case; a platform that is neither this nor ROKS makes both checks false.
     */
    public boolean isOnBareOCP() {
        return "OCP".equalsIgnoreCase(this.deploymentPlatform);
    }
    
    @Override
    public String toString() {
        // Prints the parsed appVersion enum followed by the operator version in parentheses, then
        // the platform, starter flag, store names, certificates, labels and annotations.
        return new StringBuilder("ICPACluster: '").append(this.name).append("' (NS '").append(this.namespace).append("')")
                .append(", version '").append(this.cp4baVersion).append("' (").append(this.versionWithFixpack).append(")")
                .append(", deploymentPlatform '").append(this.deploymentPlatform).append("'")
                .append(", isStarterPattern '").append(this.isStarterPattern).append("'")
                .append(", docsName '").append(this.docsName).append("', dosName '").append(this.dosName).append("' tosName '").append(this.tosName).append("'")
                .append(", trusted certificates '").append(this.trustedCertifactes)
                .append(", labels ").append(this.labels)
                .append(", annotations ").append(this.annotations)
                .toString();
    }
}
