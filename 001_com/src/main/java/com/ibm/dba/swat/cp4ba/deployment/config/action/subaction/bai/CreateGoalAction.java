package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Goal;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sub-action that creates a BAI goal by name. It is idempotent: if a goal with that name already
 * exists, the action is skipped and the existing goal is published as "goal" in internalContext
 * for later sub-actions.
 */
public class CreateGoalAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = CreateGoalAction.class.getName();
	
	public final static String IDENTIFIER = "CREATEGOAL";
	
	private static final String GOALNAME = "goalName";
	private static final String GOALPRIORITY = "goalPriority";
	private static final String GOALCOLOR = "goalColor";
	
	private static final String GOALDESCRIPTION = "goalDescription";
	private static final String GOALCATEGORY = "goalCategory";
	private static final String GOALSTARTDATE = "goalStartDate";
	private static final String GOALVALIDUNTIL = "goalValidUntil";
	
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(GOALNAME, GOALPRIORITY, GOALCOLOR);
	/**
	 * The defaults shown here are descriptive labels used only in validation output. The actual
	 * defaults are applied in createFromJSON.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	
	static {
		OPTIONALCONFIGPARAMS.put(GOALDESCRIPTION, new Optional(true, ""));
		OPTIONALCONFIGPARAMS.put(GOALCATEGORY, new Optional(true, "-null-"));
		OPTIONALCONFIGPARAMS.put(GOALSTARTDATE, new Optional(true, "-null- (now)"));
		OPTIONALCONFIGPARAMS.put(GOALVALIDUNTIL, new Optional(true, "-null- (indefinite)"));	
	}
	
	private String goalName;
	private String goalDescription;
	private String goalCategory;
	private String goalPriority;
	private String goalColor;
	private ZonedDateTime goalStartDate;
	private ZonedDateTime goalValidUntil;
	
	public static CreateGoalAction createFromJSON(final ILog debug,
			final int indent,
			final ILocalConfig localConfig,
			final IAction parent,
			final AutomationScriptValidationStats stats,
			final JSONObject config) {
		
		final CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,  "CreateGoalAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (!config.has(GOALNAME)) {
					throw new IllegalArgumentException("Parameter '" + GOALNAME + "' is missing");
				}

				if (!config.has(GOALPRIORITY)) {
					throw new IllegalArgumentException("Parameter '" + GOALPRIORITY + "' is missing");
				}

				if (!config.has(GOALCOLOR)) {
					throw new IllegalArgumentException("Parameter '" + GOALCOLOR + "' is missing");
				}

			}
		}
		
		final String goalName = config.has(GOALNAME) ? resolve(debug, localConfig, config.getString(GOALNAME)) : null;
		final String goalPriority = config.has(GOALPRIORITY) ? resolve(debug, localConfig, config.getString(GOALPRIORITY)) : null;
		final String goalColor = config.has(GOALCOLOR) ? resolve(debug, localConfig, config.getString(GOALCOLOR)) : null;
		
		final String goalDescription = config.has(GOALDESCRIPTION) ? resolve(debug, localConfig, config.getString(GOALDESCRIPTION)) : null;
		final String goalCategory = config.has(GOALCATEGORY) ? resolve(debug, localConfig, config.getString(GOALCATEGORY)) : null;
		
		final Instant goalStartDateInstant = getInstant(debug, localConfig, config, GOALSTARTDATE);
		final Instant goalValidUntilInstant = getInstant(debug, localConfig, config, GOALVALIDUNTIL);

		return new CreateGoalAction(commonData,
				goalName,
				goalDescription,
				goalCategory,
				goalPriority,
				goalColor,
				goalStartDateInstant == null ? ZonedDateTime.now() : ZonedDateTime.ofInstant(goalStartDateInstant, ZoneId.of("UTC")),
				goalValidUntilInstant == null ? null : ZonedDateTime.ofInstant(goalValidUntilInstant, ZoneId.of("UTC")));
	}
	
	/**
	 * A date of the config; null when it is not set. A script's text holds the dates as ISO-8601
	 * instants ("2024-01-31T00:00:00Z"); a config built in code holds Instants.
	 */
	private static Instant getInstant(final ILog debug, final ILocalConfig localConfig, final JSONObject config, final String key) {
		if (!config.has(key)) {
			return null;
		}
		final Object value = config.get(key);
		return value instanceof Instant ? (Instant) value : Instant.parse(resolve(debug, localConfig, config.getString(key)));
	}

	public CreateGoalAction(final CommonData commonData,
			final String goalName,
			final String goalDescription,
			final String goalCategory,
			final String goalPriority,
			final String goalColor,
			final ZonedDateTime goalStartDate,
			final ZonedDateTime goalValidUntil) {
		super(commonData, false);
				
		this.goalName = goalName;
		this.goalDescription = goalDescription;
		this.goalCategory = goalCategory;
		this.goalPriority = goalPriority;
		this.goalColor = goalColor;
		this.goalStartDate = goalStartDate;
		this.goalValidUntil = goalValidUntil;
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
	
	@Override
	public JSONObject toJSON() {
		final JSONObject result = toJSONCommon();
		
		result.put(GOALNAME, this.goalName);
		result.put(GOALDESCRIPTION, this.goalDescription);
		result.put(GOALCATEGORY, this.goalCategory);
		result.put(GOALPRIORITY, this.goalPriority);
		result.put(GOALCOLOR, this.goalColor);
		// goalStartDate is never null when built through createFromJSON, but it would throw here
		// if the constructor were called with null.
		result.put(GOALSTARTDATE, this.goalStartDate.toInstant());
		// a missing end date means the goal is valid indefinitely
		result.put(GOALVALIDUNTIL, this.goalValidUntil == null ? null : this.goalValidUntil.toInstant());
		
		return result;
	}
	
	@Override
	protected String getSubActionLabel(final Class clazz, final boolean isDisabled) {
		final String superLabel = super.getSubActionLabel(clazz, isDisabled);
		
		return superLabel +
				(this.description==null ? (" - goal " + this.goalName) : "");
	}
	
	@Override
	public AutomationActionStatus run(final ILog debug, final int indent, final RetrievalConfig rConfig, final ILocalConfig localConfig, final Map<String,String> globalContext, final Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		final AutomationActionStatus disabledCheckResult = super.handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		final String baiBPCRESTEndpointUrl = localConfig.getBAIBPCRESTEndpointUrl();
		
		try {
			// check if goal exists
			Goal goal = BAIManagerUtil.getGoal(debug, rConfig, baiBPCRESTEndpointUrl, this.goalName);
			if (goal.hasError()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure to determine existance of goal '"+goal+"' - Message: '" + goal.outputMessage + "'");

				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// if goal already exists
			if (goal.doesExist()) {
				// skip action
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping creation of goal '"+this.goalName+"' - Goal already exists");
				
				// Publishing the existing goal lets later sub-actions use it the same way as a
				// newly created one.
				internalContext.put("goal", goal);
				
				return AutomationActionStatus.SKIP;
			}

			// create goal
			goal = BAIManagerUtil.createGoal(debug, rConfig, baiBPCRESTEndpointUrl, this.goalName, this.goalDescription, this.goalCategory, this.goalPriority, this.goalColor, this.goalStartDate, this.goalValidUntil);

			if (goal.hasError()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failute to create goal '" + this.goalName + "' - Message: '" + goal.outputMessage + "'");

				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// A create call with no error that still reports no existing goal is treated as a
			// failure below.
			if (goal.doesExist()) {
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully created goal '"+this.goalName+"' (Id '" + goal.id + "')");
				internalContext.put("goal", goal);
				return AutomationActionStatus.SUCCESS;
			}

			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
					"Failure creating goal '"+this.goalName+"' - Message: '" + goal.outputMessage + "'");
			
			return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;

		} finally {
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
	
}
