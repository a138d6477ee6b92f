package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRole;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployment;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployments;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaim;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaims;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Routes;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secrets;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Service;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Services;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClass;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClasses;
import java.util.Arrays;
import java.util.List;

/**
 * Extends Constants, so the helpers called here without qualification (getRoutes,
 * deleteDeployment, initMail and the rest) come from that base class and are not defined in this
 * file.
 */
public class OCPManagerUtil extends Constants {

	private static void removeMail(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION version, String targetNamespace, boolean removeServer, boolean removeClient, boolean removeProject) {

		// Each list is fetched once, before anything is deleted. Every later hasX/getX check runs
		// against this snapshot, so it does not see changes made by the deletes that follow.
		Routes routes = getRoutes(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, null);
		// These lookups always pass CP4BA22_0_1 and ignore the version argument, which only
		// reaches getRoutes.
		Deployments deployments = getDeployments(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		Services services = getServices(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		Secrets secrets = getSecrets(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		PersistentVolumeClaims pvcs = getPersistentVolumeClaims(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		ConfigMaps configMaps = getConfigMaps(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		// The three flags are checked independently, so any combination runs. With all three false
		// the method only does the lookups above.
		if (removeClient) {
			// remove client

			//route
			if (routes.hasRoute("roundcubenginx")) {
				Route route = deleteRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, routes.getRouteByName("roundcubenginx"));
				System.out.println(route);
			} else {
				System.out.println("Route 'roundcubenginx' does not exist");
			}

			//Deployment roundcubenginx
			if (deployments.hasDeployment("roundcubenginx")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("roundcubenginx"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'roundcubenginx' does not exist");
			}

			//Deployment roundcubemail
			if (deployments.hasDeployment("roundcubemail")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("roundcubemail"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'roundcubemail' does not exist");
			}

			//Deployment roundcubedb
			if (deployments.hasDeployment("roundcubedb")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("roundcubedb"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'roundcubedb' does not exist");
			}

			//Secret roundcubemail-shared-secret
			if (secrets.hasSecret("roundcubemail-shared-secret")) {
				Secret secret = deleteSecret(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, secrets.getSecret("roundcubemail-shared-secret"));
				System.out.println(secret);
			} else {
				System.out.println("Secret 'roundcubemail-shared-secret' does not exist");
			}

			//PVC roundcubedb-volumeclaim
			if (pvcs.hasPersistentVolumeClaim("roundcubedb-volumeclaim")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("roundcubedb-volumeclaim"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'roundcubedb-volumeclaim' does not exist");
			}

			//PVC roundcubemail-temp-pvc
			if (pvcs.hasPersistentVolumeClaim("roundcubemail-temp-pvc")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("roundcubemail-temp-pvc"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'roundcubemail-temp-pvc' does not exist");
			}

			//PVC roundcubemail-www-pvc
			if (pvcs.hasPersistentVolumeClaim("roundcubemail-www-pvc")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("roundcubemail-www-pvc"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'roundcubemail-www-pvc' does not exist");
			}
		}

		if (removeServer) {
			//Deployment mailserver
			if (deployments.hasDeployment("mailserver")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("mailserver"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'mailserver' does not exist");
			}

			//Service mailserver
			if (services.hasService("mailserver")) {
				Service service = deleteService(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, services.getService("mailserver"));
				System.out.println(service);
			} else {
				System.out.println("Service 'mailserver' does not exist");
			}

			//PVC mail-storage
			if (pvcs.hasPersistentVolumeClaim("mail-storage")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("mail-storage"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'mail-storage' does not exist");
			}

			//ConfigMap mailserver.env.config
			if (configMaps.hasConfigMap("mailserver.env.config")) {
				ConfigMap configMap = deleteConfigMap(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, configMaps.getConfigMap("mailserver.env.config"));
				System.out.println(configMap);
			} else {
				System.out.println("ConfigMap 'mailserver.env.config' does not exist");
			}

			//ConfigMap mailserver.config
			if (configMaps.hasConfigMap("mailserver.config")) {
				ConfigMap configMap = deleteConfigMap(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, configMaps.getConfigMap("mailserver.config"));
				System.out.println(configMap);
			} else {
				System.out.println("ConfigMap 'mailserver.config' does not exist");
			}

		}

		// This branch does not check removeClient or removeServer, so the project can be deleted
		// while the resources above it were left in place.
		if (removeProject) {
			//ClusterRole privileged and anyuid just for debugging
			ClusterRole privClusterRole = getClusterRole(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "privileged");
			System.out.println(privClusterRole);
			ClusterRole anyUIDClusterRole = getClusterRole(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "anyuid");
			System.out.println(anyUIDClusterRole);

			//ClusterRoleBinding privileged
			ClusterRoleBinding privClusterRoleBinding = getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "privileged");
			// The binding is changed only when it is assigned to both the default account and the
			// target namespace. Otherwise the message says the binding does not exist, even when
			// it exists with other subjects.
			if (privClusterRoleBinding.isAssignedToDefaultAndNamespace(targetNamespace)) {
				// The name says this either deletes the binding or updates it; which one depends
				// on code not in this file.
				ClusterRoleBinding deletedRoleBinding = deleteOrUpdateClusterRoleBindingDefault(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken,
						"privileged", targetNamespace);
				System.out.println(deletedRoleBinding);
			} else {
				System.out.println("ClusterRoleBinding for 'privileged' does not exist");
			}

			//ClusterRoleBinding anyuid
			ClusterRoleBinding anyClusterRoleBinding = getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "anyuid");
			if (anyClusterRoleBinding.isAssignedToDefaultAndNamespace(targetNamespace)) {
				ClusterRoleBinding deletedRoleBinding = deleteOrUpdateClusterRoleBindingDefault(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken,
						"anyuid", targetNamespace);
				System.out.println(deletedRoleBinding);
			} else {
				System.out.println("ClusterRoleBinding for 'anyuid' does not exist");
			}

			//Project of the target namespace
			Project project = getProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
			// A project counts as present only if the lookup succeeded and reported alreadyExists.
			// A failed lookup takes the "does not exist" branch.
			if (project.isSuccess() && project.alreadyExists) {
				// The result of the delete is stored but never printed, unlike every other delete
				// in this method.
				project = deleteProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
			} else {
				System.out.println(new StringBuilder().append("Project for '").append(targetNamespace).append("' does not exist").toString());
			}
		}
	}

	/**
	 * Manual driver. The hard-coded flags below decide which steps run, and with the current
	 * values only the deploy branch runs.
	 */
	public static void main(String[] args) {
		//Set OpenShift base Cluster Url
		String ocpBaseUrl = "https://ocp-cluster.example:31375";
		String ocpBearerToken = "<OCP_BEARER_TOKEN>";
		String cp4baNS = "t7985-dev";
		final String cp4baAdminUser = "cp4badmin";
		// The admin user, password and cp4baNS are declared but not used below.
		final String cp4BAAdminPwd = "";

		//Set log level
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINE");

		//Disable ssl cert check just for testing
		boolean disableSSLCheck = true;

		boolean removeMail = false;
		boolean deployMail = true;
		// This settings object is built but never passed to anything in this method. Its route and
		// namespace lists are null; only the capabilities are filled in.
		IValidationSettings validationSettings = new IValidationSettings() {
			@Override
			public List<Namespace.NAMESPACE> getRequiredNamespaces() {
				return null;
			}

			@Override
			public List<Route.ROUTE> getRequiredRoutes() {
				return null;
			}

			@Override
			public List<CAPABILITY> getCapabilities() {
				// Capabilities are given as a semicolon-separated list, here "CPE;NAVIGATOR".
				return CAPABILITY.parseList(null, "CPE;NAVIGATOR");
			}
		};

		if (removeMail) {
			// The namespace for removal ("mail") differs from the one used for deployment
			// ("mail1"), so the two branches work on separate projects.
			String targetNamespace = "mail";
			boolean removeServer = false;
			boolean removeClient = true;
			boolean removeProject = false;
			removeMail(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace, removeServer, removeClient,
					removeProject);
		}

		//Deploy mail
		if (deployMail) {
			boolean createProject = false;
			boolean createServer = false;
			boolean createClient = true;

			String targetNamespace = "mail1";

			// The path is written with doubled escapes, so at runtime it holds double backslashes,
			// for example "D:\\02 Develop\\...". It ends with a separator so file names can be
			// appended.
			String baseDir = "D:\\\\02 Develop\\\\github\\\\cp4ba-client-onboarding-scenario\\\\22.0.1\\\\Solution Exports\\\\OpenShift\\\\";
			// These role names match the two ClusterRoleBindings that removeMail takes out when
			// removing a project.
			List<String> roleNames = Arrays.asList("privileged", "anyuid");
			// The order of the server files is kept as given; the TLS secret is listed before the
			// mailserver file.
			List<String> serverFileNames = Arrays.asList("mailserver-tls-secret.yaml", "mailserver.yaml");
			// The client file lists are empty, so with createClient set the client step is given
			// no files.
			List<String> clientFileNames = Arrays.asList();
			List<String> clientCopyFiles = Arrays.asList();

			StorageClasses storageClasses = getStorageClasses(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1);
			// The default storage class is handed to initMail, presumably for the PVCs it creates.
			// It is printed first so a missing default (for example null) shows up in the output.
			StorageClass defaultStorageClass = storageClasses.getDefaultStorageClass();
			System.out.println("defaultStorageClass - " + defaultStorageClass + "\n");
			initMail(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace, roleNames, defaultStorageClass, baseDir, serverFileNames, clientFileNames, clientCopyFiles, createProject, createServer, createClient);
		}
	}
}
