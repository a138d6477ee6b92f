/*
 * Builds one OCPAction loaded with sample sub-actions chosen by boolean flags, and a main method
 * that turns the built action into JSON and then builds a second OCPAction from that JSON.
 * getSample creates the parent action first. Then, for each true flag, it builds a sub-action
 * whose CommonData takes that same parent as its first argument, and registers it with
 * addSubAction. The sub-actions are added in the order of the if blocks. All state is local to
 * getSample, so every call returns a new, independent action tree. main needs that tree to be
 * complete before calling toJSONObject, because the JSON it produces is what feeds the rebuilding
 * constructor.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase.CommonData;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.OCPAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE_UPDATE;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_COPYTO_COPYFROM;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_EDITTXTFILE;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ApplyRPATLSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ApplyYAMLAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.CopyFilesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageCloudPakUsers;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageCloudPakUsers.Entity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageClusterRoleBindingAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageClusterRoleBindingAction.ClusterRoleBindingEntity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageConfigMapsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageConfigMapsAction.ConfigMapEntity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageDeploymentsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageDeploymentsAction.DeploymentEntity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageMailUsersAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageMailUsersAction.User;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageNamespaceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManagePVCsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManagePVCsAction.PVCEntity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageRoutesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageRoutesAction.RouteEntity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageSecretsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageSecretsAction.SecretEntity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageServicesAction.ServiceEntity;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ModifyStarterLDAP;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ModifyStarterLDAP.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ModifyStarterLDAP.Entry;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ModifyStarterLDAP.MemberEntry;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ReloadOCPConfigurationAction;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods; it has no fields, and nothing carries over between calls.
 */
public class OCPActionSampleData {
    
    /**
     * Each true flag adds exactly one sub-action, and when every flag is false the result is a
     * parent with no sub-actions. The blocks run in a fixed order that is not the parameter order:
     * patchMailServerYAML and reloadOCPConfiguration are added before applyYAML and copyFiles,
     * even though those two come earlier in the argument list.
     */
    public static OCPAction getSample( 
                                       boolean configureRPATLS 
                                     , boolean modifyLDAP
                                     , boolean manageCPUsers
                                     , boolean manageNamespace
                                     , boolean manageClusterRoleBindings
                                     , boolean manageConfigMaps
                                     , boolean manageSecrets
                                     , boolean manageRoutes
                                     , boolean manageDeployments
                                     , boolean managePVCs
                                     , boolean manageServices
                                     , boolean applyYAML
                                     , boolean copyFiles
                                     , boolean patchMailServerYAML
                                     , boolean reloadOCPConfiguration
                                    ) {
        // These values feed the parent constructor. isEnabled is also passed to every CommonData
        // below, so changing it here changes the flag for the parent and for all sample
        // sub-actions at once.
        boolean isEnabled = true;
        boolean isSkipSubactionsOnFailure = false;
        String description = "An OCP Action doing something";
        String relativeBasePath = "0_OCP";
        // The first argument is null here. The string "Configure OCP" is the last constructor
        // argument, separate from the longer description above.
        OCPAction ocpAction = new OCPAction( 
                                             null
                                           , isEnabled
                                           , isSkipSubactionsOnFailure
                                           , description
                                           , relativeBasePath
                                           , "Configure OCP"
                                           );
        
        if (configureRPATLS) {
            // Every CommonData in this method uses the same argument pattern and differs only in
            // its label string. Because they all share the literal "id", ids are not distinct
            // across the sub-actions of one sample.
            ApplyRPATLSAction applyRPATLSSubAction = new ApplyRPATLSAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Apply TLS", 0, 0, null, null, false)
                  , "cp4a-rpa.pem"
                  , "custom_xml.txt"
                  );
            ocpAction.addSubAction(applyRPATLSSubAction);
        }
        
