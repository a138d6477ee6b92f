/*
 * Builds and runs a deployment sub-action that either deletes a named viewer map through an ICN
 * REST endpoint or creates a new one by copying an existing map, optionally moving or removing its
 * viewer mappings first. createFromJSON checks the JSON config, reads its parameters and
 * constructs the action, and toJSON writes the same keys back out. run logs in, fetches the
 * current viewer maps once, then branches on the action. Each failed step returns FAILURE or
 * FAILUREANDSKIPREMAINING depending on isSkipSubactionsOnFailure, while a target that is already
 * in the wanted state yields SKIP.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_COPY_DELETE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.SERVERTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.DeleteViewerMapResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.SaveViewerMapResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMap;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMappings;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMaps;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.Viewers;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageViewerMapsAction extends AbstractActionSubActionBase implements ISubAction {

	public final static String CLASSNAME = ManageViewerMapsAction.class.getName();
	
	public static final String IDENTIFIER= "MANAGEVIEWERMAPS";
	
	
	private static final String ACTION = "action";
	private static final String VIEWERMAPNAME = "viewerMapName";

	
	private static final String SOURCEVIEWERMAPNAME = "sourceViewerMapName";
	private static final String VIEWERMAPID = "viewerMapId";
	private static final String VIEWMAPDESCRIPTION = "viewerMapDescription";
	private static final String VIEWERORDER = "viewerOrder";
	private static final String VIEWERMAPPINGNAME_KEY = "viewerMappingName";
	private static final String SERVERTYPE_KEY = "serverType";
	private static final String TARGETPOSITION_KEY = "targetPosition";
	
	
	/**
	 * Mandatory keys handed to validateConfig in validation-only mode; outside that mode the same
	 * two keys are checked by hand in createFromJSON, but only when the action is enabled.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList( 
			ACTION,
			VIEWERMAPNAME
		);
	/**
	 * Optional keys handed to validateConfig together with their Optional descriptors; viewerOrder
	 * is the only one registered with false as its first argument.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
	static {
		OPTIONALCONFIGPARAMS.put(SOURCEVIEWERMAPNAME, new Optional(true, "-none-"));
		OPTIONALCONFIGPARAMS.put(VIEWERMAPID, new Optional(true, "-none-"));
		OPTIONALCONFIGPARAMS.put(VIEWMAPDESCRIPTION, new Optional(true, "-none-"));
		OPTIONALCONFIGPARAMS.put(VIEWERORDER, new Optional(false, "-none-"));
	}
	
	/**
	 * One entry of the viewerOrder list: which viewer mapping to act on, for which server type,
	 * and the target position that run passes to ViewerMappings.reorderViewerMapping, in list
	 * order.
	 */
	public static class OrderInstruction {
		
		public String viewerMappingName;
		public SERVERTYPE serverType;
		public int position;
		
		public OrderInstruction(JSONObject config) {
			// Missing keys fall back to an empty name, a null server type and position -1; run
			// logs any negative position as a removal rather than a move.
			this.viewerMappingName = config.has(VIEWERMAPPINGNAME_KEY) ? config.getString(VIEWERMAPPINGNAME_KEY) : ""; 
			this.serverType = config.has(SERVERTYPE_KEY) ? SERVERTYPE.parse(config.getString(SERVERTYPE_KEY)) : null;
			this.position = config.has(TARGETPOSITION_KEY) ? config.getInt(TARGETPOSITION_KEY) : -1; 
		}
		
		public OrderInstruction(String viewerMappingName, SERVERTYPE serverType, int position) {
			super();
			this.viewerMappingName = viewerMappingName;
			this.serverType = serverType;
			this.position = position;
		}
		
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(VIEWERMAPPINGNAME_KEY, this.viewerMappingName);
			// The server type is written by its labelLong, the form that run also uses in its
			// messages.
			result.put(SERVERTYPE_KEY, this.serverType.labelLong);
			result.put(TARGETPOSITION_KEY, this.position);
			return result;
		}
	}
	
	
	/**
	 * In validation-only mode, problems are reported through validateConfig, which gets the logger
	 * only when info logging is on, instead of being thrown here. In both modes parsing then
	 * continues with getString on action and viewerMapName, so a config without them still fails
	 * at that point.
	 */
	public static ManageViewerMapsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		
		final AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
		if ( localConfig.isOnlyValidation()) {
			validateConfig(
					debug.isInfoLoggable(CLASSNAME) ? debug : null, 
					indent, false,
					ManageViewerMapsAction.class.getSimpleName(), 
					localConfig.isOnlyValidationWithInfo(),
					
					stats, 
					parent, 
					localConfig,
					config, 
					
					null, // obsolete Params
					EXPECTEDCONFIGPARAMS, 
					
					null, // replaced Params
					OPTIONALCONFIGPARAMS);
		} else {
			// A null result is treated like false, so the mandatory-key checks are skipped for a
			// disabled action.
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ( isEnabled != null && isEnabled.booleanValue()) {
				// check mandatory fields
				if ( ! config.has(ACTION)) throw new IllegalArgumentException( "Parameter '"+ACTION+"' is missing");
				
				if ( ! config.has(VIEWERMAPNAME)) throw new IllegalArgumentException( "Parameter '"+VIEWERMAPNAME+"' is missing");
			}
		}
		
		final ACTION_COPY_DELETE action = ACTION_COPY_DELETE.parse(config.getString(ACTION));
		final String viewerMapName =  config.getString(VIEWERMAPNAME);
		String viewerMapId = config.has(VIEWERMAPID) ? config.getString(VIEWERMAPID) : null;
		String viewerMapDescription = config.has(VIEWMAPDESCRIPTION) ? config.getString(VIEWMAPDESCRIPTION) : null;
		String sourceViewerMapName = config.has(SOURCEVIEWERMAPNAME) ? config.getString(SOURCEVIEWERMAPNAME) : null;
		
		List<OrderInstruction> viewerOrder = new ArrayList<>();
		// Only COPY needs the source name, a default id and the order list; for DELETE viewerOrder
		// stays empty and sourceViewerMapName may be null.
		if ( action == ACTION_COPY_DELETE.COPY ) {
			if ( sourceViewerMapName == null)  throw new IllegalArgumentException( "Parameter '"+SOURCEVIEWERMAPNAME+"' is missing when action '"+action+"' is specified");  
			
			if ( viewerMapId == null) {
				// The default id is the name with spaces removed, e.g. "My Viewer Map" gives
				// "MyViewerMap"; other characters are kept as they are.
				viewerMapId = viewerMapName.replace(" ", "");
			}
			
			// A missing viewerOrder key gives length 0, so the list stays empty and no reordering
			// happens in run.
			JSONArray orderArr = config.has(VIEWERORDER) ? config.getJSONArray(VIEWERORDER) : null;
			final int len = orderArr != null ? orderArr.length() : 0;
			for (int i=0; i<len; i++) {
				viewerOrder.add( new OrderInstruction( orderArr.getJSONObject(i)));
			}
		}
		
		
		
		return new ManageViewerMapsAction(
				commonData,
				action,
				viewerMapName,
				viewerMapId,
				viewerMapDescription,
				sourceViewerMapName,
				viewerOrder);
	}

	
	
	/**
	 * Set once by the constructor; run reads these fields and never changes them.
	 */
	private ACTION_COPY_DELETE action;
	private String viewerMapName;
	private String viewerMapId;
	private String viewerMapDescription;
	private String sourceViewerMapName;
	private List<OrderInstruction> viewerOrder;
	
	
	public ManageViewerMapsAction(CommonData commonData, 
			ACTION_COPY_DELETE action, 
			String viewerMapName, 
			String viewerMapId, 
			String viewerMapDescription,
			String sourceViewerMapName,
			List<OrderInstruction> viewerOrder) {
		super(commonData, false);
		this.action = action;
		this.viewerMapName = viewerMapName;
		this.viewerMapId = viewerMapId;
		this.viewerMapDescription = viewerMapDescription; 
		this.sourceViewerMapName = sourceViewerMapName;
		this.viewerOrder = viewerOrder;
	}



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
	 * viewerMapId and viewerMapDescription are written only when non-null, and the source name
	 * only for COPY. viewerOrder is always written, as an empty array for DELETE, so the output
	 * holds every key createFromJSON reads.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		result.put(ACTION, action.label);
		result.put(VIEWERMAPNAME, this.viewerMapName);
		if ( viewerMapId != null) result.put(VIEWERMAPID, this.viewerMapId);
		if ( viewerMapDescription != null) result.put(VIEWMAPDESCRIPTION, this.viewerMapDescription);
		if ( this.action == ACTION_COPY_DELETE.COPY ) result.put(SOURCEVIEWERMAPNAME, this.sourceViewerMapName);
		
		final JSONArray orderInstructions = new JSONArray();
		for (OrderInstruction instruction: this.viewerOrder) {
			orderInstructions.put(instruction.toJSON());
		}
		result.put(VIEWERORDER, orderInstructions);
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig,  ILocalConfig localConfig,  Map<String/*globalVarName*/, String/*globalVarValue*/> globalContext, Map<String/*internalVarName*/, Object/*internalVarValue*/> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);

		final long start = System.currentTimeMillis();
		
		// A non-null status means the sub-action must not run; it is returned before the start
		// message and before the try block, so no completion message is printed in that case.
		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable,  getClass(),  indentStr,  localConfig, globalContext, internalContext );
		if ( disabledCheckResult != null ) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(),  indentStr);

		final String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		
		
		
		// The finally block prints the completion message with the elapsed time since start,
		// whether run returns early, succeeds or throws.
		try {
		
			// login to ICN
			final ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
			// Without a login no later call can be made, so a failed login aborts the whole
			// sub-action.
			if ( icnLogin.isFailure() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// get viewer maps from ICN
			final ViewerMaps viewerMaps = ICNManagerUtil.getViewerMaps(icnLogin);
			// This single list of existing viewer maps serves both branches: the existence check
			// for the target name and, for COPY, the lookup of the source map.
			if ( !viewerMaps.isSucess() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage Viewer Maps - Error getting Viewer Maps " + viewerMaps.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// Deleting a map that does not exist returns SKIP, not FAILURE, so running the same
			// deletion twice is harmless.
			if ( this.action == ACTION_COPY_DELETE.DELETE ) {
				
				if ( viewerMaps.hasViewerMapWithName(this.viewerMapName) == false ) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of Viewer Map '"+this.viewerMapName+" -  Viewer Map does not exist");
					return AutomationActionStatus.SKIP;
				}
				
				final ViewerMap viewerMap = viewerMaps.getViewerMapByName(this.viewerMapName);
			
				final DeleteViewerMapResult deletionResult = ICNManagerUtil.deleateViewerMap(icnLogin, viewerMap);
				if ( !deletionResult.isSucess() ) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete Viewer Map '"+this.viewerMapName+"' - Error: "+deletionResult.getErrorMessage());
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted Viewer Map '"+this.viewerMapName+"'");
			} else if ( this.action == ACTION_COPY_DELETE.COPY ) {

				// When a map with the target name already exists, COPY returns SKIP and changes
				// nothing, even if the configured description or viewer order differ from it.
				if ( viewerMaps.hasViewerMapWithName(this.viewerMapName) ) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of Viewer Map '"+this.viewerMapName+" -  Viewer Map already exists");
					return AutomationActionStatus.SKIP;
				}
				
				// getViewerMapByName returns null when no map has that name, and a missing source
				// is a failure rather than a skip.
				final ViewerMap toCopyViewerMap = viewerMaps.getViewerMapByName(this.sourceViewerMapName);
				if ( toCopyViewerMap == null ) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create Viewer Map '"+this.viewerMapName+"' based on Viewer Map '"+this.sourceViewerMapName+"' - Source Viewer Map not found");
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}

				// The viewer list is needed only as input to reorderViewerMapping for each order
				// instruction.
				final Viewers viewers = ICNManagerUtil.getViewers(icnLogin);
				if ( !viewers.isSucess() ) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create Viewer Map '"+this.viewerMapName+"' based on Viewer Map '"+this.sourceViewerMapName+"' - Error getting Viewers: " + viewers.getErrorMessage());
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				
				
				
				// The copied mappings of the source map are changed in memory by the loop below
				// and only then saved under the new name, so the source map itself is never
				// modified.
				final ViewerMappings viewerMappings = ICNManagerUtil.copyViewerMap(icnLogin, toCopyViewerMap);
				if ( !viewerMappings.isSucess() ) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create Viewer Map '"+this.viewerMapName+"' based on Viewer Map '"+this.sourceViewerMapName+"' - Error getting copy of source Viewer Map: " + viewerMappings.getErrorMessage());
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}

				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to create Viewer Map '"+this.viewerMapName+" based on Viewer Map '"+this.sourceViewerMapName+"'");
				
				// Instructions run in list order, each on the result of the one before. A non-null
				// result string is an error message and aborts before saveViewerMap, so no new map
				// is created.
				for (OrderInstruction orderInstruction: this.viewerOrder) {
					final String viewerMappingName = orderInstruction.viewerMappingName;
					final SERVERTYPE serverType = orderInstruction.serverType;
					final int position = orderInstruction.position;
					
					final String result = viewerMappings.reorderViewerMapping(viewers, viewerMappingName, serverType, position);
					if ( result != null ) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create Viewer Map '"+this.viewerMapName+"' based on Viewer Map '"+this.sourceViewerMapName+"' - Error moving '"+viewerMappingName+"' for Repository Type '"+serverType.labelLong+"' to position '"+position+"' - Error: "+result);
						return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}
					final String text1;
					final String text2;
					// A negative position is reported as a removal and a position of zero or more
					// as a move, e.g. position 2 prints "Moved ... to position '2'".
					if ( position < 0 ) {
						text1 = "Removed";
						text2 = "";
					} else {
						text1 = "Moved";
						text2 = " to position '"+position+"'";
					}
					if ( isFineLoggable ) debug.log(LogLevel.FINE, CLASSNAME, "run", text1+" '"+viewerMappingName+"' for Repository Type '"+serverType.labelLong+"'"+text2);
					// Echoed to the console as well, regardless of the log level checked on the
					// line above.
					SysOut.println(indentStr+text1+" '"+viewerMappingName+"' for Repository Type '"+serverType.labelLong+"'"+text2);
				}
				

				
				// When no description is configured, the source map's description is reused. When
				// the action was built by createFromJSON, viewerMapId is never null here because
				// it was defaulted from the name.
				final SaveViewerMapResult creationResult = ICNManagerUtil.saveViewerMap(icnLogin, this.viewerMapName, this.viewerMapId, viewerMapDescription != null ? viewerMapDescription : toCopyViewerMap.getDescription(), viewerMappings);
				if ( !creationResult.isSucess() ) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create Viewer Map '"+this.viewerMapName+"' based on Viewer Map '"+this.sourceViewerMapName+"' - Error creating Viewer Map: " + creationResult.getErrorMessage());
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created Viewer Map '"+viewerMapName+"' ("+viewerMapId+")");
			}

			// Reached after a successful DELETE or COPY; an action value that matches neither
			// branch also ends here as SUCCESS without any change.
			return AutomationActionStatus.SUCCESS;
		} finally {
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
		
	}
	
}
