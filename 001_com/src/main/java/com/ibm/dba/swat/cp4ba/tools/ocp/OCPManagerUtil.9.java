package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.CP4BAAccessInfoConfigMapNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.CP4BAClusterNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.NamespaceNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.FileManagement;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.AbstractOCPConnection;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.okhttp.OKHttpRequestAdapter;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BAClusters;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRole;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployments;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespaces;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.NetworkPolicies;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.NetworkPolicy;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Operators;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pod;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pods;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Routes;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secrets;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClass;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.YAMLUtil;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for reading CP4BA state from an OpenShift cluster and for copying files into and
 * out of pod containers. Extends Constants so that names such as USAGE, CAPABILITY and
 * STATS_ROUTES can be used without qualification.
 */
public class OCPManagerUtil extends Constants {
	
	public static boolean ocpReadOnly = false;

	private static List<Namespace.NAMESPACE> STATS_NS = Arrays.asList(Namespace.NAMESPACE.CS, Namespace.NAMESPACE.CP4BA, Namespace.NAMESPACE.GITEA);
	private static List<NetworkPolicy.NETWORKPOLICY> DEPLOYMENT_NP = Arrays.asList();
	private static List<NetworkPolicy.NETWORKPOLICY> STATS_NP = Arrays.asList(NetworkPolicy.NETWORKPOLICY.ADSMONGOBAW);

	public final static String CLASSNAME = OCPManagerUtil.class.getName();

	/**
	 * Builds an EnvironmentInformation snapshot from the cluster. Each required namespace, the
	 * CP4BA cluster and the access-info config map are checked in dependency order, and the method
	 * throws on the first one that is missing. The FINE exit log in finally is written on both
	 * success and failure.
	 */
	private static EnvironmentInformation getEnvironmentInformation(ILog log, boolean disableSSLCheck, boolean isSaaSEnv, String ocpBaseUrl, String ocpBearerToken,
																   USAGE usage,
																   String cp4baNS, String giteaAdminUser, String giteaAdminPwd, String customNameRegEx,
																   IValidationSettings inputPropertiesValidationSettings) {
		final String METHODNAME = "getEnvironmentInformation";
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long startGetEnvironmentInformation = System.currentTimeMillis();
		if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME,
				METHODNAME, "> Entering");
		