        if (modifyLDAP) {
            // restartPod, maxRepeat, sleepSeconds and delaySeconds are passed through unchanged to
            // the ModifyStarterLDAP constructor, in this order.
            boolean restartPod = true;
            int maxRepeat = 12;
            int sleepSeconds = 10;
            int delaySeconds = 0; 
            // This single list carries the three person entries and, after them, the group entry.
            // The group is appended last because its member list is built from the persons' dn
            // fields.
            List<Entry> entities = new ArrayList<Entry>();
            
            // The eight-argument Entry form takes the action, the DN, and then the attribute
            // values named in the inline comments. The uid value repeats the uid part of the DN.
            Entry henry = new Entry( ACTION.ADD
                                   , "uid=henry,dc=example,dc=org"
                                   , "henry" // uid
                                   , "henry" // cn
                                   , "henry" // sn
                                   , "henry2022" // user pwd
                                   , "/home/henry/" // home directory
                                   , "henry@example.org" // mail
                                   );
            Entry debby = new Entry( ACTION.ADD
                                   , "uid=debby,dc=example,dc=org"
                                   , "debby" // uid
                                   , "debby" // cn
                                   , "debby" // sn
                                   , "debby" // user pwd
                                   , "/home/debby/" // home directory
                                   , "debby@example.org" // mail
                                   );
            Entry patrick = new Entry( ACTION.ADD
                                     , "uid=patrick,dc=example,dc=org"
                                     , "patrick" // uid
                                     , "patrick" // cn
                                     , "patrick" // sn
                                     , "patrick2022" // user pwd
                                     , "/home/patrick/" // home directory
                                     , "patrick@example.org" // mail
                                     );
            
            entities.add(henry);
            entities.add(debby);
            entities.add(patrick);
            
            // Member DNs are read from the dn fields of the entries already built, not typed
            // again. If a person's DN string above is changed, the group membership follows it
            // automatically.
            List<MemberEntry> members = new ArrayList<MemberEntry>();
            members.add( new MemberEntry( ACTION.ADD, henry.dn) );
            members.add( new MemberEntry( ACTION.ADD, debby.dn) );
            members.add( new MemberEntry( ACTION.ADD, patrick.dn) );
            
            // The group uses a different Entry constructor with four arguments: action, DN, cn and
            // the member list.
            entities.add(
                    new Entry( ACTION.ADD
                             , "cn=GeneralUsers,dc=example,dc=org"
                             , "GeneralUsers" // cn
                             , members
                             )
                    );
            
            
            // After delaySeconds come two string literals, passed as they are, and then the
            // combined list of persons and group in the order they were added.
            ModifyStarterLDAP modifyStarterLDAP = new ModifyStarterLDAP(
                        new CommonData(ocpAction, null, isEnabled, false, "id", "Modify LDAP", 0, 0, null, null, false)
                      , restartPod
                      , maxRepeat
                      , sleepSeconds
                      , delaySeconds
                      , "adminPwd"
                      , "userPwd"
                      , entities
                      );
            ocpAction.addSubAction(modifyStarterLDAP);
        }
        
        
        if (manageCPUsers) {
            // The roles list is handed, as built, to the single user entity below.
            List<String> roles = new ArrayList<String>();
            roles.add("iaf-automation-admin");
            roles.add("iaf-automation-developer");
            
            List<Entity> entities = new ArrayList<Entity>();
            // The user name matches the uid of one of the LDAP sample persons. The last argument
            // is a boxed Boolean rather than a primitive.
            Entity entity = new Entity( ACTION_ADD_DELETE_UPDATE.ADD
                                      , "henry"
                                      , roles
                                      , Boolean.valueOf(false) // forcePasswordGeneration
                                      );
            entities.add(entity);
            
            ManageCloudPakUsers manageCPUsersObj = new ManageCloudPakUsers(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage CP Users", 0, 0, null, null, false)
                  , entities
                  );
            ocpAction.addSubAction(manageCPUsersObj);
            
        }


