/*
 * Reads an operator object's metadata and status into a flat record with its name, versions,
 * deployment and namespace. parse copies string annotations and takes operatorVersion as an
 * initial version. It then walks status.components.refs: a Deployment ref supplies baseName and
 * namespace. A ClusterServiceVersion ref derives the version from its name, overriding the
 * annotation value.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Operator {
	/**
	 * Each group is digits followed by any one character, so backtracking can leave the last digit
	 * as that character. Example: ibm-cp4a-operator.v24.0.1 gives groups 24, 0 and 1.
	 */
	private final static String CLUSTERSERVICEVERSION_PATTERN = "\\.v(\\d*.)\\.(\\d*.)\\.(\\d*.)";
	private final static Pattern CLUSTERSERVICEVERSION = Pattern.compile(CLUSTERSERVICEVERSION_PATTERN, Pattern.MULTILINE);
	private final static String GENERAL_VERSION_PATTERN = "\\.v(\\d*.\\d*.\\d*.)";

	public String name;
	public String nativeVersion;
	public String version;
	public String baseName;
	public String namespace;
	public Map<String,String> annotations = new HashMap<String,String>();

	public static Operator parse(JSONObject json) {
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		if (metadata == null){
			return null;
		}
		Map<String,String> annotations = new HashMap<String,String>();
		String nativeVersion = null;
		String version = null;
		String baseName = null;
		String namespace = null;
		String name = metadata.has("name") ? metadata.getString("name") : null;
		if (metadata.has("annotations")){
			JSONObject annotationsJSON = metadata.getJSONObject("annotations");
			Iterator<String> keys = annotationsJSON.keys();
			while (keys.hasNext()){
				String key = keys.next();
				Object value = annotationsJSON.get(key);
				// Non-string annotation values are dropped.
				if (value instanceof String){
					annotations.put(key, (String) value);
				}
			}
			if (annotationsJSON.has("operatorVersion")){
				version = annotationsJSON.getString("operatorVersion");
			}
		}
		if (json.has("status")){
			JSONObject status = json.getJSONObject("status");
			JSONObject components = status != null && status.has("components") ? status.getJSONObject("components") : null;
			JSONArray refs = components != null && components.has("refs") ? components.getJSONArray("refs") : null;
			int len = refs != null ? refs.length() : 0;
			for (int i=0; i<len; i++){
				JSONObject ref = refs.getJSONObject(i);
				if (ref.has("kind")){
					String kind = ref.getString("kind");
					if ("Deployment".equals(kind)){
						// With several Deployment refs, the last one wins.
						baseName = ref.has("name") ? ref.getString("name") : null;
						namespace = ref.has("namespace") ? ref.getString("namespace") : null;
					} else
					if ("ClusterServiceVersion".equals(kind)){
						String clusterServiceVersionName = ref.has("name") ? ref.getString("name") : null;
						String clusterServiceVersionNamespace = ref.has("namespace") ? ref.getString("namespace") : null;
						// A ClusterServiceVersion ref is only considered when it has both a name
						// and a namespace.
						if (clusterServiceVersionName != null && clusterServiceVersionNamespace != null){
							if (clusterServiceVersionName.startsWith("ibm-cp4a-operator")
							||  clusterServiceVersionName.startsWith("ibm-cp4a-wfps-operator")
							||  clusterServiceVersionName.startsWith("ibm-content-operator")
							||  clusterServiceVersionName.startsWith("ibm-pfs-operator")
							){
								Matcher matcher = CLUSTERSERVICEVERSION.matcher(clusterServiceVersionName);
								// groupCount reports the pattern's three groups, so every match is
								// used and the last match in the name sets the result.
								while (matcher.find() && matcher.groupCount() == 3){
									String main = matcher.group(1);
									String modifier = matcher.group(2);
									String ifix = matcher.group(3);
									// Groups 24, 0, 1 give version 24.0.0-IF001 and nativeVersion
									// 24.0.1; a two-digit fix such as 10 gives 24.0.0-IF010
									// without padding.
									version = main+".0."+modifier+"-IF0";
									if (ifix.length() == 1){
										version += 0;
									}
									version += ifix;
									nativeVersion = main+"."+modifier+"."+ifix;
								}
							} else {
								// Other names take the whole dotted version after .v as both
								// values; for example a name ending .v1.2.3 gives 1.2.3.
								Pattern versionPattern = Pattern.compile(GENERAL_VERSION_PATTERN, Pattern.MULTILINE);
								Matcher versionMatcher = versionPattern.matcher(clusterServiceVersionName);
								if (versionMatcher.find()){
									version = nativeVersion = versionMatcher.group(1);
								}
							}
						}
					}
				}
			}
		}
		return new Operator(name, nativeVersion, version, baseName, namespace, annotations);
	}
	public Operator(String name, String nativeVersion, String version, String baseName, String namespace, Map<String,String> annotations){
		this.name = name;
		this.nativeVersion = nativeVersion;
		this.version = version;
		this.baseName = baseName;
		this.namespace = namespace;
		this.annotations = annotations;
	}
	@Override
	public String toString(){
		return "Operator: '"+name+"', version '"+version+"', namespace '"+namespace+"'";
	}
}
