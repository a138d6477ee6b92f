/*
 * Builds one OPSAction with up to three sample sub-actions chosen by flags, and a main method that
 * turns it into JSON and back. getSample creates the parent first. It then adds each enabled
 * sub-action in a fixed order (create model, add binary, test prediction), and each sub-action's
 * CommonData takes that parent as its first argument. All three sub-actions receive the same name
 * string that was given to the parent.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase.CommonData;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.OPSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.AddBinaryAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.CreateModelAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.TestPredictionAction;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import org.json.JSONObject;

public class OPSActionSampleConfig {
    /**
     * With all three flags false, the result is a parent with no sub-actions. The flag order
     * matches the order in which sub-actions are added.
     */
    public static OPSAction getSample(boolean createModelAction, boolean addBinaryAction, boolean testPredictionAction) {
        boolean isEnabled = true;
        boolean isSkipSubactionsOnFailure = false;
        String description = "An OPS Action doing something";
        String relativeBasePath = "1_OPS";
        String name = "service-payment-default-risk";
        OPSAction opsAction = new OPSAction( 
                                       null
                                     , isEnabled
                                     , isSkipSubactionsOnFailure
                                     , description
                                     , relativeBasePath
                                     , name
                                     );
        // This JSON file name is used only by the create-model sub-action.
        String file = "service-payment-default-risk.json";
                
        if (createModelAction) {
            
            CreateModelAction createModelSubAction = new CreateModelAction(
                      new CommonData(opsAction, null, isEnabled, false, "id", "Create Model", 0, 0, null, null, false)
                    , name
                    , file
                    );
            opsAction.addSubAction(createModelSubAction);
        }
        
        if (addBinaryAction) {
            // The binary file name is used only by this sub-action, together with the shared name.
            String binaryFile = "service-payment-default-risk-v0-archive.pkl";
            AddBinaryAction addBinarySubAction = new AddBinaryAction(
                      new CommonData(opsAction, null, isEnabled, false, "id", "Add Binary to Model", 0, 0, null, null, false)
                      , name
                      , binaryFile
                    );
            opsAction.addSubAction(addBinarySubAction);
        }
        
        if (testPredictionAction) {
            // Two file names are passed, input first and comparison second, along with the shared
            // name.
            String testInput = "test_input.json";
            String testCompare = "test_compare.json";
            TestPredictionAction testPredictionSubAction = new TestPredictionAction(
                      new CommonData(opsAction, null, isEnabled, false, "id", "Test Prediction", 0, 0, null, null, false)
                      , name
                      , testInput
                      , testCompare
                    );
            opsAction.addSubAction(testPredictionSubAction);
        }
        
        
        return opsAction;
    }
    
    public static void main(String[] args) {
        GEO geo = GEO.parse("EMEA");
        ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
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
        
        // All three flags are true, so the sample has all three sub-actions.
        OPSAction adsAction = getSample(true, true, true);
        JSONObject jsonObj = adsAction.toJSONObject();
        SysOut.println(jsonObj.toString(1));
        // The rebuilding constructor takes the same argument order as in the OCP sample: logger,
        // 0, null, local config, stats, JSON.
        OPSAction restoredAdsAction = new OPSAction(debug, 0, null, localConfig, stats, jsonObj);
        SysOut.println(restoredAdsAction);
    }
}
