/*
 * Creates and deletes entry templates in the repository behind one named desktop, driven by a JSON
 * configuration. createFromJSON turns that configuration into a list of EntryTemplate objects, and
 * toJSON writes the same keys back out. run logs in, resolves the desktop, its default repository
 * connection and the list of existing entry templates. It then works through the configured
 * templates in order: it deletes existing ones, or builds, saves, unlocks and optionally
 * re-secures new ones. A cached list of templates and a lazily loaded directory result are shared
 * across all entries in one run. lookupUserOrGroup turns a principal name into exactly one user or
 * group, and every failure ends the run with FAILURE or FAILUREANDSKIPREMAINING.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.shared.Entity;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Folder;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerP8Util;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktops;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate.P8EntryTemplate;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate.P8EntryTemplatePropertiesStub;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate.P8EntryTemplates;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.DeleteItemsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.Item;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ConnectionConfigurationDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClass;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClassDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClasses;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8LoginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permission;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permissions;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8DirectoriesResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageEntryTemplateAction extends AbstractActionSubActionBase implements ISubAction {

	/**
	 * Default version a document is added as. Only label is read in this class: parse matches it
	 * and EntryTemplate.toJSON writes it, so a serialised config reads back to the same constant.
	 */
	public static enum VERSION {
		MAJOR("MAJOR","major","Major"), MINOR("MINOR","minor","Minor");		
		
		/**
		 * Upper-case key form of the version; it is not consulted by parse or by the JSON code
		 * here.
		 */
		public final String identifier;
		/**
		 * Lower-case form ("major" or "minor"); this is the exact text EntryTemplate.toJSON emits
		 * for defaultVersion.
		 */
		public final String label;
		public final String labelUpper;

		private VERSION(String identifier, String label, String labelUpper) {
			this.identifier = identifier;
			this.label = label;
			this.labelUpper = labelUpper;
		}

		/**
		 * Matches the label ignoring case, so "MAJOR", "Major" and "major" all give MAJOR. Any
		 * other text, including null (equalsIgnoreCase(null) is false), throws
		 * IllegalArgumentException listing both valid labels. When called from the EntryTemplate
		 * JSON constructor, that exception aborts parsing of the whole configuration.
		 */
		public static VERSION parse(String value) {
			if ( VERSION.MAJOR.label.equalsIgnoreCase(value) ) {
				return VERSION.MAJOR;
			} else if ( VERSION.MINOR.label.equalsIgnoreCase(value) ) {
				return VERSION.MINOR;
			} else {
				throw new IllegalArgumentException(value + " is not a valid version identifier. Valid are ["+MAJOR.label+", "+MINOR.label+"]");
			}
		}
	}

	/**
	 * Fully qualified class name, used as the logger key for the info and fine logging checks and
	 * as the class label in every log message.
	 */
	public static final String CLASSNAME = ManageEntryTemplateAction.class.getName();
	/**
	 * Value returned by getIdentifier for this sub-action.
	 */
	public static final String IDENTIFIER = "MANAGEENTRYTEMPLATES";
	
	/**
	 * Top-level configuration keys: the desktop id looked up in run, and the array of template
	 * entries. Both are listed in EXPECTEDCONFIGPARAMS.
	 */
	public static final String DESKTOP = "desktop";
	public static final String ENTRYTEMPLATES = "entryTemplates";
	
	/**
	 * Keys read from, and written to, each element of the entryTemplates array. action selects
	 * delete or add in run; type is passed to the P8EntryTemplate constructor.
	 */
	public static final String ENTRYTEMPLATE_ACTION = "action";
	public static final String ENTRYTEMPLATE_TYPE = "type";
	
	/**
	 * name is the key run uses to find an existing template via getEntryTemplateByName, so it
	 * decides whether an add is skipped or a delete has anything to remove.
	 */
	public static final String ENTRYTEMPLATE_NAME = "name";
	public static final String ENTRYTEMPLATE_NEWNAME = "newName";
	public static final String ENTRYTEMPLATE_DESCRIPTION = "description";
	public static final String ENTRYTEMPLATE_USEFORCHECKING = "useForChecking";
	
	/**
	 * Flags for where properties can be viewed or edited; each is applied in run only when present
	 * in the entry.
	 */
	public static final String ENTRYTEMPLATE_VIEWEDIT_INVIEWER = "viewOrEditInViewer";
	public static final String ENTRYTEMPLATE_VIEWEDIT_INPROPSWINDOW = "viewOrEditInPropertiesWindow";
	public static final String ENTRYTEMPLATE_VIEWEDIT_DOCINFOPANE = "viewOrEditInDocmentInfoPane";
	
	/**
	 * defaultSaveInFolder is mandatory when adding: run fails the entry if it is missing, before
	 * any remote save, and otherwise resolves it as a folder path.
	 */
	public static final String ENTRYTEMPLATE_SHOWSAVEIN = "showSaveIn";
	public static final String ENTRYTEMPLATE_DEFAULTSAVELOCATION = "defaultSaveInFolder";
	public static final String ENTRYTEMPLATE_REQUIRETOADDTOFOLDER= "requireToAddToFolder";
	public static final String ENTRYTEMPLATE_REQUIRETOADDTODEFAULTORCHILDFOLDER = "requireToAddToDefaultOrChildFolder";
	
	/**
	 * Class and layout keys. A customLayoutFile without classDefinitionName fails the entry in
	 * run; the file is resolved relative to the parent's resource path.
	 */
	public static final String ENTRYTEMPLATE_SHOWPROPERTIESSECTION = "showPropertiesSection";
	public static final String ENTRYTEMPLATE_CLASSDEFINITIONNAME = "classDefinitionName";
	public static final String ENTRYTEMPLATE_HIDECLASS = "hideClass";
	public static final String ENTRYTEMPLATE_LAYOUTFILE = "customLayoutFile";
	
	/**
	 * itemPermissions edits the new template's instance security before it is saved, unlike
	 * sharePermissions, which is applied afterwards.
	 */
	public static final String ENTRYTEMPLATE_SHOWSECURITYSECTION = "showSecuritySection";
	public static final String ENTRYTEMPLATE_OVERRIDESECURITYFROMCLASS = "overwriteSecurityOfSelectedClass";
	public static final String ENTRYTEMPLATE_ITEMPERMISSIONS = "itemPermissions";

	public static final String ENTRYTEMPLATE_INHERITSECURITYFROMPARENTFOLDER = "inheritSecurityFromParentFolder";
	

	/**
	 * Keys for the kinds of items the template allows to be added; each maps to one setter call in
	 * run.
	 */
	public static final String ENTRYTEMPLATE_ALLOWADDLOCALDOCUMENT = "allowAddLocalDocument";
	public static final String ENTRYTEMPLATE_ALLOWADDINFORMATION = "allowAddInformationAboutDoc";
	public static final String ENTRYTEMPLATE_ALLOWADDLINKTOEXTERNAL = "allowAddLinkToExternalDocument";
	public static final String ENTRYTEMPLATE_AUTOMAICALLYCLASSIFY = "automaticallyClassifyDocContent";
	public static final String ENTRYTEMPLATE_ALLOWSDOCSWITHDUPLICATEFILENAMES = "allowDocsWithDuplicateFileNames";
	public static final String ENTRYTEMPLATE_ALLOWDOCASPARENTOFCOPOUNDDOC = "allowDocAsParentOfCompoundDoc";
	
	/**
	 * The sharePermissions JSON key fills the globalSecurityPermissions field, so the key and
	 * field names differ. Its entries are applied only after the template has been saved and
	 * unlocked.
	 */
	public static final String ENTRYTEMPLATE_SHOWVERSIONOPTIONS = "showVersionOptions";
	public static final String ENTRYTEMPLATE_DEFAULTVERSION = "defaultVersionToAdd";
	public static final String ENTRYTEMPLATE_SHAREPERMISSIONS = "sharePermissions";
	

	
	/**
	 * Both required keys, handed to validateConfig in validation-only mode and checked by hand in
	 * createFromJSON when the action is enabled.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(DESKTOP,ENTRYTEMPLATES);
	/**
	 * Nothing is put into this map in this class; it is passed unchanged to validateConfig.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();

	/**
	 * Desktop id from the configuration; run looks it up with getDesktopById, and it may be null
	 * if the key was absent.
	 */
	private String desktopName;
	/**
	 * Templates in configuration order; run processes them strictly in this order, and toJSON
	 * serialises them in the same order.
	 */
	private List<EntryTemplate> entryTemplatesConfig;

	
	/**
	 * In validation-only mode the config goes to validateConfig and missing keys do not throw
	 * here. Otherwise, if the action is enabled, both keys must exist. In both cases an action is
	 * built, with a null desktop and an empty list when keys are absent. For example,
	 * {"desktop":"d1","entryTemplates":[{..},{..}]} gives desktopName "d1" and two EntryTemplate
	 * objects in array order.
	 */
	public static ManageEntryTemplateAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		if ( localConfig.isOnlyValidation() ) {
			// validateConfig gets a null logger unless info logging is enabled for this class,
			// which keeps validation output quiet by default.
			debug = (debug.isInfoLoggable(CLASSNAME))?debug:null;
			validateConfig(debug, indent, false, ManageEntryTemplateAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// isEnabled can return null; null is treated like false, so the required-key checks
			// run only for an explicitly enabled action.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ( (isEnabled != null) && isEnabled ) {
				if ( !config.has(DESKTOP) ) throw new IllegalArgumentException("Parameter '"+DESKTOP+"' is missing");
				if ( !config.has(ENTRYTEMPLATES) ) throw new IllegalArgumentException("Parameter '"+ENTRYTEMPLATES+"' is missing");
			}
		}
		// Read outside the enabled check, so a disabled action is still built from whatever keys
		// are present.
		String desktop = config.has(DESKTOP) ? config.getString(DESKTOP) : null;
		
		List<EntryTemplate> entryTemplates = new ArrayList<EntryTemplate>();
		JSONArray entryTemplatesArr = config.has(ENTRYTEMPLATES) ? config.getJSONArray(ENTRYTEMPLATES) : null;
		
		// An absent array gives len 0, so the loop does not run and the action holds an empty
		// list.
		int len = (entryTemplatesArr != null) ? entryTemplatesArr.length() : 0;
		for ( int i = 0; i < len; i++ ) {
			// Every array element must be a JSON object; org.json throws a JSONException for
			// anything else, which stops the whole action from being created.
			entryTemplates.add(new EntryTemplate(entryTemplatesArr.getJSONObject(i)));
		}
		
		return new ManageEntryTemplateAction(commonData, desktop, entryTemplates);
	}
	
	/**
	 * Keeps the given list itself rather than a copy; run and toJSON iterate over that same list.
	 */
	public ManageEntryTemplateAction(CommonData commonData, String desktopName, List<EntryTemplate> entryTemplates) {
		super(commonData, false);
		this.desktopName = desktopName;
		this.entryTemplatesConfig = entryTemplates;

	}

	/**
	 * One configured template. Object fields left null mean "not specified": run calls the
	 * matching setter only for non-null values, so unspecified options keep whatever the new
	 * P8EntryTemplate starts with. The two permission lists are the exception, since the JSON
	 * constructor always creates them.
	 */
	public static class EntryTemplate {

		public ACTION action;
		public P8EntryTemplate.TYPE type;
		public String name;
		public String newName;
		public String description;
		public Boolean useForChecking;
		public Boolean viewOrEditInViewer;
		public Boolean viewOrEditInPropsWindow;
		public Boolean viewOrEditInDocInfoPane;
		public Boolean showSaveIn;
		public String defaultSaveLocation;
		public Boolean requireToAddToFolder;
		public Boolean requireToAddToDefaultOrChildFolder;
		public Boolean showPropertiesSection;
		public Boolean hideClass;
		public String classDefinitionName;
		public String layoutFile;
		public Boolean showSecuritySection;
		public Boolean overwriteSecurityFromClass;
		public List<Entity> itemPermissions;

		public Boolean inheritSecurityFromParentFolder;
		
		public Boolean allowAddLocalDocument;
		public Boolean allowAddInformation;
		public Boolean allowAddLinkToExternal;
		public Boolean automaticallyClassify;
		public Boolean allowDocsWithIdenticalFileNames;
		public Boolean allowParentOfCompoundDoc;

		public Boolean showVersionOptions;
		public VERSION defaultVersion;
		public List<Entity> globalSecurityPermissions;

		/**
		 * Builds a template in code rather than from JSON. Only keys present in params are copied,
		 * and each value is cast, so a value of the wrong type throws ClassCastException here.
		 * itemPermissions stays null unless it is supplied; run checks for null before using it.
		 * defaultVersion must already be a VERSION, not a string.
		 */
		@SuppressWarnings("unchecked")
		public EntryTemplate(ACTION action, P8EntryTemplate.TYPE type, String entryTemplateName, String defaultSaveLocation, String classDefinitionName, Map<String,Object> params, List<Entity> globalSecurityPermissions) {
			this.action = action;
			this.type = type;
			this.name = entryTemplateName;
			this.defaultSaveLocation = defaultSaveLocation;
			this.classDefinitionName = classDefinitionName;
			this.globalSecurityPermissions = globalSecurityPermissions;
			
			if ( params.containsKey(ENTRYTEMPLATE_USEFORCHECKING) ) this.useForChecking = (Boolean) params.get(ENTRYTEMPLATE_USEFORCHECKING);
			if ( params.containsKey(ENTRYTEMPLATE_VIEWEDIT_INVIEWER) ) this.viewOrEditInViewer = (Boolean) params.get(ENTRYTEMPLATE_VIEWEDIT_INVIEWER);
			if ( params.containsKey(ENTRYTEMPLATE_VIEWEDIT_INPROPSWINDOW) ) this.viewOrEditInPropsWindow = (Boolean) params.get(ENTRYTEMPLATE_VIEWEDIT_INPROPSWINDOW);
			if ( params.containsKey(ENTRYTEMPLATE_VIEWEDIT_DOCINFOPANE) ) this.viewOrEditInDocInfoPane = (Boolean) params.get(ENTRYTEMPLATE_VIEWEDIT_DOCINFOPANE);
			if ( params.containsKey(ENTRYTEMPLATE_SHOWSAVEIN) ) this.showSaveIn = (Boolean) params.get(ENTRYTEMPLATE_SHOWSAVEIN);
			if ( params.containsKey(ENTRYTEMPLATE_REQUIRETOADDTOFOLDER) ) this.requireToAddToFolder = (Boolean) params.get(ENTRYTEMPLATE_REQUIRETOADDTOFOLDER);
			if ( params.containsKey(ENTRYTEMPLATE_REQUIRETOADDTODEFAULTORCHILDFOLDER) ) this.requireToAddToDefaultOrChildFolder = (Boolean) params.get(ENTRYTEMPLATE_REQUIRETOADDTODEFAULTORCHILDFOLDER);
			if ( params.containsKey(ENTRYTEMPLATE_SHOWPROPERTIESSECTION) ) this.showPropertiesSection = (Boolean) params.get(ENTRYTEMPLATE_SHOWPROPERTIESSECTION);
			if ( params.containsKey(ENTRYTEMPLATE_HIDECLASS) ) this.hideClass = (Boolean) params.get(ENTRYTEMPLATE_HIDECLASS);
			if ( params.containsKey(ENTRYTEMPLATE_LAYOUTFILE) ) this.layoutFile = (String) params.get(ENTRYTEMPLATE_LAYOUTFILE);
			if ( params.containsKey(ENTRYTEMPLATE_SHOWSECURITYSECTION) ) this.showSecuritySection = (Boolean) params.get(ENTRYTEMPLATE_SHOWSECURITYSECTION);
			if ( params.containsKey(ENTRYTEMPLATE_OVERRIDESECURITYFROMCLASS) ) this.overwriteSecurityFromClass = (Boolean) params.get(ENTRYTEMPLATE_OVERRIDESECURITYFROMCLASS);
			if ( params.containsKey(ENTRYTEMPLATE_ITEMPERMISSIONS) ) this.itemPermissions = (List<Entity>) params.get(ENTRYTEMPLATE_ITEMPERMISSIONS);

			if ( params.containsKey(ENTRYTEMPLATE_INHERITSECURITYFROMPARENTFOLDER) ) this.inheritSecurityFromParentFolder = (Boolean) params.get(ENTRYTEMPLATE_INHERITSECURITYFROMPARENTFOLDER);
			if ( params.containsKey(ENTRYTEMPLATE_ALLOWADDLOCALDOCUMENT) ) this.allowAddLocalDocument = (Boolean) params.get(ENTRYTEMPLATE_ALLOWADDLOCALDOCUMENT);
			if ( params.containsKey(ENTRYTEMPLATE_ALLOWADDINFORMATION) ) this.allowAddInformation = (Boolean) params.get(ENTRYTEMPLATE_ALLOWADDINFORMATION);
			if ( params.containsKey(ENTRYTEMPLATE_ALLOWADDLINKTOEXTERNAL) ) this.allowAddLinkToExternal = (Boolean) params.get(ENTRYTEMPLATE_ALLOWADDLINKTOEXTERNAL);
			if ( params.containsKey(ENTRYTEMPLATE_AUTOMAICALLYCLASSIFY) ) this.automaticallyClassify = (Boolean) params.get(ENTRYTEMPLATE_AUTOMAICALLYCLASSIFY);
			if ( params.containsKey(ENTRYTEMPLATE_ALLOWSDOCSWITHDUPLICATEFILENAMES) ) this.allowDocsWithIdenticalFileNames = (Boolean) params.get(ENTRYTEMPLATE_ALLOWSDOCSWITHDUPLICATEFILENAMES);
			if ( params.containsKey(ENTRYTEMPLATE_ALLOWDOCASPARENTOFCOPOUNDDOC) ) this.allowParentOfCompoundDoc = (Boolean) params.get(ENTRYTEMPLATE_ALLOWDOCASPARENTOFCOPOUNDDOC);


			if ( params.containsKey(ENTRYTEMPLATE_SHOWVERSIONOPTIONS) ) this.showVersionOptions = (Boolean) params.get(ENTRYTEMPLATE_SHOWVERSIONOPTIONS);
			if ( params.containsKey(ENTRYTEMPLATE_DEFAULTVERSION) ) this.defaultVersion = (VERSION) params.get(ENTRYTEMPLATE_DEFAULTVERSION);

		}
		
			
		/**
		 * Every key is optional: a missing key leaves the field null, except the two permission
		 * lists, which are always non-null and may be empty. Wrong JSON types throw JSONException
		 * from getString or getBoolean, and an unknown version text throws
		 * IllegalArgumentException from VERSION.parse.
		 */
		public EntryTemplate(JSONObject json) {
			// The action text is parsed against the ADD_DELETE set. run acts only on DELETE and
			// ADD, so a missing action leaves the entry doing nothing.
			this.action = json.has(ENTRYTEMPLATE_ACTION) ? ACTION.parse(ACTION.ADD_DELETE, json.getString(ENTRYTEMPLATE_ACTION)) : null;
			this.type = json.has(ENTRYTEMPLATE_TYPE) ? P8EntryTemplate.TYPE.parse(json.getString(ENTRYTEMPLATE_TYPE)) : null;
			this.name = json.has(ENTRYTEMPLATE_NAME) ? json.getString(ENTRYTEMPLATE_NAME) : null;
			this.newName = json.has(ENTRYTEMPLATE_NEWNAME) ? json.getString(ENTRYTEMPLATE_NEWNAME) : null;			
			this.description = json.has(ENTRYTEMPLATE_DESCRIPTION) ? json.getString(ENTRYTEMPLATE_DESCRIPTION) : null;
			this.useForChecking = json.has(ENTRYTEMPLATE_USEFORCHECKING) ? json.getBoolean(ENTRYTEMPLATE_USEFORCHECKING) : null;
			this.viewOrEditInViewer = json.has(ENTRYTEMPLATE_VIEWEDIT_INVIEWER) ? json.getBoolean(ENTRYTEMPLATE_VIEWEDIT_INVIEWER) : null;
			this.viewOrEditInPropsWindow = json.has(ENTRYTEMPLATE_VIEWEDIT_INPROPSWINDOW) ? json.getBoolean(ENTRYTEMPLATE_VIEWEDIT_INPROPSWINDOW) : null;
			this.viewOrEditInDocInfoPane = json.has(ENTRYTEMPLATE_VIEWEDIT_DOCINFOPANE) ? json.getBoolean(ENTRYTEMPLATE_VIEWEDIT_DOCINFOPANE) : null;
			this.showSaveIn = json.has(ENTRYTEMPLATE_SHOWSAVEIN) ? json.getBoolean(ENTRYTEMPLATE_SHOWSAVEIN) : null;
			this.defaultSaveLocation = json.has(ENTRYTEMPLATE_DEFAULTSAVELOCATION) ? json.getString(ENTRYTEMPLATE_DEFAULTSAVELOCATION) : null;
			this.requireToAddToFolder = json.has(ENTRYTEMPLATE_REQUIRETOADDTOFOLDER) ? json.getBoolean(ENTRYTEMPLATE_REQUIRETOADDTOFOLDER) : null;
			this.requireToAddToDefaultOrChildFolder = json.has(ENTRYTEMPLATE_REQUIRETOADDTODEFAULTORCHILDFOLDER) ? json.getBoolean(ENTRYTEMPLATE_REQUIRETOADDTODEFAULTORCHILDFOLDER) : null;
			this.showPropertiesSection = json.has(ENTRYTEMPLATE_SHOWPROPERTIESSECTION) ? json.getBoolean(ENTRYTEMPLATE_SHOWPROPERTIESSECTION) : null;
			this.hideClass = json.has(ENTRYTEMPLATE_HIDECLASS) ? json.getBoolean(ENTRYTEMPLATE_HIDECLASS) : null;
			this.classDefinitionName = json.has(ENTRYTEMPLATE_CLASSDEFINITIONNAME) ? json.getString(ENTRYTEMPLATE_CLASSDEFINITIONNAME) : null;
			this.layoutFile = json.has(ENTRYTEMPLATE_LAYOUTFILE) ? json.getString(ENTRYTEMPLATE_LAYOUTFILE) : null;
			this.showSecuritySection = json.has(ENTRYTEMPLATE_SHOWSECURITYSECTION) ? json.getBoolean(ENTRYTEMPLATE_SHOWSECURITYSECTION) : null;
			this.overwriteSecurityFromClass = json.has(ENTRYTEMPLATE_OVERRIDESECURITYFROMCLASS) ? json.getBoolean(ENTRYTEMPLATE_OVERRIDESECURITYFROMCLASS) : null;
			// Created empty before the loop so that run and toJSON can iterate it even when the
			// key is absent.
			this.itemPermissions = new ArrayList<Entity>();
			JSONArray entityArr = json.has(ENTRYTEMPLATE_ITEMPERMISSIONS) ? json.getJSONArray(ENTRYTEMPLATE_ITEMPERMISSIONS) : null;
			int len = (entityArr != null) ? entityArr.length() : 0;
			for (int i = 0; i < len; i++ ) {
				// Each permission entry becomes an Entity built with the
				// OWNER_AUTHOR_READER_NOACCESS access type. run later reads its action, name,
				// entityType and permission.
				this.itemPermissions.add(new Entity(ACCESSTYPE.OWNER_AUTHOR_READER_NOACCESS,entityArr.getJSONObject(i)));
			}
					
			this.inheritSecurityFromParentFolder = json.has(ENTRYTEMPLATE_INHERITSECURITYFROMPARENTFOLDER) ? json.getBoolean(ENTRYTEMPLATE_INHERITSECURITYFROMPARENTFOLDER) : null;
			
			this.allowAddLocalDocument = json.has(ENTRYTEMPLATE_ALLOWADDLOCALDOCUMENT) ? json.getBoolean(ENTRYTEMPLATE_ALLOWADDLOCALDOCUMENT) : null;
			this.allowAddInformation = json.has(ENTRYTEMPLATE_ALLOWADDINFORMATION) ? json.getBoolean(ENTRYTEMPLATE_ALLOWADDINFORMATION) : null;
			this.allowAddLinkToExternal = json.has(ENTRYTEMPLATE_ALLOWADDLINKTOEXTERNAL) ? json.getBoolean(ENTRYTEMPLATE_ALLOWADDLINKTOEXTERNAL) : null;
			this.automaticallyClassify = json.has(ENTRYTEMPLATE_AUTOMAICALLYCLASSIFY) ? json.getBoolean(ENTRYTEMPLATE_AUTOMAICALLYCLASSIFY) : null;
			this.allowDocsWithIdenticalFileNames = json.has(ENTRYTEMPLATE_ALLOWSDOCSWITHDUPLICATEFILENAMES) ? json.getBoolean(ENTRYTEMPLATE_ALLOWSDOCSWITHDUPLICATEFILENAMES) : null;
			this.allowParentOfCompoundDoc = json.has(ENTRYTEMPLATE_ALLOWDOCASPARENTOFCOPOUNDDOC) ? json.getBoolean(ENTRYTEMPLATE_ALLOWDOCASPARENTOFCOPOUNDDOC) : null;
			this.showVersionOptions = json.has(ENTRYTEMPLATE_SHOWVERSIONOPTIONS) ? json.getBoolean(ENTRYTEMPLATE_SHOWVERSIONOPTIONS) : null;
			// Parsed through VERSION.parse, so "Minor" gives MINOR and "patch" throws.
			this.defaultVersion = json.has(ENTRYTEMPLATE_DEFAULTVERSION) ? VERSION.parse(json.getString(ENTRYTEMPLATE_DEFAULTVERSION)) : null;


			// Filled from the sharePermissions key and applied in run through a
			// P8EntryTemplatePropertiesStub after the save.
			this.globalSecurityPermissions = new ArrayList<Entity>();
			JSONArray globalSecurityPermissionsArr = json.has(ENTRYTEMPLATE_SHAREPERMISSIONS) ? json.getJSONArray(ENTRYTEMPLATE_SHAREPERMISSIONS) : null;
			// len is reused from the itemPermissions loop; it is reassigned here, so the two lists
			// do not affect each other.
			len = (globalSecurityPermissionsArr != null) ? globalSecurityPermissionsArr.length() : 0;
			for (int i = 0; i < len; i++ ) {
				this.globalSecurityPermissions.add(new Entity(ACCESSTYPE.OWNER_AUTHOR_READER_NOACCESS,globalSecurityPermissionsArr.getJSONObject(i)));
			}
			
		}
		
		/**
		 * Inverse of the JSON constructor. action, type and name are always written, so action and
		 * type must be non-null because their labels are read unconditionally. Every other scalar
		 * is written only when non-null, so an absent key stays absent after a round trip. The two
		 * permission arrays are always written, even when they are empty.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(ENTRYTEMPLATE_ACTION, this.action.label);
			result.put(ENTRYTEMPLATE_TYPE, this.type.label);
			result.put(ENTRYTEMPLATE_NAME, this.name);
			if ( this.newName != null ) result.put(ENTRYTEMPLATE_NEWNAME, this.newName);
			if ( this.description != null ) result.put(ENTRYTEMPLATE_DESCRIPTION, this.description);
			if ( this.useForChecking != null ) result.put(ENTRYTEMPLATE_USEFORCHECKING, this.useForChecking);
			if ( this.viewOrEditInViewer != null ) result.put(ENTRYTEMPLATE_VIEWEDIT_INVIEWER, this.viewOrEditInViewer);
			if ( this.viewOrEditInPropsWindow != null ) result.put(ENTRYTEMPLATE_VIEWEDIT_INPROPSWINDOW, this.viewOrEditInPropsWindow);
			if ( this.viewOrEditInDocInfoPane != null ) result.put(ENTRYTEMPLATE_VIEWEDIT_DOCINFOPANE, this.viewOrEditInDocInfoPane);
			if ( this.showSaveIn != null ) result.put(ENTRYTEMPLATE_SHOWSAVEIN, this.showSaveIn);
			if ( this.defaultSaveLocation != null ) result.put(ENTRYTEMPLATE_DEFAULTSAVELOCATION, this.defaultSaveLocation);
			if ( this.requireToAddToFolder != null ) result.put(ENTRYTEMPLATE_REQUIRETOADDTOFOLDER, this.requireToAddToFolder);
			if ( this.requireToAddToDefaultOrChildFolder != null ) result.put(ENTRYTEMPLATE_REQUIRETOADDTODEFAULTORCHILDFOLDER, this.requireToAddToDefaultOrChildFolder);
			if ( this.showPropertiesSection != null ) result.put(ENTRYTEMPLATE_SHOWPROPERTIESSECTION, this.showPropertiesSection);
			if ( this.classDefinitionName != null ) result.put(ENTRYTEMPLATE_CLASSDEFINITIONNAME, this.classDefinitionName);
			if ( this.hideClass != null ) result.put(ENTRYTEMPLATE_HIDECLASS, this.hideClass);
			if ( this.layoutFile != null ) result.put(ENTRYTEMPLATE_LAYOUTFILE, this.layoutFile);
			if ( this.showSecuritySection != null ) result.put(ENTRYTEMPLATE_SHOWSECURITYSECTION, this.showSecuritySection);
			if ( this.overwriteSecurityFromClass != null ) result.put(ENTRYTEMPLATE_OVERRIDESECURITYFROMCLASS, this.overwriteSecurityFromClass);
			// Each Entity serialises itself; the array keeps list order, which is also the order
			// run applies the permissions in.
			JSONArray permissionsArr = new JSONArray();
			for ( Entity entity : this.itemPermissions ) {
				permissionsArr.put(entity.toJSON());
			}
			result.put(ENTRYTEMPLATE_ITEMPERMISSIONS, permissionsArr);
			
			if ( this.inheritSecurityFromParentFolder != null ) result.put(ENTRYTEMPLATE_INHERITSECURITYFROMPARENTFOLDER, this.inheritSecurityFromParentFolder);
			
			if ( this.allowAddLocalDocument != null ) result.put(ENTRYTEMPLATE_ALLOWADDLOCALDOCUMENT, this.allowAddLocalDocument);
			if ( this.allowAddInformation != null ) result.put(ENTRYTEMPLATE_ALLOWADDINFORMATION, this.allowAddInformation);
			if ( this.allowAddLinkToExternal != null ) result.put(ENTRYTEMPLATE_ALLOWADDLINKTOEXTERNAL, this.allowAddLinkToExternal);
			if ( this.automaticallyClassify != null ) result.put(ENTRYTEMPLATE_AUTOMAICALLYCLASSIFY, this.automaticallyClassify);
			if ( this.allowDocsWithIdenticalFileNames != null ) result.put(ENTRYTEMPLATE_ALLOWSDOCSWITHDUPLICATEFILENAMES, this.allowDocsWithIdenticalFileNames);
			if ( this.allowParentOfCompoundDoc != null ) result.put(ENTRYTEMPLATE_ALLOWDOCASPARENTOFCOPOUNDDOC, this.allowParentOfCompoundDoc);

			if ( this.showVersionOptions != null ) result.put(ENTRYTEMPLATE_SHOWVERSIONOPTIONS, this.showVersionOptions);
			// Written as the label ("major" or "minor"), which VERSION.parse reads back to the
			// same constant.
			if ( this.defaultVersion != null ) result.put(ENTRYTEMPLATE_DEFAULTVERSION, this.defaultVersion.label);

			JSONArray globalPermissionsArr = new JSONArray();
			for ( Entity entity : this.globalSecurityPermissions ) {
				globalPermissionsArr.put(entity.toJSON());
			}
			result.put(ENTRYTEMPLATE_SHAREPERMISSIONS, globalPermissionsArr);
			
			return result;
		}
		
		@Override
		public String toString() {
			// Yields "<action label> - <name> - (<type label>)", for example a template named
			// Invoice appears as "<action> - Invoice - (<type>)".
			return action.label+" - "+name+" - "+"("+type.label+")";
		}
	}
		
	@Override
	public String getIdentifier() {
		return ManageEntryTemplateAction.IDENTIFIER;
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
	 * Starts from toJSONCommon's shared fields, then adds the desktop and the serialised templates
	 * under the same keys createFromJSON reads, so the result can be parsed back into an
	 * equivalent action.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject result = this.toJSONCommon();
		result.put(DESKTOP, this.desktopName);
		
		JSONArray entryTemplatesArr = new JSONArray();
		for ( EntryTemplate entryTemplate : entryTemplatesConfig ) {
			entryTemplatesArr.put(entryTemplate.toJSON());
		}
		result.put(ENTRYTEMPLATES, entryTemplatesArr);
		
		return result;
	}

	/**
	 * Resolves login, desktop, desktop details, repository connection, repository logon and
	 * existing templates, in that order; each step depends on the one before it. Each configured
	 * entry is then deleted or created. The first failure returns at once, leaving entries already
	 * processed in place. It returns SKIP when nothing was deleted or created, for example when
	 * every delete targets a missing template and every add an existing one.
	 */
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
    	// Computed once and passed to every print helper, so each log call does not recheck the
    	// level.
    	boolean isFineLoggable = debug.isFineLoggable(ManageEntryTemplateAction.CLASSNAME);
		String indentStr = getIndent(indent);
    	// Start time for the duration reported by printCompleteSubAction in the finally block.
    	long start = System.currentTimeMillis();

		// A non-null status means the disabled check handled this sub-action; it returns before
		// any login or remote call.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if ( disabledCheckResult != null ) return disabledCheckResult;
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		// Base path for resources; it is combined with the parent's relative path to find custom
		// layout files.
		String basePath = localConfig.getResourcesBasePath();

		try {
			// Every later remote call takes this login, so nothing can proceed if it fails.
			ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
			if ( icnLogin.isFailure() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				// The inherited isSkipSubactionsOnFailure flag chooses between
				// FAILUREANDSKIPREMAINING and FAILURE; every failure exit in this method uses the
				// same choice.
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			Desktops desktops = ICNManagerUtil.getDesktops(icnLogin);
			if ( !desktops.isSucess() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage entry templates - Could not retrieve desktops - Error: "+desktops.getErrorMessage());
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// The desktop is found by id using desktopName. A missing desktop gives SKIP, not a
			// failure, so a config for a desktop that does not exist leaves the run green.
			Desktop sourceDesktop = desktops.getDesktopById(desktopName);
			if ( sourceDesktop == null ) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping managing entry templates - Desktop '"+desktopName+"' not found");
				return AutomationActionStatus.SKIP;
			}
			// The detailed desktop object is what later calls need: default permissions, folder
			// lookup, content classes, save, delete and unlock.
			Desktop sourceDesktopDetails = ICNManagerUtil.getDesktopDetails(icnLogin, sourceDesktop);
			if ( !sourceDesktopDetails.isSucess() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage entry templates - Could not load desktop details - Error: "+sourceDesktopDetails.getErrorMessage());
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			Connections connections = ICNManagerUtil.getConnections(icnLogin);
			if ( !connections.isSucess() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage entry templates - Could not load repositry configurations - Error: "+connections.getErrorMessage());
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// The repository used is the desktop's default repository, matched by name against the
			// configured connections; a desktop whose default repository has no connection fails
			// here.
			Connection conConfig = connections.getRepositoryConfigByName(sourceDesktop.getDefaultRepository());
			if ( conConfig == null ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage entry templates - Desktop '"+icnLogin+"' not found");
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Logs on to the repository before any entry template or permission call is made
			// against it.
			P8LoginResult p8LogonResult = ICNManagerP8Util.logonToP8Repository(icnLogin, conConfig);
			if ( p8LogonResult.isFailure() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage entry templates - Could not logon to repository '"+icnLogin+"' - Error: "+p8LogonResult.getErrorMessage());
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
			}
			// A failure to read the connection details also aborts the run before any template is
			// touched.
			P8ConnectionConfigurationDetails conDetails = ICNManagerP8Util.getP8ConnectionConfigurationDetails(icnLogin, conConfig);
			if ( conDetails.isFailure() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage entry templates - Could not get details for repository '"+conConfig.getName()+"' - Error: "+conDetails.getErrorMessage());
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
			}

			// In-memory list of existing templates. It is kept in step with
			// removeDeletedEntryTemplate, addNewEntryTemplate and updateEntryTemplate, so later
			// entries see earlier changes. For example, a config that deletes "T" and then adds
			// "T" finds null on the second lookup and creates it again.
			P8EntryTemplates entryTemplates = ICNManagerP8Util.getEntryTemplates(icnLogin, conConfig, sourceDesktop);
			if ( entryTemplates.isFailure() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage entry templates - Could not get load entry templates for repository '"+conConfig.getName()+"' - Error: "+entryTemplates.getErrorMessage());
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
			}

			// Becomes false after the first successful delete or save; it decides between SKIP and
			// SUCCESS at the end.
			boolean allSkipped = true;
			// Loaded lazily on the first ADD permission in either permission loop and then reused
			// for all later entries, so the directories are fetched at most once per run.
			P8DirectoriesResult directories = null;
			for ( EntryTemplate entryTemplate : entryTemplatesConfig ) {
				// Looked up by name before the action is checked. An entry whose action is neither
				// DELETE nor ADD, including null, falls through both branches and changes nothing.
				P8EntryTemplate newOrExistingEntryTemplate = entryTemplates.getEntryTemplateByName(entryTemplate.name);
				if ( entryTemplate.action == ACTION.DELETE ) {
					// Deleting a template that does not exist is not an error; the entry is logged
					// and skipped, and allSkipped is left unchanged.
					if ( newOrExistingEntryTemplate == null ) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of entry template '"+entryTemplate.name+"' - Entry template does not exist");
						continue;
					} else {
						// Removes the existing template through the desktop details; a failure
						// ends the run with earlier entries already applied.
						DeleteItemsResult deletedItemsResult = ICNManagerP8Util.deleteItem(icnLogin, conConfig, sourceDesktopDetails, newOrExistingEntryTemplate);
						if ( deletedItemsResult.isFailure() ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete entry template '"+entryTemplate.name+"' - Error: "+deletedItemsResult.getErrorMessage());
							return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
						} else {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Succesfully deleted entry template '"+entryTemplate.name+"'");
							// Drops the deleted template from the cached list so that a later ADD
							// with the same name is not skipped.
							entryTemplates.removeDeletedEntryTemplate(deletedItemsResult);
							allSkipped = false;
						}
					}
				} else if ( entryTemplate.action == ACTION.ADD ) {
					// Only creation is supported: an existing template is left unchanged and none
					// of the entry's settings are applied to it.
					if ( newOrExistingEntryTemplate != null ) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of entry template '"+entryTemplate.name+"' - Entry template already exists");
						continue;
					}
					
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to handle entry template '"+entryTemplate.name+"'");
					// Fetched for each added template and handed to the P8EntryTemplate
					// constructor as its starting instance security, which itemPermissions then
					// edits.
					P8Permissions defaultInstancePermissions = ICNManagerP8Util.getDefaultInstancePermissions(icnLogin, sourceDesktopDetails);
					if ( defaultInstancePermissions.isFailure() ) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Default permissions could not be loaded - Error: "+defaultInstancePermissions.getErrorMessage());
						return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
					}
					// Built only in memory; nothing reaches the repository until
					// saveEntryTemplate, so every failure before the save leaves no partial
					// template behind.
					newOrExistingEntryTemplate = new P8EntryTemplate(entryTemplate.name, entryTemplate.type, sourceDesktopDetails, defaultInstancePermissions);
					// Each option below follows the same rule: the setter is called only when the
					// configuration gave a value, and a log line records the value.
					if ( entryTemplate.description != null ) {
						newOrExistingEntryTemplate.setDescription(entryTemplate.description);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set description '"+entryTemplate.description+"'");
					}
					if ( entryTemplate.useForChecking != null ) {
						newOrExistingEntryTemplate.setUseEntryTemplateForCheckIn(entryTemplate.useForChecking);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Use this entry template when users: Check in' to '"+entryTemplate.useForChecking+"'");
					}
					if ( entryTemplate.viewOrEditInViewer != null ) {
						newOrExistingEntryTemplate.setViewOrEditPropsInViewer(entryTemplate.viewOrEditInViewer);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'View or edit properties: In the viewer' to '"+entryTemplate.viewOrEditInViewer+"'");
					}
					if ( entryTemplate.viewOrEditInPropsWindow != null ) {
						newOrExistingEntryTemplate.setViewOrEditPropsWindow(entryTemplate.viewOrEditInPropsWindow);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'View or edit properties: In the Properties window' to '"+entryTemplate.viewOrEditInPropsWindow+"'");
					}
					if ( entryTemplate.viewOrEditInDocInfoPane != null ) {
						newOrExistingEntryTemplate.setViewOrEditDocInfoPane(entryTemplate.viewOrEditInDocInfoPane);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'View or edit properties: In the document information window' to '"+entryTemplate.viewOrEditInDocInfoPane+"'");
					}
					if ( entryTemplate.showSaveIn != null ) {
						newOrExistingEntryTemplate.setShowSaveInField(entryTemplate.showSaveIn);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set "+((entryTemplate.showSaveIn.booleanValue()) ? "'Show the Save in field'" : "'Hide the Save in field'"));
					}
					
					// This check runs after the earlier setters but before any save, so a missing
					// save location fails the entry without creating anything in the repository.
					if ( entryTemplate.defaultSaveLocation == null ) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Target folder needs to be specified as property '"+ENTRYTEMPLATE_DEFAULTSAVELOCATION+"'");
						return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
					}
					// Resolves the configured path to a folder through the desktop details; an
					// unknown path fails the entry with the message from the lookup.
					Folder saveInFolder = ICNManagerP8Util.findFolderByPath(icnLogin, sourceDesktopDetails, entryTemplate.defaultSaveLocation);
					if ( saveInFolder.isFailure() ) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - "+saveInFolder.getErrorMessage());
						return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
					}
					
					newOrExistingEntryTemplate.setSaveInFolder(saveInFolder);
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Default Save in location' to '"+entryTemplate.defaultSaveLocation+"'");

					if ( entryTemplate.requireToAddToFolder != null ) {
						newOrExistingEntryTemplate.setRequiresUserToAddToAFolder(entryTemplate.requireToAddToFolder);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Require users to add new items to a folder' to '"+entryTemplate.requireToAddToFolder+"'");
					}
					if ( entryTemplate.requireToAddToDefaultOrChildFolder != null ) {
						newOrExistingEntryTemplate.setRequiresUserToAddToDefaultOrChild(entryTemplate.requireToAddToDefaultOrChildFolder);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set '\tRequire users to add items to the default location or a child folder of the default location' to '"+entryTemplate.requireToAddToDefaultOrChildFolder+"'");
					}
					
					if ( entryTemplate.showPropertiesSection != null ) {
						newOrExistingEntryTemplate.setShowPropertiesSection(entryTemplate.showPropertiesSection);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set "+((entryTemplate.showPropertiesSection.booleanValue()) ? "'Show the Properties section'" : "'Hide the Properties section'"));
					}
					// hideClass is applied without a log line, unlike the neighbouring options.
					if ( entryTemplate.hideClass != null ) {
						newOrExistingEntryTemplate.setHideClass(entryTemplate.hideClass);
					}
					// Entered when either a class or a layout is configured. A layout alone is
					// rejected, so "customLayoutFile":"l.json" without classDefinitionName fails,
					// while a class without a layout proceeds with an empty layout.
					if ( (entryTemplate.classDefinitionName != null) || (entryTemplate.layoutFile != null) ) {
						if ( entryTemplate.classDefinitionName == null ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - When '"+ENTRYTEMPLATE_LAYOUTFILE+"' is specified '"+ENTRYTEMPLATE_CLASSDEFINITIONNAME+"' needs to also be specified");
							return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
							
						}
						// Content classes are loaded again for every template that sets a class;
						// they are not cached like the directories.
						P8ContentClasses contentClasses = ICNManagerP8Util.getContentClasses(icnLogin, sourceDesktopDetails);
						if ( contentClasses.isFailure() ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Could not load content classes - Error: "+contentClasses.getErrorMessage());
							return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;							
						}
						// The class is matched by name in the loaded list; an unknown name fails
						// the entry before its details are requested.
						P8ContentClass contentDocumentClass = contentClasses.getContentClassByName(entryTemplate.classDefinitionName);
						if ( contentDocumentClass == null ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Could not find class with name '"+entryTemplate.classDefinitionName+"'");
							return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;							
						}
						P8ContentClassDetails contentClassDetails = ICNManagerP8Util.getContentClassDetails(icnLogin, conConfig, sourceDesktopDetails, contentDocumentClass);
						if ( contentClassDetails.isFailure() ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Could not load details for content class '"+entryTemplate.classDefinitionName+"' - Error: "+contentClassDetails.getErrorMessage());
							return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
						}
					
						// Stays empty when no layout file is configured; setAddClass always
						// receives a string, never null.
						String layout = "";
						if ( entryTemplate.layoutFile != null ) {
							// Built by plain concatenation: basePath, then the parent's relative
							// path, then "/" and the file name. With basePath "/res", relative
							// path "/s" and layout "et.json" the result is "/res/s/et.json", so
							// the separator between the first two parts must come from one of
							// them.
							String layoutFile = basePath+parent.getRelativeBasePath()+"/"+entryTemplate.layoutFile;
							try {
								// Reads the whole file as UTF-8 text. A missing file and any other
								// read error both fail the entry, with different messages.
								layout = new String(FileUtil.readFileIntoByteArray(layoutFile),"UTF8");
							} catch( FileNotFoundException e ) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Error: File '"+layout+" (Path: "+layoutFile+") not found");
								return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
							} catch (Exception e) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Error: File '"+layout+" (Path: "+layoutFile+") could not be loaded");
								return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
							}
						}
						
						// Sets the class, its details and the layout text together, so the layout
						// always goes with the class it was checked against.
						newOrExistingEntryTemplate.setAddClass(contentDocumentClass, contentClassDetails, layout);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Class' to '"+entryTemplate.classDefinitionName+"'");
						if ( entryTemplate.layoutFile != null ) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Custom layout' to content from file '"+basePath+parent.getRelativeBasePath()+"/"+entryTemplate.layoutFile+"'");
						}
	
					}
					
					// Security section and class-security override flags, applied before the item
					// permission edits below.
					if ( entryTemplate.showSecuritySection != null ) {
						newOrExistingEntryTemplate.setShowSecuritySection(entryTemplate.showSecuritySection);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set "+((entryTemplate.showSecuritySection.booleanValue()) ? "'Show the Security section'" : "'Hide the Security section'"));
					}
					if ( entryTemplate.overwriteSecurityFromClass != null ) {
						newOrExistingEntryTemplate.seOverwriteSecurityDefinedByClass(entryTemplate.overwriteSecurityFromClass);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Override the security defined by the selected class' to '"+entryTemplate.overwriteSecurityFromClass+"'");
					}
					// Edits the template's instance security before the save. ADD resolves the
					// name to exactly one user or group and adds a P8Permission for it. REMOVE
					// deletes a name only if it is already present. Entities with any other action
					// are ignored.
					if ( (entryTemplate.itemPermissions != null) && !entryTemplate.itemPermissions.isEmpty() ) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to set 'Item Security - Share with'");
						for ( Entity entity : entryTemplate.itemPermissions ) {
							if ( entity.action == ACTION.ADD ) {
								// First use of the directories in this run; the result is stored
								// in the shared variable for later entities and templates.
								if ( directories == null ) {
									directories = ICNManagerP8Util.getP8Directories(icnLogin, conConfig);
									if ( directories.isFailure() ) {
										printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' Could not load directories for repository - Error: "+directories.getErrorMessage());
										return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
									}
								}
								// Returns null after logging its own reason (search error, no
								// match, or several matches); the caller only turns null into a
								// failure status.
								P8UserGroupSearchResult.P8UserGroup userOrGroup = lookupUserOrGroup(debug, isFineLoggable, indentStr, icnLogin, conConfig, directories, entity.entityType, entity.name);
								if ( userOrGroup == null ) {
									return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
								}
								
								newOrExistingEntryTemplate.addPermission(new P8Permission(entity.permission, userOrGroup));
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Added "+userOrGroup.type.label+" '"+entity.name+"' with access '"+entity.permission.label+"'");
							} else if ( entity.action == ACTION.REMOVE ) {
								// Removing a name that is not in the default instance security is
								// logged and skipped rather than treated as a failure.
								if ( newOrExistingEntryTemplate.hasPermission(entity.name) ) {
									newOrExistingEntryTemplate.removePermission(entity.name);
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Removed "+entity.entityType.label+" '"+entity.name+"'");
									
								} else {
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removal of "+entity.entityType.label+" '"+entity.name+"' - Not defined for default instance security");
								}
							}
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Completed setting 'Item Security - Share with'");
					}
					// Folder-inheritance flag; it is set after the explicit item permissions
					// above.
					if ( entryTemplate.inheritSecurityFromParentFolder != null ) {
						newOrExistingEntryTemplate.setInheritSecurityFromParentFolder(entryTemplate.inheritSecurityFromParentFolder);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Inherit the security settings from the parent folder' to '"+entryTemplate.inheritSecurityFromParentFolder+"'");
					}
					
					// Flags for which item kinds may be added and how documents are handled; each
					// is copied only when configured.
					if ( entryTemplate.allowAddLocalDocument != null ) {
						newOrExistingEntryTemplate.setAllowSaveLocalDocument(entryTemplate.allowAddLocalDocument);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Allow following items: Local document' to '"+entryTemplate.allowAddLocalDocument+"'");
					}
					if ( entryTemplate.allowAddInformation != null ) {
						newOrExistingEntryTemplate.setAllowSaveInformationAboutDocument(entryTemplate.allowAddInformation);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Allow following items: Information about a document' to '"+entryTemplate.allowAddInformation+"'");
					}
					if ( entryTemplate.allowAddLinkToExternal != null ) {
						newOrExistingEntryTemplate.setAllowSaveLinkToExternalDocument(entryTemplate.allowAddLinkToExternal);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Allow following items: Link to an external document' to '"+entryTemplate.allowAddLinkToExternal+"'");
					}
					if ( entryTemplate.automaticallyClassify != null ) {
						newOrExistingEntryTemplate.setAutomaticallyClassifyContentsOfDocument(entryTemplate.automaticallyClassify);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Automatically classify the contents of the document' to '"+entryTemplate.automaticallyClassify+"'");
					}
					if ( entryTemplate.allowDocsWithIdenticalFileNames != null ) {
						newOrExistingEntryTemplate.setAllowIdenticalFileNames(entryTemplate.allowDocsWithIdenticalFileNames);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Allow documents with duplicate file names' to '"+entryTemplate.allowDocsWithIdenticalFileNames+"'");
					}
					if ( entryTemplate.allowParentOfCompoundDoc != null ) {
						newOrExistingEntryTemplate.setAllowDocumentBeParentOfCompund(entryTemplate.allowParentOfCompoundDoc);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set '\tAllow this document to be the parent of a compound document' to '"+entryTemplate.allowParentOfCompoundDoc+"'");
					}

					// Version options: showVersionOptions toggles their visibility, and
					// defaultVersion below becomes a boolean.
					if ( entryTemplate.showVersionOptions != null ) {
						newOrExistingEntryTemplate.setShowVersionOptionForAddCheckin(entryTemplate.showVersionOptions);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set "+((entryTemplate.showVersionOptions.booleanValue()) ? "'Show version options for add and check in'" : "'Hide version options for add and check in'"));
					}
					if ( entryTemplate.defaultVersion != null ) {
						// MAJOR gives true and MINOR gives false; there is no third value.
						newOrExistingEntryTemplate.setDefaultVersionToAddMajor(entryTemplate.defaultVersion == VERSION.MAJOR);
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Set 'Default version to add as' to '"+((entryTemplate.defaultVersion == VERSION.MAJOR) ? "Major Version" : "Minor Version"));
					}
					
					// The template is saved only if it reports itself as new and modified. If no
					// modification is reported, nothing is written and the entry does not clear
					// allSkipped.
					if ( newOrExistingEntryTemplate.isNew() && newOrExistingEntryTemplate.isModified() ) {
						// save entry template
						P8EntryTemplate newEntryTemplateResp = ICNManagerP8Util.saveEntryTemplate(icnLogin, conConfig, sourceDesktopDetails, newOrExistingEntryTemplate);
						// A save failure ends the run; templates created by earlier entries stay
						// in the repository.
						if ( newEntryTemplateResp.isFailure() ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create new entry template '"+entryTemplate.name+"' - Error: "+newEntryTemplateResp.getErrorMessage());
							return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created entry template '"+entryTemplate.name+"'");
						// Recorded in the cache and counted as a change before the unlock, so if
						// the unlock then fails the template already exists both in the repository
						// and in the cached list.
						entryTemplates.addNewEntryTemplate(newEntryTemplateResp);
						allSkipped = false;
						// unlock entry template
						P8EntryTemplate unlockedEntryTemplateResp = ICNManagerP8Util.unlock(icnLogin, conConfig, sourceDesktopDetails, newEntryTemplateResp);
						if ( unlockedEntryTemplateResp.isFailure() ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to unlock newly created entry template '"+entryTemplate.name+"' - Error: "+unlockedEntryTemplateResp.getErrorMessage());
							return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully unlocked newly created entry template '"+entryTemplate.name+"'");
						// update share security
						if ( (entryTemplate.globalSecurityPermissions != null) && !entryTemplate.globalSecurityPermissions.isEmpty() ) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to modify security for entry template '"+entryTemplate.name+"'");
							// Share permissions need the opened item and the template's current
							// instance permissions; both feed the stub, which collects the edits.
							Item openedItem = ICNManagerP8Util.openItem(icnLogin, conConfig, sourceDesktopDetails, unlockedEntryTemplateResp);
							if ( openedItem.isFailure() ) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to modify permissions to use entry template '"+entryTemplate.name+"' - Could not open item - Error: "+openedItem.getErrorMessage());
								return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
							}
							P8Permissions instancePermissions = ICNManagerP8Util.getPermissions(icnLogin, sourceDesktopDetails,unlockedEntryTemplateResp);
							if ( instancePermissions.isFailure() ) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to modify permissions to use entry template '"+entryTemplate.name+"' - Could not read instance permissions - Error: "+instancePermissions.getErrorMessage());
								return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
							}
							// The stub holds the template, the opened item and its permissions.
							// Edits made to it are sent only through updateInstanceAttributes, and
							// only if isModified reports a change.
							P8EntryTemplatePropertiesStub stub = new P8EntryTemplatePropertiesStub(unlockedEntryTemplateResp, openedItem, instancePermissions);
							for ( Entity entity : entryTemplate.globalSecurityPermissions ) {
								if ( entity.action == ACTION.ADD ) {
									// Reuses the directories loaded by an earlier template or by
									// the item-permission loop, fetching them only if no ADD has
									// needed them yet.
									if ( directories == null ) {
										directories = ICNManagerP8Util.getP8Directories(icnLogin, conConfig);
										if ( directories.isFailure() ) {
											printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to modify permissions to use entry template '"+entryTemplate.name+"' - Could not load directories for repository - Error: "+directories.getErrorMessage());
											return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
										}
									}
									// Same lookup as for item permissions; a null result stops the
									// run even though the template is already saved and unlocked.
									P8UserGroupSearchResult.P8UserGroup userOrGroup = lookupUserOrGroup(debug, isFineLoggable, indentStr, icnLogin, conConfig, directories, entity.entityType, entity.name);
									if ( userOrGroup == null ) {
										return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
									}
									
									// Adds the principal under the configured permission level in
									// the stub; nothing is sent to the repository yet.
									stub.addUserOrGroup(entity.permission, userOrGroup);
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Added "+userOrGroup.type.label+" '"+entity.name+"' with access '"+entity.permission.label+"'");
								} else if ( entity.action == ACTION.REMOVE ) {
									// Removal checks both the permission level and the name, so a
									// name listed under a different level is skipped, not removed.
									if ( stub.hasUserOrGroup(entity.permission, entity.name) ) {
										stub.removeUserOrGroup(entity.permission, entity.name);
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Removed "+entity.entityType.label+" '"+entity.name+"'");
										
									} else {
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removal of "+entity.entityType.label+" '"+entity.name+"' - Not defined for default instance security");
									}
								}
							}
							// Only a stub with real changes is written back; if every REMOVE was
							// skipped, no update call is made.
							if ( stub.isModified() ) {
								P8EntryTemplate updatedEntryTemplate = ICNManagerP8Util.updateInstanceAttributes(icnLogin, sourceDesktopDetails, stub);
								if ( updatedEntryTemplate.isFailure() ) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to modify security permissions to use entry template '"+entryTemplate.name+"' - Error: "+updatedEntryTemplate.getErrorMessage());
									return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;														
								}
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully modified security permissions to use entry template '"+entryTemplate.name+"'");
								// Replaces the cached entry with the updated template so the list
								// matches the repository state.
								entryTemplates.updateEntryTemplate(updatedEntryTemplate);
							}
							
						}
					}
					
					
				}
			}
			// SKIP only when no entry deleted or created anything; one successful change gives
			// SUCCESS.
			return (allSkipped) ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS;	
		} finally {
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}

	/**
	 * USER searches users and any other principal type searches groups, in the directory given by
	 * getFirstIfOnlyDirectory. The result must be exactly one hit: a search error, 0 hits or 2 or
	 * more hits each log a message and return null. For example, a name that matches two groups
	 * gives null, and the caller then fails the run.
	 */
	private P8UserGroupSearchResult.P8UserGroup lookupUserOrGroup(ILog debug, boolean isFineLoggable, String indentStr, ICNLogin desktop, Connection conConfig, P8DirectoriesResult directories, PRINCIPLETYPE entityType, String entityName) {
		P8UserGroupSearchResult searchResult = (entityType == PRINCIPLETYPE.USER) ? ICNManagerP8Util.searchP8ForUsers(desktop, conConfig, directories.getFirstIfOnlyDirectory(), entityName) : ICNManagerP8Util.searchP8ForGroups(desktop, conConfig, directories.getFirstIfOnlyDirectory(), entityName);
		if ( !searchResult.isSucess() ) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "lookupUserOrGroup", "Failed to manage entry template - Error: "+searchResult.getErrorMessage());
			return null;
		}
		P8UserGroupSearchResult.P8UserGroup entity = null;
		// Only a count of exactly 1 sets entity; the 0 and default branches leave it null after
		// logging.
		switch ( searchResult.getSearchResultCount() ) {
		case 0: 
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "lookupUserOrGroup", "Failed to manage entry template - No "+entityType.label+" with name '"+entityName+"' found");
			break;
		case 1:
			entity = searchResult.getFirstUserOrGroup();
			break;
		default:
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "lookupUserOrGroup", "Failed to manage entry template - Multiple "+entityType.label+" with whose name contain '"+entityName+"' found");
		}
		
		return entity;
	}

}
