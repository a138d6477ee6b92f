package com.ibm.dba.swat.cp4ba.util;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Contract for the offline source of input files. Each data file has a has/load/name/full-path
 * group of methods, and load methods return null instead of throwing when the file is missing.
 */
public interface IOfflineLoader {
  /**
   * The following constants are the default base file names that the getters return.
   */
  public static final String TECHJAMINFOFILE = "TechJamInfo.json";
  public static final String CREDENTIALSFILE = "Credentials.txt";
  public static final String OCPUSERMAPPINGFILE = "OCPUserRecords.xlsx";
  public static final String REGISTRATIONFILE = "Registrations.xlsx";
  public static final String BRINGUPLABFILE = "BringUpLab.xlsx";
  
  public static final String fileNameClientOnboarding = "End2End.xml";
  public static final String fileNameApps = "Apps.json";
  
  public static final String fileNameBAIBPCDashboards = "BAIBPC_Dashboards.json";
  public static final String fileNameBAIBPCGoals = "BAIBPC_Goals.json";
  
  public static final String fileNameECMBase = "ECMBaseQuery.xml";
  public static final String fileNameECMGraphQL = "ECMGraphQLQuery.xml";
  
  public static final String fileNameRPABotScripts = "RPAScripts.json";
  public static final String fileNameRPAWorkflows = "RPAWorkflows.json";
  
  public static final String fileNameRPAMachineLearning = "RPAMachineLearningModels.json";
  
  public static final String fileNameWorkflowIntegration = "Workflows.json";
  
  public static final String fileNameADS = "ADS.json";
  
  public static final String fileNamePMUsers = "PM_Users.json";
  /**
   * This is a String.format pattern, where %s takes the user id, for example PM_u1_Projects.json.
   */
  public static final String fileNamePMUserProjects = "PM_%s_Projects.json";
  
  /**
   * Webex files are picked by name fragment plus ending, not by a fixed name, which is why several
   * files can match.
   */
  public static final String fileWebexMeetingContains = "Webex";
  /**
   * An ending of ".xls" also matches only names ending exactly in ".xls", not ".xlsx".
   */
  public static final String fileWebexMeetingFileEnding = ".xls";
  
  /**
   * 
   * @return true if starts scenario when loading files from filesystem
   */
  public boolean isLoadFromFile();
  
  /**
   * @return true if file does exist
   */
  public boolean hasCredentialsFile();
  /**
   * may return null if file could not be found 
   * @return Properties object with the content of the credentials file; null if the file could not be found or reading the file resulted in error
   */
  public Properties loadCredentialsFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/Credentials.txt
   */
  public String getCredentialsFileNameComplete();  
  
  /**
   * @return true if file does exist
   */
  public boolean hasTechJamInfoFile();
  
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadTechJamInfoFile();
  
  
  /**
   * just the filename
   * @return defaults to TechJamInfo.json  
   */
  public String getTechJamInfoFileName();
  
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/TechJamInfo.json
   */
  public String getTechJamInfoFileNameComplete();
  
  /**
   * @return true if file does exist
   */
  public boolean hasRegistrationFile();
  
  /**
   * may return null if file could not be found 
   * @return InputStream or null if file could not be found
   */
  public InputStream loadRegistrationFile();
  
  
  /**
   * just the filename
   * @return defaults to Registrations.xlsx  
   */
  public String getRegistrationFileName();
  
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/Registrations.xlsx
   */
  public String getRegistrationFileNameComplete();
  
  /**
   * @return true if file does exist
   */
  public boolean hasOCPUserMappingFile();
  
  /**
   * Unlike its siblings, this loader is named "ClusterUserMapping" while its existence check and
   * full-path getter use "OCPUserMapping". All three refer to OCPUSERMAPPINGFILE.
   */
  public InputStream loadClusterUserMappingFile();
  
  /**
   * 
   * @return OCPUserRecords.xlsx
   */
  public String getClusterUserMappingFile();
  
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/OCPUserRecords.xlsx
   */
  public String getOCPUserMappingFileComplete(); //see Configuration for more information
  
  
  /**
   * @return true if file does exist
   */
  public boolean hasBringUplabFile();
  /**
   * may return null if file could not be found 
   * @return InputStream or null if file could not be found
   */
  public InputStream loadBringUpLabFile();
  
  /**
   * just the filename
   * @return defaults to BringUpLab.xlsx  
   */
  public String getBringUpLabFile(); //just filename
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/BringUpLab.xlsx
   */
  public String getBringUpLabFileComplete();

  /**
   * @return true if file does exist
   */
  public boolean hasClientOnboardingFile();
  /**
   * may return null if file could not be found 
   * @return InputStream or null if file could not be found
   */
  public InputStream loadClientOnboardingFile();
  /**
   * just the filename
   * @return defaults to End2End.xml  
   */
  public String getClientOnboardingFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/End2End.xml
   */
  public String getClientOnboardingFileComplete();
  
