package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ADPManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ContentDefinitionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.DefinePropertyResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sub-action that maps unmapped properties of ADP content types to data definitions and marks the
 * project as modified in the internal context when a mapping is added.
 */
public class DefinePropertiesAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {
  public final static String CLASSNAME = DefinePropertiesAction.class.getName();

  public static final String IDENTIFIER = "DEFINEPROPERTIES";

  private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("projectDisplayName", "projectAcronym");
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("propertyDefinitionsByType");

  /**
   * Unlike CreateVersionAction there are no sub-action-only optional parameters, so null is passed
   * to validateConfig for them.
   */
  private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, AbstractActionSubActionBase.Optional>();
  static {
    OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
  }

  /**
   * from a JSONObject create an instance of this AutomationAction
   * 
   * @param debug             the logger
   * @param indent            the indent
   * @param localConfig       the ILocalConfig containing all env variables
   * @param parent            the parents action
   * @param stats             the statistics object for validation
   * @param actionsAndSubActionCfg the JSONObject describing the behavior of the AutomationAction
   * 
   * @return an instance of this AutomationAction
   */
  public static DefinePropertiesAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
      AutomationScriptValidationStats stats,
      JSONObject actionsAndSubActionCfg) {
    CommonData commonData = getCommonData(debug, parent, localConfig, actionsAndSubActionCfg);

    String displayName = actionsAndSubActionCfg.has("projectDisplayName")
        ? resolve(debug, localConfig, actionsAndSubActionCfg.getString("projectDisplayName"))
        : parent.getValue("projectDisplayName");
    String acronym = actionsAndSubActionCfg.has("projectAcronym")
        ? resolve(debug, localConfig, actionsAndSubActionCfg.getString("projectAcronym"))
        : parent.getValue("projectAcronym");

    if (localConfig.isOnlyValidation()) {
      // validate that JSONObject only includes expected parameters and create warnings
      // otherwise
      validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "DefinePropertiesAction", localConfig.isOnlyValidationWithInfo(),
          stats, parent, localConfig, actionsAndSubActionCfg,
          EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, null);
    } else {
      Boolean isEnabled = isEnabled(debug, parent, localConfig, actionsAndSubActionCfg);
      // A null result from isEnabled is treated as disabled, so the mandatory checks run only for
      // an explicitly enabled sub-action.
      if (isEnabled != null && isEnabled) {
        if (displayName == null) {
          throw new IllegalArgumentException(
              "Parameter 'projectDisplayName' is missing and no value available from parent action");
        }
        if (acronym == null) {
          throw new IllegalArgumentException("Parameter 'projectAcronym' is missing");
        }
        // check if all mandatory parameters exist
        if (!actionsAndSubActionCfg.has("propertyDefinitionsByType")) {
          throw new IllegalArgumentException("Parameter 'propertyDefinitionsByType' is missing");
        }
      }
    }

    // now fill them if they are existing otherwise default to parent
    // get property definitions by type
    Map<String, ConfigType> propDefsByType = new HashMap<String, DefinePropertiesAction.ConfigType>();
    // An absent key yields an empty map, e.g. for a disabled sub-action or in validation
    // mode.
    JSONObject typesObj = actionsAndSubActionCfg.has("propertyDefinitionsByType")
        ? actionsAndSubActionCfg.getJSONObject("propertyDefinitionsByType")
        : new JSONObject();
    Iterator<String> iter = typesObj.keys();
    while (iter.hasNext()) {
      String typeName = iter.next();
      // Each type maps to an object of property name to data definition name, e.g. {"Invoice":
      // {"amount": "Currency"}}.
      JSONObject propertyDefinition = typesObj.getJSONObject(typeName);
      propDefsByType.put(typeName, new ConfigType(typeName, propertyDefinition));
    }

    // An int in the config wins, then the parent's value; 5 is used only when both are absent.
    Integer maxBASQueryRetries = actionsAndSubActionCfg.has("maxBASQueryRetries")
        ? Integer.valueOf(actionsAndSubActionCfg.getInt("maxBASQueryRetries"))
        : ((Integer) parent.getValueInt("maxBASQueryRetries"));
    if (maxBASQueryRetries == null)
      maxBASQueryRetries = 5;

    return new DefinePropertiesAction(commonData, acronym, displayName, propDefsByType, maxBASQueryRetries);
  }

  /* -- internal classes -- */
  public static class ConfigType {
    public String typeName;
    public List<PropDef> propertyDefs = new ArrayList<DefinePropertiesAction.PropDef>();

    public ConfigType(String typeName, List<PropDef> propertyDefs) {
      this.typeName = typeName;
      this.propertyDefs = propertyDefs;
    }

    public ConfigType(String typeName, JSONObject json) {
      this.typeName = typeName;
      Iterator<String> iter = json.keys();
      while (iter.hasNext()) {
        String key = iter.next();
        // Every value must be a string; getString throws on a non-string value.
        String value = json.getString(key);
        propertyDefs.add(new PropDef(key, value));
      }
    }

    /**
     * Inverse of the JSON constructor: each property name becomes a key whose value is its data
     * definition name.
     */
    public JSONObject toJSON() {
      JSONObject obj = new JSONObject();
      for (PropDef propDef : propertyDefs) {
        obj.put(propDef.propertyName, propDef.dataDefinitionName);
      }
      return obj;
    }

    @Override
    public String toString() {
      return "ConfigType: typeName '" + typeName + "', PropertyDefs: " + propertyDefs;
    }
  }

  /**
   * A single mapping from a content type property name to a data definition name.
   */
  public static class PropDef {
    public String propertyName;
    public String dataDefinitionName;

    public PropDef() {
    }

    public PropDef(String propertyName, String dataDefinitionName) {
      this.propertyName = propertyName;
      this.dataDefinitionName = dataDefinitionName;
    }

    @Override
    public String toString() {
      return "PropDef: propertyName '" + propertyName + "', dataDefinitionName '" + dataDefinitionName + "'";
    }
  }

  /* -- non-static identifier -- */

  private String displayName;
  private String acronym;
  private Map<String, ConfigType> propDefsByType;
  private int maxBASQueryRetries;

  /**
   * constructor
   * 
   * @param commonData      the common data of this action
   * @param acronym         the ADP project acronym
   * @param displayName     the ADP project display name
   * @param propDefsByType  the definition of the type names each having another definition for properties by name
   * @param maxBASQueryRetries the number of retries to query the project name
   */
  public DefinePropertiesAction(CommonData commonData, String acronym, String displayName,
      Map<String, ConfigType> propDefsByType, int maxBASQueryRetries) {
    super(commonData, false);

    this.acronym = acronym;
    this.displayName = displayName;
    this.propDefsByType = propDefsByType;
    this.maxBASQueryRetries = maxBASQueryRetries;
  }

  /**
   * return the identifier of this type of ActionsAndSubActionConfig
   */
  @Override
  public String getIdentifier() {
    return IDENTIFIER;
  }

  @Override
  public boolean isDownloadResourceSubAction() {
    return false;
  }

  @Override
  public boolean isTestConnectionSubAction() {
    return false;
  }

  /**
   * convert to JSONObect using the format as used in the JSON configuration
   * document
   * 
   * @return a JSONObject as used in the JSON configuration document to describe
   *         this ActionsAndSubActionConfig
   */
  @Override
  public JSONObject toJSON() {
    JSONObject propDefsByTypeObj = new JSONObject();
    // Each type is written under its own typeName, which matches the map key set in
    // createFromJSON.
    Iterator<ConfigType> iter = propDefsByType.values().iterator();
    while (iter.hasNext()) {
      ConfigType type = iter.next();
      propDefsByTypeObj.put(type.typeName, type.toJSON());
    }

    JSONObject result = toJSONCommon();
    result.put("projectAcronym", this.acronym);
    result.put("projectDisplayName", this.displayName);
    result.put("propertyDefinitionsByType", propDefsByTypeObj);
    result.put("maxBASQueryRetries", maxBASQueryRetries);

    return result;
  }

  /**
   * main method to perform the AutomationSubAction definition on the provided
   * environment
   * 
   ** @param debug the logger
   ** @param indent the indent to use
   ** @param rConfig the retrieval config to be used to talk to the cluster and
   ** to the ADP endpoint
   ** @param localConfig the ILocalConfig to be used
   ** @param globalContext the globalContext to use (values provided with the
   ** configuration)
   ** @param internalContext the internalContext to use (containing intermediate
   ** values created during processing)
   */
  @Override
  public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
      Map<String, String> globalContext, Map<String, Object> internalContext) {

    boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
    String indentStr = getIndent(indent);

    long start = System.currentTimeMillis();

    AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(),
        indentStr, localConfig, globalContext, internalContext);
    if (disabledCheckResult != null) {
      return disabledCheckResult;
    }

    printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

    final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
    final String adpRESTEndpointUrl = localConfig.getADPDesignerRESTEndpointUrl();

    try {

      ADP_PRJ adpPrj = null;
      // A project already found by an earlier sub-action in this run is reused, which avoids
      // another BAS search with retries.
      if( internalContext.get("project") != null ) adpPrj = (ADP_PRJ) internalContext.get("project");
      else {

        // 1. search for the ADPProject with provided display name and acronym
        adpPrj = BASManagerUtil.searchForADPProject(debug, rConfig, basRESTEndpointUrl, displayName, acronym,
            maxBASQueryRetries);
        if (adpPrj == null) {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Failure to find ADP project '" + displayName + "', acronym '" + acronym + "'");
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
              : AutomationActionStatus.FAILURE;
        }
        
        // store the project within the internal context
        internalContext.put("project", adpPrj);
      }

      boolean adpProjectModified = false;
      // Keeps a modification reported by an earlier sub-action so it is not lost when the flag is
      // written back.
      if( internalContext.get("projectModified") != null) adpProjectModified |= ((Boolean) internalContext.get("projectModified"));
      
      // 2. check if content definitions return defined properties for the provided type names
      boolean isSkipped = true;
      // Content definitions are read once before the loop, so mappings added here are not
      // reflected in later lookups.
      ContentDefinitionResult contentDefinition = ADPManagerUtil.getContentDefinitions(debug, rConfig, adpRESTEndpointUrl, adpPrj);

      // 3.1 iterate over all specified properties and define if not yet defined
      Iterator<Map.Entry<String, ConfigType>> iter = propDefsByType.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, ConfigType> entry = iter.next();
        String typeName = entry.getKey();
        ConfigType configType = entry.getValue();

        if (isFineLoggable) {
          debug.log(LogLevel.FINE, CLASSNAME, "run", "Handling type '" + typeName + "'");
        }

        // 3.2 get type
        ContentDefinitionResult.Type type = contentDefinition.getType(typeName);
        // An unknown type stops the whole sub-action; mappings already added for earlier types
        // remain and projectModified is not written back.
        if (type == null) {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Failure to define properties for type '" + typeName + "' - Type not found");
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
              : AutomationActionStatus.FAILURE;
        }

        // 3.3 iterate over properties
        for (PropDef propDef : configType.propertyDefs) {

          // 3.4 get property definition by name
          ContentDefinitionResult.Property property = type.getProperty(propDef.propertyName);
          // An unknown property likewise stops the sub-action before the context is updated.
          if (property == null) {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure to define property '" + propDef.propertyName + "' for type '" + typeName
                    + "' - property not found not found");
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                : AutomationActionStatus.FAILURE;
          }

          // 3.5 only maps if not yet mapped
          if (property.isUnmapped()) {
            // 3.6 add mapping
            DefinePropertyResult definedProperty = ADPManagerUtil.defineProperty(debug, rConfig, adpRESTEndpointUrl, adpPrj,
                type.id, property, propDef.dataDefinitionName);
            if (definedProperty.success) {
              adpProjectModified = true;
              isSkipped = false;
              printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully defined property '"
                  + propDef.propertyName + "' - " + definedProperty.toString());
            } else {
              printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to define property '"
                  + propDef.propertyName + "' for type '" + typeName + "' - " + definedProperty.toString());
              // A failed mapping returns at once without storing projectModified, even if earlier
              // properties were mapped successfully.
              return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                  : AutomationActionStatus.FAILURE;
            }
          } else printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping definition of property '"
              + propDef.propertyName + "' as it is already mapped - " + property.toString());
        }
      }

      // update internal context for properties which are modified within this action
      if( internalContext.get("projectModified") != null) adpProjectModified |= ((Boolean) internalContext.get("projectModified"));
      // CreateVersionAction reads this flag to decide whether a new snapshot is required.
      internalContext.put("projectModified", adpProjectModified);
      
      // SKIP is returned when every listed property was already mapped, including when the type
      // map is empty.
      if (isSkipped) {
        printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
            "Skipped defining all properties - Properties were already defined");

        return AutomationActionStatus.SKIP;
      } else {
        printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully defined properties");

        return AutomationActionStatus.SUCCESS;
      }
    } finally {
      printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
    }
  }
}
