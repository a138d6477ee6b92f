package com.ibm.dba.swat.cp4ba.tools.ocp;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.AbstractRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.RoleBinding;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OCPManagerUtil extends Constants {
	
	/**
	 * Global switch checked first by every method that would create, update or delete. When true,
	 * no request is sent and a result with a read-only message is returned instead. The GET in
	 * getRoleBinding ignores it.
	 */
	public static boolean ocpReadOnly = false;
	
	public static final String CLASSNAME = OCPManagerUtil.class.getName();
	
	
	
	
	
	/**
	 * Makes sure the "default" ServiceAccount of the given namespace is a subject of the binding
	 * "system:openshift:scc:<clusterRoleBindingName>". The binding's roleRef points to the
	 * ClusterRole of the same name. An existing binding is replaced by PUT, and a missing one is
	 * created by POST.
	 */
	public static ClusterRoleBinding createOrUpdateClusterRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String clusterRoleBindingName) {
		
		if(ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createOrUpdateClusterRoleBinding", "OCP access is set to read-only, will not create or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not create or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			// Nothing is sent in read-only mode. The result carries the message and no success or
			// change flag.
			return new ClusterRoleBinding(ACTION.CREATE, clusterRoleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not create or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		// Reads the binding first, because whether to PUT or POST, and which subjects to keep,
		// depends on what already exists.
		ClusterRoleBinding clusterRoleBinding = OCPManagerUtil.getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, clusterRoleBindingName);
		
		// if cluster role binding does exist, update it
		if(clusterRoleBinding.success && clusterRoleBinding.alreadyExists) {
			
			// check, if cluster role binding is already assigned to namespace (with SA default), if it is, do nothing
			if(clusterRoleBinding.isAssignedToDefaultAndNamespace(namespace)) {
				// The result object comes from the GET, so its change flags are cleared to report
				// that nothing was modified.
				clusterRoleBinding.created = false;
				clusterRoleBinding.updated = false;
				return clusterRoleBinding;
			}
			
			
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			// creationTimestamp is sent as JSON null, so the body carries no timestamp of its own.
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();
			
			// add all exisiting subjects first
			for(AbstractRoleBinding.Subject exSubject: clusterRoleBinding.subjects) {
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubject.put("namespace", exSubject.namespace);
				jsonSubjects.put(jsonSubject);
			}
			
			// add default sa for this ns
			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			jsonSubject.put("namespace", namespace);
			// The new subject goes last. For example, 2 existing subjects give 3 in the body.
			jsonSubjects.put(jsonSubject);
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "ClusterRoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			
			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			// The path must use the same prefixed name as metadata.name, or the PUT targets a
			// different object.
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName), ocpBearerToken, "Update ClusterRoleBinding '" + clusterRoleBindingName + "'", reqEntity);
			
			return ClusterRoleBinding.parse(ACTION.UPDATE, clusterRoleBindingName, httpResponseWrapper);
			
		} else {	// if cluster role binding does not exist or could not be read, create it
			
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			jsonSubject.put("namespace", namespace);
			
			JSONArray jsonSubjects = new JSONArray();
			jsonSubjects.put(jsonSubject);
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "ClusterRoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePostRequest(log, disableSSLCheck, ocpBaseUrl + "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings", ocpBearerToken, "Create ClusterRoleBinding Name '" + clusterRoleBindingName + "'", reqEntity);

			return ClusterRoleBinding.parse(ACTION.CREATE, clusterRoleBindingName, httpResponseWrapper);
			
		}
		
	}
	
	
	
	
	
	/**
	 * Removes the namespace's "default" ServiceAccount from the binding. If that account is the
	 * only subject, the whole binding is deleted instead of leaving it with no subjects.
	 */
	public static ClusterRoleBinding deleteOrUpdateClusterRoleBindingDefault(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String clusterRoleBindingName) {
		
		if(ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteOrUpdateClusterRoleBindingDefault", "OCP access is set to read-only, will not delete or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not delete or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			return new ClusterRoleBinding(ACTION.DELETE, clusterRoleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not delete or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
		}

		HTTPResponseWrapper httpResponseWrapper;
		ClusterRoleBinding clusterRoleBinding = OCPManagerUtil.getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, clusterRoleBindingName);
		// if request has not worked, return
		if(!clusterRoleBinding.success) {
			// Stops here if the binding could not be read. Nothing is changed when its current
			// subjects are unknown.
			return clusterRoleBinding;
		}
		
		// if cluster role binding does exist, update or delete it
		if(clusterRoleBinding.alreadyExists) {
			
			// if default sa is not assigned to current namespace, do nothing
			if(!clusterRoleBinding.isAssignedToDefaultAndNamespace(namespace)) {
				// Nothing to remove for this namespace, so all change flags are cleared on the GET
				// result before returning it.
				clusterRoleBinding.created = false;
				clusterRoleBinding.updated = false;
				clusterRoleBinding.deleted = false;
				return clusterRoleBinding;
			}
			
			// if default sa is assigned and there is only one subject which is the default SA, delete it
			if(clusterRoleBinding.subjects.size() == 1) {
				// is default, delete it
				httpResponseWrapper = executeDeleteRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName), ocpBearerToken, "Delete ClusterRoleBinding Name '" + clusterRoleBindingName + "'", null);
				
				return ClusterRoleBinding.parse(ACTION.DELETE, clusterRoleBindingName, httpResponseWrapper);
			}
			
			// remove all default sa for current namespace and update it
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();
			
			// add all other sas
			for(AbstractRoleBinding.Subject exSubject: clusterRoleBinding.subjects) {
				// Drops every "default" subject of this namespace, matching by name and namespace
				// only. For example, subjects ns1/default, ns2/default and ns1/other with
				// namespace ns1 leave ns2/default and ns1/other.
				if(exSubject.namespace.equals(namespace)
						&& exSubject.name.equals("default")) {
					continue;
				}
				
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubject.put("namespace", exSubject.namespace);
				jsonSubjects.put(jsonSubject);
			}
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "ClusterRoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);
			
			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName), ocpBearerToken, "Update ClusterRoleBinding Name '" + clusterRoleBindingName + "'", reqEntity);
			
			return ClusterRoleBinding.parse(ACTION.UPDATE, clusterRoleBindingName, httpResponseWrapper);
			
		}
		
		// if cluster role binding does not exist, return
		return clusterRoleBinding;
		
	}
	
	
	
	
	
	/**
	 * Read-only lookup, so it does not check ocpReadOnly. Existence and success are taken from the
	 * parsed response.
	 */
	public static RoleBinding getRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String roleBindingName) {

		String url = ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName);
		HTTPResponseWrapper httpResponseWrapper = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get RoleBinding Name '" + roleBindingName + "'");
		RoleBinding roleBinding = RoleBinding.parse(ACTION.GET, roleBindingName, httpResponseWrapper);
		
		return roleBinding;
		
	}
	
	
	
	
	
	/**
	 * Namespaced counterpart of createOrUpdateClusterRoleBinding. It binds the "default"
	 * ServiceAccount to the ClusterRole "system:openshift:scc:<roleBindingName>" inside the given
	 * namespace.
	 */
	public static RoleBinding createOrUpdateRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String roleBindingName) {

		if(ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createOrUpdateRoleBinding", "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			return new RoleBinding(ACTION.CREATE, roleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		RoleBinding roleBinding = OCPManagerUtil.getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, roleBindingName);
		
		// if role binding does exist, update it
		if(roleBinding.success && roleBinding.alreadyExists) {
			// check, if role binding is already assigned to SA (default), if it is, do nothing
			if(roleBinding.isAssignedToDefault()) {
				roleBinding.created = false;
				roleBinding.updated = false;
				return roleBinding;
			}
			
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", "system:openshift:scc:" + roleBindingName);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();

			// add all exisiting subjects first
			for(AbstractRoleBinding.Subject exSubject: roleBinding.subjects) {
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubjects.put(jsonSubject);
			}
			
			// add default sa
			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			jsonSubjects.put(jsonSubject);
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + roleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "RoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			// PUT replaces the whole object, so the subject list built above becomes the complete
			// list.
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName), ocpBearerToken, "Update RoleBinding Name '" + roleBindingName + "'", reqEntity);
			
			return RoleBinding.parse(ACTION.UPDATE, roleBindingName, httpResponseWrapper);
			
		} else {	// if role binding does not exist or could not be read, create it
			
			JSONObject jsonMetadata = new JSONObject();
			// On create, the plain name and the namespace are used in metadata, without the scc
			// prefix.
			jsonMetadata.put("name", roleBindingName);
			jsonMetadata.put("namespace", namespace);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			
			JSONArray jsonSubjects = new JSONArray();
			jsonSubjects.put(jsonSubject);
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + roleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "RoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePostRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings", namespace), ocpBearerToken, "Create RoleBinding Name '" + roleBindingName + "'", reqEntity);

			return RoleBinding.parse(ACTION.CREATE, roleBindingName, httpResponseWrapper);
			
		}
	
	}
	
	
	
	
	
	/**
	 * Posts a caller-supplied RoleBinding body as is. It refuses when a binding with the same name
	 * already exists instead of overwriting it.
	 */
	public static RoleBinding createRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, JSONObject json) {

		if(ocpReadOnly) {
			// Falls back to an empty name when metadata or metadata.name is missing. That name is
			// only used in messages here.
			String roleBindingName = json.has("metadata") && json.getJSONObject("metadata").has("name") ? json.getJSONObject("metadata").getString("name") : ""; 
			log.log(LogLevel.WARNING, CLASSNAME, "createRoleBinding", "OCP access is set to read-only, will not create RoleBinding '" + roleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not create RoleBinding '" + roleBindingName + "'");
			return new RoleBinding(ACTION.CREATE, roleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not create RoleBinding '" + roleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		// The name from the body is used for the existence check and the messages. If it is
		// missing, the lookup uses an empty name.
		String roleBindingName = json.has("metadata") && json.getJSONObject("metadata").has("name") ? json.getJSONObject("metadata").getString("name") : ""; 
		RoleBinding roleBinding = OCPManagerUtil.getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, roleBindingName);
		// if role binding already exists, report failure
		if(roleBinding.success && roleBinding.alreadyExists) {
			// An existing binding counts as failure, so callers can tell it was not created even
			// though the GET worked.
			roleBinding.success = false;
			roleBinding.created = false;
			roleBinding.updated = false;
			return roleBinding;
		}
		
		// The caller's JSON is sent unchanged. Its metadata.namespace is not checked against the
		// namespace in the path.
		HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
		httpResponseWrapper = executePostRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings", namespace), ocpBearerToken, "Create RoleBinding Name '" + roleBindingName + "'", reqEntity);

		return RoleBinding.parse(ACTION.CREATE, roleBindingName, httpResponseWrapper);
		
	}
	
	
	
	
	
	/**
	 * Namespaced counterpart of deleteOrUpdateClusterRoleBindingDefault: it deletes the binding
	 * when "default" is the only subject, otherwise removes "default" via PUT.
	 */
	public static RoleBinding deleteOrUpdateRoleBindingDefault(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String roleBindingName) {

		if(ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteOrUpdateRoleBindingDefault", "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			return new RoleBinding(ACTION.DELETE, roleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		RoleBinding roleBinding = OCPManagerUtil.getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, roleBindingName);
		// if request has not worked, return
		if(!roleBinding.success) {
			// Stops if the read failed, so nothing is changed blindly.
			return roleBinding;
		}
		
		// if role binding does exist, update or delete it
		if(roleBinding.alreadyExists) {
			
			// if default sa is not assigned, do nothing
			if(!roleBinding.isAssignedToDefault()) {
				roleBinding.created = false;
				roleBinding.updated = false;
				roleBinding.deleted = false;
				return roleBinding;
			}
			
			// if default sa is assigned and there is only one subject which is the default SA, delete it
			if(roleBinding.subjects.size() == 1) {
				// is default, delete it
				httpResponseWrapper = executeDeleteRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName), ocpBearerToken, "Delete RoleBinding Name '" + roleBindingName + "'", null);
				
				return RoleBinding.parse(ACTION.DELETE, roleBindingName, httpResponseWrapper);
			}
			
			// remove all default sa for current namespace and update it
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", roleBindingName);
			jsonMetadata.put("namespace", namespace);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();
			
			// add all other sas
			for(AbstractRoleBinding.Subject exSubject: roleBinding.subjects) {
				// Keeps every subject except "default" in this namespace. Other namespaces'
				// default accounts stay.
				if(exSubject.namespace.equals(namespace)
						&& exSubject.name.equals("default")) {
					continue;
				}
				
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubject.put("namespace", exSubject.namespace);
				jsonSubjects.put(jsonSubject);
			}
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + roleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "RoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);
			
			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName), ocpBearerToken, "Update RoleBinding Name '" + roleBindingName + "'", reqEntity);
			
			return RoleBinding.parse(ACTION.UPDATE, roleBindingName, httpResponseWrapper);
			
		}
		
		// if role binding does not exist, return
		return roleBinding;
		
	}

}