  /**
   * may return null if file could not be found 
   * @return InputStream or null if file could not be found
   */
  public InputStream loadSettingUpFNCMStatsFile();
  
  /**
   * @return true if file does exist
   */
  public boolean hasSettingUpFNCMStatsFile();
  
  /**
   * just the filename
   * @return defaults to ECMBaseQuery.xml  
   */
  public String getSettingUpFNCMStatsFile();
  
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/ECMBaseQuery.xml 
   */
  public String getSettingUpFNCMStatsFileComplete();
  
  
  /**
   * may return null if file could not be found 
   * @return InputStream or null if file could not be found
   */
  public InputStream loadSettingUpGraphQLStatsFile();
  
  /**
   * @return true if file does exist
   */
  public boolean hasSettingUpGraphQLStatsFile();
  
  /**
   * just the filename
   * @return defaults to ECMGraphQLQuery.xml  
   */
  public String getSettingUpGraphQLStatsFile();
  
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/ECMGraphQLQuery.xml 
   */
  public String getSettingUpGraphQLStatsFileComplete();
  
  /**
   * @return true if file does exist
   */
  public boolean hasAppsFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadAppsFile();
  /**
   * just the filename
   * @return defaults to Apps.json  
   */
  public String getAppsFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/Apps.json
   */
  public String getAppsFileComplete(); 
  
  /**
   * @return true if file does exist
   */
  public boolean hasBAIBPCDashboardsFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadBAIBPCDashboardsFile();
  /**
   * just the filename
   * @return defaults to BAIBPC_Dashboards.json  
   */
  public String getBAIBPCDashboardsFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/BAIBPC_Dashboards.json
   */
  public String getBAIBPCDashboardsFileComplete();
  
  /**
   * @return true if file does exist
   */
  public boolean hasBAIBPCGoalsFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadBAIBPCGoalsFile();
  /**
   * just the filename
   * @return defaults to BAIBPC_Goals.json  
   */
  public String getBAIBPCGoalsFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/BAIBPC_Goals.json
   */
  public String getBAIBPCGoalsFileComplete(); 
  
  /**
   * @return true if file does exist
   */
  public boolean hasADSFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadADSFile();
  /**
   * just the filename
   * @return defaults to ADS.json  
   */
  public String getADSFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/ADS.json
   */
  public String getADSFileComplete(); 
  
  /**
   * @return true if file does exist
   */
  public boolean hasPMUsersFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadPMUsersFile();
  /**
   * just the filename
   * @return defaults to PM_Users.json
   */
  public String getPMUsersFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/PM_Users.json
   */
  public String getPMUsersFileComplete(); 
  
  /**
   * @return true if file for user does exist
   */
  public boolean hasPMUserProjectsFile(String userId);
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadPMUserProjectsFile(String userId);
  /**
   * 
   * @return defaults to PM_<USERID>_Projects.json
   */
  public String getPMUserProjectsFile(String userId);
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/PM_<USERID>_Projects.json
   */
  public String getPMUserProjectsFileComplete(String userId);
  
  /**
   * @return true if file does exist
   */
  public boolean hasRPABotScriptsFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadRPABotScriptsFile();
  /**
   * just the filename
   * @return defaults to RPAScripts.json
   */
  public String getRPABotScriptsFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/RPAScripts.json
   */
  public String getRPABotScriptsFileComplete();
  
  /**
   * @return true if file does exist
   */
  public boolean hasRPAWorkflowFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadRPAWorkflowsFile();
  /**
   * just the filename
   * @return defaults to RPAWorkflows.json
   */
  public String getRPAWorkflowsFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/RPAWorkflows.json
   */
  public String getRPAWorkflowsFileComplete();
  
  /**
   * @return true if file does exist
   */
  public boolean hasRPAMachineLearningFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadRPAMachineLearningFile();
  /**
   * just the filename
   * @return defaults to RPAMachineLearningModels.json
   */
  public String getRPAMachineLearningFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/RPAMachineLearningModels.json
   */
  public String getRPAMachineLearningFileComplete();
  
  /**
   * @return true if file does exist
   */
  public boolean hasWorkflowIntegrationFile();
  /**
   * may return null if file could not be found 
   * @return String with the file content; null if the file could not be found
   */
  public String loadWorkflowIntegrationFile();
  /**
   * just the filename
   * @return defaults to Workflows.json
   */
  public String getWorkflowIntegrationFile();
  /**
   * according to calculated settings - see Configuration for more details
   * @return $HOME/Workflows.json
   */
  public String getWorkflowIntegrationFileComplete();
  
  /**
   * @return true if at least one file exists
   */
  public boolean hasWebexMeetingFiles();
  /**
   * @return a list of all Webex MeetingFiles
   */
  public List<String> getWebexMeetingFileNames();
  /**
   * 
   * @param filename to load
   * @return may be null
   */
  public InputStream getWebexMeetingFile(String filename);
}
