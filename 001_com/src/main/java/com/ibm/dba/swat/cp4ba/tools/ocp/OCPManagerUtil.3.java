package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Routes;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONObject;

public class OCPManagerUtil extends Constants {

	/**
	 * Checked by each create, update, delete and patch method before any request; when true,
	 * nothing is written to the cluster and the method returns early with a warning logged.
	 */
	public static boolean ocpReadOnly = false;

	public static final String CLASSNAME = OCPManagerUtil.class.getName();

	// local testing: when readFromLocal is set, JSON documents are read from disk instead of the cluster
	private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;
	/**
	 * Every get method checks this flag; when true, no HTTP request is made for those reads.
	 */
	private static boolean readFromLocal = false;

	// Secret Handling
	public static Secret deleteSecret( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			Secret secret ) {

		// In read-only mode the passed Secret itself is returned with success set to false and the
		// message filled in, so callers must check success rather than compare references.
		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "deleteSecret",
					"OCP access is set to read-only, will not delete Secret '" + secret.getName() + "'" );
			SysOut.println( "OCP access is set to read-only, will not delete Secret '" + secret.getName() + "'" );

			secret.success = false;
			secret.errorMessage = "OCP access is set to read-only, will not delete Secret '" + secret.getName() + "'";

			return secret;
		}

		HTTPResponseWrapper response = executeDeleteRequest( log, disableSSLCheck,
				ocpBaseUrl + String.format( "/api/v1/namespaces/%s/secrets/%s", secret.getNamespace(), secret.getName() ),
				ocpBearerToken, "Delete Secret", null );

		if ( response.getResponseCode() == 200 ) {

			if ( response.isJSON() ) {
				JSONObject secretJSON = response.getAsJSONObject();

				return Secret.parse( ACTION.DELETE, secret, secretJSON, secret.getNamespace() );
			}
			else {
				// A 200 response that is not JSON still yields a Secret rather than an exception,
				// with the mime type and body in the error message; the same holds for any non-200
				// code below.
				return new Secret( ACTION.DELETE, secret.getName(), secret.getNamespace(), false, true, false, false,
						false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );
			}
		}
		else {
			return new Secret( ACTION.DELETE, secret.getName(), secret.getNamespace(), false, true, false, false, false,
					false, "Response code is not 200 - " + response );
		}
	}

	// ConfigMap Handling
	public static ConfigMaps getConfigMaps( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String defaultNamespace ) {
		JSONObject configMapsJSON = null;

		try {
			if ( readFromLocal == false ) {

				// With a null namespace, ConfigMaps across all namespaces are listed; otherwise
				// only those in the given namespace.
				String url = ( defaultNamespace != null
						? String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps", defaultNamespace )
						: ocpBaseUrl + "/api/v1/configmaps" );

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck, url, ocpBearerToken,
						"Get ConfigMaps" );

				// Errors here are returned inside ConfigMaps instead of thrown, and the catch
				// below turns any exception, including a local file read failure, into the same
				// kind of result with the stack trace.
				if ( response.getResponseCode() != 200 )
					return new ConfigMaps( cp4baversion, defaultNamespace,
							"Response code is not 200 - " + response.toString() );

				if ( ! response.isJSON() )
					return new ConfigMaps( cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				configMapsJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "configmaps_2102.json"
						: "configmaps_2103.json" );
				configMapsJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( Exception e ) {
			return new ConfigMaps( cp4baversion, defaultNamespace,
					"Error retrieving ConfigMaps - Exception: " + e + "\n" + Util.getStacktrace( e ) );
		}

		// enumerate ConfigMap parts
		ConfigMaps configMaps = ConfigMaps.parse( cp4baversion, configMapsJSON, defaultNamespace );

		return configMaps;
	}

	// ConfigMap Handling
	public static ConfigMap getConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String namespace, String name ) {
		JSONObject configMapsJSON = null;

		try {
			if ( readFromLocal == false ) {

				String url = String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps/%s", namespace, name );

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck, url, ocpBearerToken,
						"Get ConfigMap" );

				if ( response.getResponseCode() != 200 ) {
					if ( response.getResponseCode() == 404 ) {
						return null;
					}
					else
						throw new RuntimeException( "Response code is not 200 - " + response.toString() );
				}

				if ( ! response.isJSON() )
					throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				configMapsJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "configmap_2102.json" : "configmap_2103.json" );
				configMapsJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}

		// When readFromLocal is set and the file read fails, the IOException is only printed and
		// configMapsJSON stays null, so parse receives null. A 404 from the cluster returns null
		// to the caller instead of a parsed ConfigMap.
		ConfigMap configMap = ConfigMap.parse( ACTION.GET, configMapsJSON, namespace );

		return configMap;
	}

	public static ConfigMap createConfigMap( ILog log, CP4BACluster icp4baCluster, String configMapName, String key,
			String value ) {

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "createConfigMap",
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );
			SysOut.println(
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );

			return null;
		}

		// The read-only check runs here as well as in the overload it delegates to, so a read-only
		// call returns null without touching the cluster fields.
		return OCPManagerUtil.createConfigMap( log, icp4baCluster.isDisableSSLCheck(),
				icp4baCluster.getOCPBaseUrl(),
				icp4baCluster.getOCPBearerToken(), icp4baCluster.cp4baVersion, icp4baCluster.namespace, configMapName,
				key, value );
	}

	public static ConfigMap createConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String configMapName, String key,
			String value ) {

		// check if cluster is in read-only mode

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "createConfigMap",
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );
			SysOut.println( "OCP access is set to read-only, will not create ConfigMap" );

			return null;
		}

		JSONObject configMapJSON = null;

		// escape the value for use inside a JSON string literal
		value = JSONObject.quote( value );
		// JSONObject.quote wraps its result in double quotes; stripping the first and last
		// character keeps only the escaped content, so a value of a"b becomes a\"b and can be
		// placed inside the quoted "%s" of the body template.
		value = value.substring( 1, value.length() - 1 );

		configMapName = configMapName.toLowerCase( Locale.ENGLISH );

		// Only the value is escaped; the name, namespace and key are inserted as they are, so they
		// must not contain quotes or backslashes or the body will not be valid JSON.
		String body = String.format( "{\"apiVersion\":\"v1\",\"kind\":\"ConfigMap\",\"metadata\":{\"name\":\"%s\",\"namespace\":\"%s\"},\"data\":{\"%s\":\"%s\"}}",
				configMapName, namespace, key, value );

		HttpEntity httpEntity = new StringEntity( body, ContentType.APPLICATION_JSON );

		// prepare REST call via Apache HTTPClient

		String url = String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps", namespace );

		HTTPResponseWrapper response = executePostRequest( log, disableSSLCheck, url, ocpBearerToken,
				"Create ConfigMap", httpEntity );

		// Creation is treated as successful only on 201; any other code, including 200, throws,
		// even though the message says "not 200".
		if ( response.getResponseCode() == 201 ) {
			// creation successful -- 201

			if ( response.isJSON() )
				configMapJSON = response.getAsJSONObject();
			else
				throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

			ConfigMap configMap = ConfigMap.parse( ACTION.CREATE, configMapJSON, namespace );

			return configMap;
		}
		else {
			throw new RuntimeException( "Response code is not 200 - " + response.toString() );
		}
	}

	/**
	 * This overload, unlike the key/value one, never throws on a failed call: read-only mode, a
	 * non-201 code and a non-JSON reply all return a ConfigMap holding the error message. The name
	 * for these results is taken from metadata.name in the body, or is empty when absent.
	 */
	public static ConfigMap createConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body ) {

		// check if cluster is in read-only mode

		if ( ocpReadOnly ) {
			String configMapName = ( body.has( "metadata" ) && body.getJSONObject( "metadata" ).has( "name" ) ? body.getJSONObject( "metadata" ).getString( "name" ) : "" );

			log.log( LogLevel.WARNING, CLASSNAME, "createConfigMap",
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );
			SysOut.println( "OCP access is set to read-only, will not create ConfigMap" );

			return new ConfigMap( ACTION.CREATE, configMapName, namespace, false, false, false, false, false, false,
					"OCP access is set to read-only, will not create ConfigMap" );
		}

		HttpEntity httpEntity = new StringEntity( body.toString(), ContentType.APPLICATION_JSON );

		// prepare REST call via Apache HTTPClient

		String url = String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps", namespace );

		JSONObject configMapJSON = null;

		HTTPResponseWrapper response = executePostRequest( log, disableSSLCheck, url, ocpBearerToken,
				"Create ConfigMap", httpEntity );

		if ( response.getResponseCode() == 201 ) {
			// creation successful -- 201

			if ( response.isJSON() ) {
				configMapJSON = response.getAsJSONObject();

				ConfigMap configMap = ConfigMap.parse( ACTION.CREATE, configMapJSON, namespace );

				return configMap;
			}
			else {
				String configmapName = ( body.has( "metadata" ) && body.getJSONObject( "metadata" ).has( "name" ) ? body.getJSONObject( "metadata" ).getString( "name" ) : "" );

				return new ConfigMap( ACTION.CREATE, configmapName, namespace, false, false, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );
			}
		}
		else {

			String configMapName = ( body.has( "metadata" ) && body.getJSONObject( "metadata" ).has( "name" ) ? body.getJSONObject( "metadata" ).getString( "name" ) : "" );

			return new ConfigMap( ACTION.CREATE, configMapName, namespace, false, false, false, false, false, false, "Response code is not 200 - " + response.toString() );
		}
	}

	public static ConfigMap updateConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, ConfigMap configMap ) {

		// An unchanged ConfigMap is returned before the read-only check, so no warning is logged
		// for it even in read-only mode.
		if ( ! configMap.isUpdated() ) {
			// no updates to apply, configMap unchanged
			return configMap;
		}

		// check if cluster is in read-only mode

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "updateConfigMap",
					"OCP access is set to read-only, will not update ConfigMap '" + configMap.getName() + "'" );
			SysOut.println( "OCP access is set to read-only, will not update ConfigMap '" + configMap.getName() + "'" );

			return configMap;
		}

		JSONObject configMapJSON = null;

		// The whole object from getPutData replaces the stored ConfigMap through PUT, so it must
		// carry everything the server should keep, not just the changed keys.
		HttpEntity httpEntity = new StringEntity( configMap.getPutData(), ContentType.APPLICATION_JSON );

		{

			// prepare REST call via Apache HTTPClient

			String url = ocpBaseUrl
					+ String.format( "/api/v1/namespaces/%s/configmaps/%s", configMap.getNamespace(), configMap.getName() );

			HTTPResponseWrapper response = executePutRequest( log, disableSSLCheck, url, ocpBearerToken,
					"Update ConfigMap", httpEntity );

			if ( response.getResponseCode() == 200 ) {
				// update successful -- 200

				if ( response.isJSON() )
					configMapJSON = response.getAsJSONObject();
				else
					throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				return ConfigMap.parse( ACTION.UPDATE, configMapJSON, configMap.getNamespace() );
			}
			else {
				throw new RuntimeException( "Response code is not 200 - " + response.toString() );
			}
		}
	}

	public static ConfigMap deleteConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, ConfigMap configMap ) {

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "deleteConfigMap",
					"OCP access is set to read-only, will not delete ConfigMap '" + configMap.getName() + "'" );
			SysOut.println( "OCP access is set to read-only, will not delete ConfigMap '" + configMap.getName() + "'" );

			return configMap;
		}

		JSONObject configMapJSON = null;

		// delete the ConfigMap from the server

		// prepare REST call via Apache HTTPClient

		HttpEntity httpEntity = null;

		String url = ocpBaseUrl
				+ String.format( "/api/v1/namespaces/%s/configmaps/%s", configMap.getNamespace(), configMap.getName() );

		HTTPResponseWrapper response = executeDeleteRequest( log, disableSSLCheck, url, ocpBearerToken,
				"Delete ConfigMap", httpEntity );

		if ( response.getResponseCode() == 200 ) {
			// deletion successful -- 200

			if ( response.isJSON() )
				configMapJSON = response.getAsJSONObject();
			else
				throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

			return ConfigMap.parse( ACTION.DELETE, configMapJSON, configMap.getNamespace() );
		}
		else {
			throw new RuntimeException( "Response code is not 200 - " + response.toString() );
		}

	}

	// Routes handling

	public static Routes getRoutes( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String defaultNamespace, String clusterName ) {

		JSONObject routesJSON = null;

		try {
			if ( readFromLocal == false ) {

				// All routes across namespaces are requested; defaultNamespace and clusterName are
				// applied only during parsing.
				String url = ocpBaseUrl + "/apis/route.openshift.io/v1/routes";

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck, url, ocpBearerToken,
						"Get Routes" );

				if ( response.getResponseCode() != 200 )
					return new Routes( cp4baversion, defaultNamespace,
							"Response code is not 200 - " + response.toString() );

				if ( ! response.isJSON() )
					return new Routes( cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				routesJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "routes_2102.json" : "routes_2103.json" );
				routesJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( Exception e ) {
			return new Routes( cp4baversion, defaultNamespace,
					"Error retrieving Routes - Exception: " + e + "\n" + Util.getStacktrace( e ) );
		}

		Routes routes = Routes.parse( cp4baversion, routesJSON, defaultNamespace, clusterName );

		return routes;
	}

	public static Route getRoute( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String defaultNamespace, String routeName ) {

		JSONObject routeJSON = null;

		try {
			if ( readFromLocal == false ) {

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck,
						String.format( ocpBaseUrl + "/apis/route.openshift.io/v1/namespaces/%s/routes/%s", defaultNamespace, routeName ),
						ocpBearerToken, "Get Route" );

				if ( response.getResponseCode() != 200 ) {
					if ( response.getResponseCode() == 404 ) {
						return new Route( ACTION.GET,  routeName, defaultNamespace, false, 
								false, true, false, false, false, "" );
					}
					else {
						return new Route( ACTION.GET,  routeName, defaultNamespace, false, 
								false, false, false, false, false, "Response code is not 200 - " + response.toString() );
					}
				}

				if ( ! response.isJSON() )
					throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				routeJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "route_2102.json" : "route_2103.json" );
				
				routeJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}

		// As in getConfigMap, an IOException from the local file leaves routeJSON null before
		// parsing. A 404 returns a Route with the third flag set and an empty message, while other
		// error codes return a Route carrying the message; a non-JSON 200 throws instead.
		Route route = Route.parse( ACTION.GET, null, routeJSON, defaultNamespace );

		return route;
	}

	public static Route patchRoute( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, Route route, String patchBody ) {

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "patchRoute",
					"OCP access is set to read-only, will not patch route '" + route.name + "'" );
			SysOut.println( "OCP access is set to read-only, will not patch route '" + route.name + "'" );

			return route;
		}

		JSONObject routeJSON = null;

		// The body is sent as a JSON Patch document (application/json-patch+json), so patchBody
		// must be a JSON array of patch operations, not a partial Route object.
		HTTPResponseWrapper response = executePatchRequest( log, disableSSLCheck,
				ocpBaseUrl + String.format( "/apis/route.openshift.io/v1/namespaces/%s/routes/%s", route.namespace, route.name ), ocpBearerToken,
				"Patch Route", new StringEntity( patchBody,
						ContentType.create( "application/json-patch+json", StandardCharsets.UTF_8 ) ) );

		if ( response.getResponseCode() == 200 ) {

			if ( response.isJSON() ) {
				routeJSON = response.getAsJSONObject();

				// The result of parse is not assigned; the passed-in route object itself is
				// returned, so this relies on parse updating route from the response.
				Route.parse( ACTION.UPDATE, route, routeJSON );

				return route;
			}
			else {
				throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );
			}
		}
		else {
			throw new RuntimeException( "Response code is not 200 - " + response.toString() );
		}
	}

}