		try {
			Operators operators = getOperators(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken);
			Namespaces namespaces = getNamespaces(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, operators);
			// Operators are loaded first because namespace and cluster resolution both depend on
			// them.
			Namespace  cp4baNamespace = namespaces.getCP4BANamespace(cp4baNS);

			if (cp4baNamespace == null) {
				throw new NamespaceNotFoundException("Namespace for CP4BA could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}

			Namespace csGlobalNamespace = namespaces.getCommonServiceGlobalNamespace();
			if (csGlobalNamespace == null) {
				throw new NamespaceNotFoundException("Global namespace for Common Services could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}

			Namespace csScopedNamespace = namespaces.getCommonServiceScopedNamespace(cp4baNS);
			if (csScopedNamespace == null) {
				throw new NamespaceNotFoundException("Scoped Namespace for Common Services could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}
			
			// The version and cluster returned here drive every later lookup of deployments,
			// secrets, config maps and routes.
			CP4BAClusters icp4baClusters = getCP4BAClusters(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baNamespace.name,
																								  operators, null, csGlobalNamespace);
			if (icp4baClusters == null) {
				throw new CP4BAClusterNotFoundException("CP4BA-deployment could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}
			CP4BAVERSION cp4baversion = icp4baClusters.getICP4BAClusterVersion();
			CP4BACluster cp4baCluster = icp4baClusters.getCP4BACluster();
			
			// Deployments are fetched across namespaces (null namespace) and attached to the
			// namespaces object rather than to the cluster.
			Deployments deployments = getDeployments(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, null);
			namespaces.setDeployments(deployments);
			Secrets secrets = getSecrets(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, cp4baNamespace.name);
			cp4baCluster.addSecrets(secrets);
			
			// The IdP credentials secret is looked up in the Common Services scoped namespace, not
			// in the CP4BA namespace. For that reason csScopedNamespace must already be resolved
			// and non-null at this point.
			Secret authIdPSecret = getSecret(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, csScopedNamespace.name,
					"platform-auth-idp-credentials"); // we have to search it in the scoped namespace
			
			ConfigMaps globalConfigMaps = getConfigMaps(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, null);
			// The config maps are fetched without a namespace filter. Setting defaultNamespace
			// afterwards makes name-only lookups such as getConfigMap below resolve against the
			// CP4BA namespace.
			globalConfigMaps.defaultNamespace = cp4baNamespace.name;
			cp4baCluster.addConfigMaps(globalConfigMaps);
			
			// The access-info config map name is derived from the cluster name. For example,
			// cluster "icp4adeploy" gives "icp4adeploy-cp4ba-access-info". If it is missing, the
			// method fails, whereas the usage map below may be null.
			ConfigMap accessInfo = globalConfigMaps.getConfigMap(cp4baCluster.name + "-cp4ba-access-info");
			if (accessInfo == null) {
				throw new CP4BAAccessInfoConfigMapNotFoundException("ConfigMap '" + cp4baCluster.name + "-cp4ba-access-info' could not be found in cluster '" + cp4baCluster.name + "' in namespace '" + cp4baNamespace.name + "'. Cluster is either not fully build yet or corrupted!");
			}

			// findConfigMap is used here, unlike getConfigMap above. If neither "usage" nor
			// "cp4ba-usage" is found, apolloUsageInfo stays null and is passed on as null.
			ConfigMap apolloUsageInfo = globalConfigMaps.findConfigMap("usage");
			if (apolloUsageInfo == null) {
				apolloUsageInfo = globalConfigMaps.findConfigMap("cp4ba-usage"); // fallback name used by other deployments
			}

			Routes routes = getRoutes(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, null, cp4baCluster.name);
			// Network policies are only required and fetched for INSTALLSTATSCOLLECTOR. For every
			// other usage the required list is empty and networkPolicies is null.
			List<NetworkPolicy.NETWORKPOLICY> requiredNetworkPolicies = usage == USAGE.INSTALLSTATSCOLLECTOR ? STATS_NP : DEPLOYMENT_NP;
			NetworkPolicies networkPolicies = usage == USAGE.INSTALLSTATSCOLLECTOR ? getNetworkPolicies(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, cp4baNamespace.name) : null;

			List<Namespace.NAMESPACE> retrieve_ns = null;
			List<Route.ROUTE> retrieve_routes = null;
			if (usage == USAGE.INSTALLSTATSCOLLECTOR) {
				retrieve_ns = STATS_NS;
				retrieve_routes = STATS_ROUTES;
			} else {
				OCPRequiredConfigDef reqOCPItems = CAPABILITY.getOCRPRequiredConfigForCapabilities(isSaaSEnv,
						cp4baversion,
						inputPropertiesValidationSettings.getCapabilities());
				retrieve_ns = reqOCPItems.namespaces;
				retrieve_routes = reqOCPItems.routes;
			}

			return new EnvironmentInformation(log, disableSSLCheck, isSaaSEnv, ocpBaseUrl, ocpBearerToken, ocpReadOnly,
												usage, cp4baNS, giteaAdminUser, giteaAdminPwd, customNameRegEx, inputPropertiesValidationSettings,
					retrieve_ns, retrieve_routes, requiredNetworkPolicies,
					namespaces, icp4baClusters, secrets, authIdPSecret, routes, networkPolicies, accessInfo, apolloUsageInfo);
		} finally {
			if (isFineLoggable) log.log(
					LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - startGetEnvironmentInformation,
					"< Exiting");
		}

	}
	
	/**
	 * Each call opens a new connection adapter; no connection is reused between calls.
	 * disableSSLCheck is accepted but not passed to the adapter.
	 */
	public static ListDirResult listRemoteDirectory(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
													Duration readTimeout, Duration pingInterval,
													String namespace, String podName, String container,  String srcPath) {
		AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval,
																	   ocpBaseUrl, ocpBearerToken);
		ListDirResult result = FileManagement.listFilesInContainer(ocpConnection, namespace, podName, container, Paths.get(srcPath));
		return result;
	}

	/**
	 * When deleteExistingFile is true, an existing file at destPath is removed before the copy.
	 * Both paths are converted with Paths.get, so they follow local path syntax.
	 */
	public static CopyResult copyFileToContainer(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			Duration readTimeout, Duration pingInterval, 
			String namespace, String podName, String container, 
			boolean deleteExistingFile, 
			String srcPath, String destPath) {
		
		AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval, 
				ocpBaseUrl, ocpBearerToken);

		CopyResult result = FileManagement.copyFileToContainer(ocpConnection, namespace, podName, container,
				deleteExistingFile,
				Paths.get(srcPath), Paths.get(destPath));

		return result;
	}	
	
	
	public static CopyResult copyFileFromContainer(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			Duration readTimeout, Duration pingInterval, 
			String namespace, String podName, String container, 
			String srcPath, String destPath) {

		AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval, 
				ocpBaseUrl, ocpBearerToken);

		CopyResult result = FileManagement.copyFileFromContainer(ocpConnection, namespace, podName, container, 
				Paths.get(srcPath), Paths.get(destPath));

		return result;
	}	
	
	/**
	 * Prepares a mail server and client in targetNamespace in four stages, in this order: project,
	 * cluster role bindings, server YAMLs, client YAMLs plus file copies. Each stage runs only
	 * when its flag is set. Errors in the project or role stages end the whole method; errors
	 * while applying YAMLs are only printed.
	 */
	private static void initMail(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION version,
			String targetNamespace, 
			List<String> roleNames,
			StorageClass defaultStorageClass,
			String baseDir,
			List<String> serverFiles, List<String> clientFiles, List<String> clientCopyFiles,
			boolean createProject,
			boolean createServer,
			boolean createClient
			) {

		Project project = getProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
		// A missing project is only acceptable when the caller allows it to be created. Otherwise
		// the method throws before anything is changed.
		if (project.doesNotExist) {
			if (!createProject) {
				throw new IllegalArgumentException("Project '" + targetNamespace + "' does not exist");
			}
		}

		if (createProject) {
			if (project.doesNotExist) {
				project = createProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
				if (project.isFailure()) {
					System.out.println("Error creating project '" + targetNamespace + "' - Error " + project.errorMessage);
					return;
				} else {
					if (project.created) {
						System.out.println("Succesfully created project '" + targetNamespace + "'");
					}
				}
			} else {
				if (project.isSuccess() && project.alreadyExists) {
					System.out.println("Skipping creation of project '" + targetNamespace + "' - Project already exists");
				} else {
					System.out.println("Error creating project '" + targetNamespace + "' - Error " + project.errorMessage);
					return;
				}
			}

			// Each role must exist as a ClusterRole. Its binding is then created, or updated so
			// that it includes the default user of targetNamespace. A failure to create or update
			// the binding is printed but does not stop the loop.
			for (String roleName : roleNames) {
				ClusterRole clusterRole = getClusterRole(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, roleName);
				if (clusterRole.isFailure()) {
					System.out.println("Error finding ClusterRole "+ roleName + "' - Error " + clusterRole.errorMessage);
					return;
				}
				
				ClusterRoleBinding clusterRoleBinding = getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, roleName);
				if (clusterRoleBinding.doesNotExist) {
					clusterRoleBinding = createOrUpdateClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
																		  targetNamespace, roleName);
					if (clusterRoleBinding.isSuccess()) {
						System.out.println("Successfully created ClusterRoleBinding '" + roleName + "' and added default user in namespace '" + targetNamespace + "' to it");
					} else {
						System.out.println("Failure creating ClusterRoleBinding '" + roleName + "' - Error: " + clusterRoleBinding.errorMessage);
					}
				} else {
					if (clusterRoleBinding.isSuccess()) {
						if (!clusterRoleBinding.isAssignedToDefaultAndNamespace(targetNamespace)) {
							clusterRoleBinding = createOrUpdateClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
																				  targetNamespace, roleName);
							if (clusterRoleBinding.isSuccess()) {
								System.out.println("Successfully added default user in namespace '" + targetNamespace + "' to existing ClusterRoleBinding '" + roleName + "'");
							} else {
								System.out.println("Failure creating ClusterRoleBinding '" + roleName + "' - Error: " + clusterRoleBinding.errorMessage);
							}
						} else {
							System.out.println("Skipping creation of ClusterRoleBinding '" + roleName + "' - ClusterRoleBinding already exists and has default user in namespace '" + targetNamespace + "'");
						}
					} else {
						System.out.println("Error finding ClusterRoleBinding '" + roleName + "' - Error " + clusterRoleBinding.errorMessage);
						return;
					}
				}	
			}
		}

		// Retry settings passed to applyYAMLs: up to 10 attempts, 30 seconds apart. In the worst
		// case, each file can therefore wait about 5 minutes.
		int maxRepeat = 10;
		int sleepSeconds = 30;

		if (createServer) {
			for (String file : serverFiles) {
				System.out.println("Handling '" + file + "'");

				ApplyYAMLResult result = applyYAMLs(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, 
						targetNamespace, YAMLUtil.loadAllYAMLsAsJSONFromFile(baseDir + file),
						defaultStorageClass, maxRepeat, sleepSeconds);
				for (String str : result.messages) {
					System.out.println("   " + str);
				}
				System.out.println("Overall result '" + (result.success ? "SUCCESS" : "FAILURE") + "'\n");
			}
		}

		if (createClient) {
			for (String file : clientFiles) {
				System.out.println("Handling '" + file + "'");

				ApplyYAMLResult result = applyYAMLs(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, 
						targetNamespace, YAMLUtil.loadAllYAMLsAsJSONFromFile(baseDir + file),
						defaultStorageClass, maxRepeat, sleepSeconds);
				for (String str : result.messages) {
					System.out.println("   " + str);
				}
				System.out.println("Overall result '" + (result.success ? "SUCCESS" : "FAILURE") + "'\n");
			}
			

			// Only the first pod labelled service=roundcubemail is used. If no such pod exists, no
			// files are copied.
			String labelName = "service"; String labelSelector = "roundcubemail";
			Pods pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, 
					targetNamespace);
			List<Pod> podsWithLabel =  pods.getPodsByLabel(labelName, labelSelector);
			if (podsWithLabel.isEmpty()) {
				System.out.println("No pod(s) with label: Name '" + labelName + "' and selector '" + labelSelector + "' found");
				return;
			} else {
				String podName = podsWithLabel.get(0).name; String containerName = "roundcubemail";
				String remotePath = "/var/www/html/config";
				String localDir = "D:/02 Develop/github/cp4ba-client-onboarding-scenario/22.0.1/Solution Exports/OpenShift/";
				
				ListDirResult listDir = listRemoteDirectory(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
															Duration.ofMinutes(1), Duration.ofMinutes(1),
															targetNamespace, podName, containerName, 
															remotePath);
				
				// Files already present in the remote config directory are skipped. Only missing
				// ones are copied, with overwrite enabled.
				if (listDir.success) {
					for (String fileToCopy : clientCopyFiles) {
						if (!listDir.fileExists(fileToCopy)) {
							String srcPath = localDir + fileToCopy;
							CopyResult copyResult = copyFileToContainer(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
									Duration.ofMinutes(1), Duration.ofMinutes(1),
									targetNamespace, podName, containerName, true, 
									srcPath, remotePath + "/" + fileToCopy);

							if (copyResult.isFailure()) {
								System.out.println("Failure to copy local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + fileToCopy + "'");	
							} else {
								System.out.println("Successfuly copied local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + fileToCopy + "'");
							}
						} else {
							System.out.println("Skipping to copy file '" + remotePath + "/" + fileToCopy + "' to container '" + containerName + "' in pod '" + podName + "' - File already exists");
						}
					}
					
					String configIncFile = "config.inc.php";
					System.out.println("Remote '" + remotePath + "/" + configIncFile + "', local '" + localDir + configIncFile + "'");
					
					try {
						List<String> lines = FileUtil.readTextFileAsLines(localDir + configIncFile);
						// If the include line cannot be added, the method returns without copying
						// config.inc.php.
						if (!FileUtil.addLineAfterLast(lines, "    include(__DIR__ . '/config.cert.inc.php');", false, true)) {
							return;
						}
						// The edited lines go to a "tmp"-prefixed local copy, so the local
						// config.inc.php itself is left unchanged. The copy then overwrites the
						// remote config.inc.php.
						FileUtil.writeToFile(localDir + "tmp" + configIncFile, true, lines);

						String srcPath = localDir + "tmp" + configIncFile;
						System.out.println("src '" + srcPath + "'\n" +
								"target '" + remotePath + "/" + configIncFile + "'");
						CopyResult copyResult = copyFileToContainer(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
								Duration.ofMinutes(1), Duration.ofMinutes(1),
								targetNamespace, podName, containerName, true, 
								srcPath, remotePath + "/" + configIncFile);
						if (copyResult.isFailure()) {
							System.out.println("Failure to copy local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + configIncFile + "'");	
						} else {
							System.out.println("Successfuly copied local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + configIncFile + "'");
						}
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				} else {
					System.out.println("Failure to list files in '" + remotePath + "'");
				}
				return;
			}


		}
	}
}