        // This creates the namespace "sample-ns". Some later blocks use the same string, while
        // others use "sampleNS".
        if (manageNamespace) {
            ManageNamespaceAction manageNS = new ManageNamespaceAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage Namespace", 0, 0, null, null, false)
                  , ACTION_ADD_DELETE.ADD
                  , "sample-ns"
                  );
            ocpAction.addSubAction(manageNS);
        }
        
        // This block and the ones after it share one shape: build a list holding a single entity
        // made of an action and a name, then wrap that list together with a namespace string.
        if (manageClusterRoleBindings) {
            List<ClusterRoleBindingEntity> entities = new ArrayList<ClusterRoleBindingEntity>();
            ClusterRoleBindingEntity entity = new ManageClusterRoleBindingAction.ClusterRoleBindingEntity( 
                                                  ACTION_ADD_DELETE.ADD
                                                , "sampleRoleBinding"
                                                );
            
            entities.add(entity);
            ManageClusterRoleBindingAction clusterRoleBinding = new ManageClusterRoleBindingAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage ClusterRoleBinding", 0, 0, null, null, false)
                  , "sample-ns"
                  , entities
                  );
            ocpAction.addSubAction(clusterRoleBinding);
        }
        
        // Unlike the ADD entries above, this entity and those in the next blocks use DELETE. The
        // namespace is "sampleNS", not the "sample-ns" created earlier.
        if (manageConfigMaps) {
            List <ConfigMapEntity> entities = new ArrayList<ConfigMapEntity>();
            ConfigMapEntity entity = new ManageConfigMapsAction.ConfigMapEntity(
                                             ACTION_ADD_DELETE.DELETE
                                           , "sample-configMap"
                                           );
            entities.add(entity);
            ManageConfigMapsAction manageConfigMap = new ManageConfigMapsAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage ConfigMaps", 0, 0, null, null, false)
                  , "sampleNS"
                  , entities
                  );
            ocpAction.addSubAction(manageConfigMap);
        }
         
        // Single DELETE entity for a secret, in namespace "sampleNS".
        if (manageSecrets) {
            List<SecretEntity> entities= new ArrayList<SecretEntity>();
            SecretEntity entity = new ManageSecretsAction.SecretEntity(
                                      ACTION_ADD_DELETE.DELETE
                                    , "sample-secret"
                                    );
            entities.add(entity);
            ManageSecretsAction managesSecret = new ManageSecretsAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage Secrets", 0, 0, null, null, false)
                  , "sampleNS"
                  , entities
                  );
            ocpAction.addSubAction(managesSecret);
        }
        
        // Single DELETE entity for a route, in namespace "sample-ns".
        if (manageRoutes) {
            List<RouteEntity> entities = new ArrayList<RouteEntity>();
            RouteEntity entity = new RouteEntity(
                                     ACTION_ADD_DELETE.DELETE
                                   , "sampleRoute"
                                   );
            entities.add(entity);
            ManageRoutesAction routeBinding = new ManageRoutesAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage Routes", 0, 0, null, null, false)
                  , "sample-ns"
                  , entities
                  );
            ocpAction.addSubAction(routeBinding);
        }

        // Single DELETE entity for a deployment, in namespace "sample-ns".
        if (manageDeployments) {
            List<DeploymentEntity> entities = new ArrayList<DeploymentEntity>();
            DeploymentEntity entity = new DeploymentEntity(
                                          ACTION_ADD_DELETE.DELETE
                                        , "sampleDeployment"
                                        );
            entities.add(entity);
            ManageDeploymentsAction deployments = new ManageDeploymentsAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage Deployments", 0, 0, null, null, false)
                  , "sample-ns"
                  , entities
                  );
            ocpAction.addSubAction(deployments);
        }

        // Single DELETE entity for a PVC, in namespace "sampleNS".
        if (managePVCs) {
            List <PVCEntity> entities = new ArrayList<PVCEntity>();
            PVCEntity entity = new PVCEntity( ACTION_ADD_DELETE.DELETE
                                            , "sample-pvc"
                                            );
            entities.add(entity);
            ManagePVCsAction managePVC = new ManagePVCsAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage PVCs", 0, 0, null, null, false)
                  , "sampleNS"
                  , entities
                  );
            ocpAction.addSubAction(managePVC);
        }

        // The list is declared with the interface type ServiceEntity but created with the
        // qualified nested name; both refer to the same type.
        if (manageServices) {
            List<ServiceEntity> entities = new ArrayList<ManageServicesAction.ServiceEntity>();
            ServiceEntity entity = new ServiceEntity( ACTION_ADD_DELETE.DELETE
                                                    , "sample-service"
                                                    );
            entities.add(entity);
            ManageServicesAction manageService = new ManageServicesAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Manage services", 0, 0, null, null, false)
                  , "sampleNS"
                  , entities
                  );
            ocpAction.addSubAction(manageService);
        }

        // The local variables are declared in a column and then passed positionally. The
        // constructor's order differs from the declaration order: removeAllOtherUsers is passed
        // near the end, just before users.
        if (patchMailServerYAML) {
            String              yamlFile                    = "mailserver.yaml";
            boolean             synchronizeWithLDIF         = true;
            boolean             removeAllOtherUsers         = true;
            String              externalLDIF1               = "externalLDIF1";
            String              externalLDIF2               = "externalLDIF1";
            String              userBase                    = "cn=usr";
            String              userDC                      = ",dc=example,dc=com";
            // This is a standard Java format pattern that zero-pads an integer to three digits.
            // For example, String.format("%03d", 7) gives "007", and 1234 gives "1234" unchanged.
            String              userNumberingFormatter      = "%03d";
            // users is passed as null, not as an empty list.
            List<User>          users                       = null;
            ManageMailUsersAction       manageMailUsersAction       = new ManageMailUsersAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Patch Mail Users", 0, 0, null, null, false)
                  , yamlFile
                  , synchronizeWithLDIF
                  , externalLDIF1
                  , externalLDIF2
                  , userBase
                  , userDC
                  , userNumberingFormatter
                  , removeAllOtherUsers
                  , users
                  );
            ocpAction.addSubAction(manageMailUsersAction);
            
        }
        
        if (reloadOCPConfiguration) {
            // This sub-action takes only its CommonData and has no other arguments.
            ReloadOCPConfigurationAction reloadOCPConfigurationAction = new ReloadOCPConfigurationAction(
                     new CommonData(ocpAction, null, isEnabled, false, "id", "Reload OCP COnfiguration", 0, 0, null, null, false)
                   );
            ocpAction.addSubAction(reloadOCPConfigurationAction);
        }
        
        if (applyYAML) {
            String namespace = "sampleNS";
            String fileName = "sample.yaml";
            // storageClassName is null, while useDefaultStorageClass is TRUE. Both are passed to
            // the constructor separately.
            String storageClassName = null;
            Boolean useDefaultStorageClass = Boolean.TRUE;
            Integer maxNumPollForCompletion = 10;
            Integer sleepInSecBetweenPools = 30;

            // Only the second argument, the file name, is set; the other five are null.
            ApplyYAMLAction.YAMLEntity entity = new ApplyYAMLAction.YAMLEntity(
                    null
                  , fileName
                  , null
                  , null
                  , null
                  , null
                  );
            List<ApplyYAMLAction.YAMLEntity> entities = new ArrayList<ApplyYAMLAction.YAMLEntity>();
            entities.add(entity);
            
            // The variable holds an ApplyYAMLAction. It receives the namespace, storage settings,
            // polling values and the single-entity list, in that order.
            ApplyYAMLAction manageService = new ApplyYAMLAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Apply YAML", 0, 0, null, null, false)
                  , namespace
                  , storageClassName
                  , useDefaultStorageClass
                  , maxNumPollForCompletion
                  , sleepInSecBetweenPools
                  , entities
                  );
            ocpAction.addSubAction(manageService);
        }
        
        if (copyFiles) {
            String podLabelName = "service";
            String podLabelSelector = "roundcubemail";
            String containerName = "roundcubemail";
            String remotePath = "/var/www/html/config";
            String localPath  = "";
            boolean overExistingFile = true;
            // restartPods is declared without a value and assigned before each CopyEntity is
            // built. Each constructor call reads its value at that moment, so entity1 gets true
            // and entity2 gets false.
            boolean restartPods;
            
            String remoteFileName1 = "config.inc.php";
            String localFileName1 = "config.inc.php_orig";
            restartPods = true;
            boolean copyBackWithOriginalName = true;
            
            // The edited file name is remoteFileName1 plus "_mod", which gives
            // "config.inc.php_mod". copyBackWithOriginalName is true.
            CopyFilesAction.TxtFileEditEntity edit = new CopyFilesAction.TxtFileEditEntity(
                    ACTION_EDITTXTFILE.ADDLINEAFTERLASTEMPTYLINECHECKEXISTS
                  , "    include(__DIR__ . '/config.cert.inc.php');"
                  , remoteFileName1 + "_mod"
                  , copyBackWithOriginalName 
                  );
            
            // The first entity copies from the container using the shared pod label, selector,
            // container and paths. It is the only entity with an edit attached; the two nulls
            // before it are left unset.
            CopyFilesAction.CopyEntity entity1 = new CopyFilesAction.CopyEntity(
                                           ACTION_COPYTO_COPYFROM.FROMCONTAINER
                                         , podLabelName
                                         , podLabelSelector
                                         , containerName
                                         , remotePath
                                         , localPath
                                         , remoteFileName1
                                         , localFileName1
                                         , overExistingFile
                                         , restartPods
                                         , null
                                         , null
                                         , edit 
                                         );
            
            // The second entity copies to the container. Its remote file name is null, only a
            // local file name is given, and its last three arguments are null.
            String remoteFileName2 = null;
            String localFileName2 = "mailserver-tls-secret.yaml";
            restartPods = false;
            
            CopyFilesAction.CopyEntity entity2 = new CopyFilesAction.CopyEntity(
                                           ACTION_COPYTO_COPYFROM.TOCONTAINER
                                         , podLabelName
                                         , podLabelSelector
                                         , containerName
                                         , remotePath
                                         , localPath
                                         , remoteFileName2
                                         , localFileName2
                                         , overExistingFile
                                         , restartPods
                                         , null
                                         , null
                                         , null
                                         );
            
            // Entity order is fixed: the copy from the container comes first, then the copy to the
            // container.
            List<CopyFilesAction.CopyEntity> entities = new ArrayList<CopyFilesAction.CopyEntity>();
            entities.add(entity1);
            entities.add(entity2);
            
            // Here the namespace is an empty string, unlike the named namespaces used in the other
            // blocks.
            String namespace = "";
            Integer maxNumRetries = 2;
            Integer sleepInSecBetweenRetries = 5;
            Integer maxNumPollsForCompletion = 10;
            Integer sleepInSecBetweenPools = 10;
            
            CopyFilesAction manageService = new CopyFilesAction(
                    new CommonData(ocpAction, null, isEnabled, false, "id", "Copy Files", 0, 0, null, null, false)
                  , namespace
                  , maxNumRetries
                  , sleepInSecBetweenRetries
                  , maxNumPollsForCompletion
                  , sleepInSecBetweenPools
                  , entities
                  );
            ocpAction.addSubAction(manageService);
        }

        
        
        // The same instance that every CommonData above referenced is returned, with its
        // sub-actions in if-block order.
        return ocpAction;
    }
    
    /**
     * Builds a full sample with every flag true, prints its JSON with an indent of one space per
     * level, then rebuilds an action from that JSON and prints it so the two can be compared.
     */
    public static void main(String[] args) {
        GEO geo = GEO.parse("EMEA");
        ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
        // The reader is built for a fixed version and the GEO parsed from "EMEA". All other
        // arguments are empty strings, nulls or false.
        ILocalConfig localConfig = new DeploymentAutomationParamReader(
                CP4BAVERSION.CP4BA21_0_3
              , geo
              , ""
              , ""
              , ""
              , null
              , false
              , false
              , null
              );
        
        AutomationScriptValidationStats stats = new AutomationScriptValidationStats();
        
        OCPAction ocpAction = getSample(
                                        true // configureRPATLS 
                                      , true // modifyLDAP
                                      , true // manageCPUsers
                                      , true // manageNamespace
                                      , true // manageClusterRoleBindings
                                      , true // manageConfigMaps
                                      , true // manageSecrets
                                      , true // manageRoutes
                                      , true // manageDeployments
                                      , true // managePVCs
                                      , true // manageServices
                                      , true // applyYAML
                                      , true // copyFiles
                                      , true // patchMailServerYAML
                                      , true // reloadOCPConfiguration
                                      );
        // The JSON comes from the finished tree, so it includes every sub-action added by
        // getSample.
        JSONObject jsonObj = ocpAction.toJSONObject();
        SysOut.println(jsonObj.toString(1));
        
        // The rebuilding constructor takes the debug logger, 0, null, the local config, the stats
        // object and the JSON, in that order.
        OCPAction restoredocpAction = new OCPAction(debug, 0, null, localConfig, stats, jsonObj);
        SysOut.println(restoredocpAction);
    }
}
