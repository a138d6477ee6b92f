/*
 * Reads the web application URL settings from a workflow system configuration's attribute info and
 * works out which ones need writing. The configuration constructor reads one entry per built-in
 * type from fields named by prefix plus numeric id, keeping only those with a URL set. It then
 * scans attribute names for ids of 100 or more to pick up custom entries. A target built with the
 * boolean constructor and addWebAppSetting is compared with that snapshot. mergeWithCurrent can
 * add DELETE copies of current entries, isEqual records needsUpdate on each entry, and applyAction
 * then writes or clears the fields for each entry.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWSystemConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IsolatedRegionSettings {


	/**
	 * Labels are display names used by parse and in messages; keys are the numeric suffixes of the
	 * attribute field names and the default ids, for example Content Navigator has key 10, so its
	 * server URL lives in "F_WebServer.10".
	 */
	public enum WEBAPPTYPE {
		WEBAPP_CASE_MANAGER("IBM Case Manager",11),
		WEBAPP_COLLABORATION("IBM FileNet Collaboration",4),
		WEBAPP_CONTENT_NAVIGATOR("IBM Content Navigator",10),
		WEBAPP_CUSTOM("Custom", 100),
		WEBAPP_ECM_WIDGETS_BUSINESS_SPACE("IBM ECM Widgets for Business Space",9),
		WEBAPP_ECM_WIDGETS_LOTUS_MASHUPS("IBM ECM Widgets for Lotus Mashups",8),
		WEBAPP_OPEN_CLIENT("IBM FileNet Open Client",3),
		WEBAPP_RECORDS_MANAGER("IBM FileNet Records Manager",6),
		WEBAPP_WCM("IBM FileNet WCM",5),
		WEBAPP_WEB_WORKFLO("IBM FileNet Web Services",2),
		WEBAPP_WORKPLACE("IBM FileNet Workplace",1),
		WEBAPP_WORKPLACE_XT("IBM FileNet Workplace XT",7),
		;

		final public String label;
		final public int key;

		private WEBAPPTYPE(String label, int key) {
			this.label = label;
			this.key = key;
		}

		/**
		 * Strict variant: an unknown label throws IllegalArgumentException.
		 */
		public static WEBAPPTYPE parse(String strType) {
			return parse(strType, false);
		}

		/**
		 * Only the Case Manager label is compared ignoring case; every other label must match
		 * exactly. A null input matches nothing, so it throws "null is not a known WEBAPPTYPE", or
		 * returns null when failSilent is true.
		 */
		public static WEBAPPTYPE parse(String strType, boolean failSilent) {
			WEBAPPTYPE webAppType = null;
			if (WEBAPP_CASE_MANAGER.label.equalsIgnoreCase(strType)) {
				webAppType = WEBAPP_CASE_MANAGER;
			} else if (WEBAPP_COLLABORATION.label.equals(strType)) {
				webAppType = WEBAPP_COLLABORATION;
			} else if (WEBAPP_CUSTOM.label.equals(strType)) {
				webAppType = WEBAPP_CUSTOM;
			} else if (WEBAPP_CONTENT_NAVIGATOR.label.equals(strType)) {
				webAppType = WEBAPP_CONTENT_NAVIGATOR;
			} else if (WEBAPP_ECM_WIDGETS_BUSINESS_SPACE.label.equals(strType)) {
				webAppType = WEBAPP_ECM_WIDGETS_BUSINESS_SPACE;
			} else if (WEBAPP_ECM_WIDGETS_LOTUS_MASHUPS.label.equals(strType)) {
				webAppType = WEBAPP_ECM_WIDGETS_LOTUS_MASHUPS;
			} else if (WEBAPP_OPEN_CLIENT.label.equals(strType)) {
				webAppType = WEBAPP_OPEN_CLIENT;
			} else if (WEBAPP_RECORDS_MANAGER.label.equals(strType)) {
				webAppType = WEBAPP_RECORDS_MANAGER;
			} else if (WEBAPP_WCM.label.equals(strType)) {
				webAppType = WEBAPP_WCM;
			} else if (WEBAPP_WEB_WORKFLO.label.equals(strType)) {
				webAppType = WEBAPP_WEB_WORKFLO;
			} else if (WEBAPP_WORKPLACE.label.equals(strType)) {
				webAppType = WEBAPP_WORKPLACE;
			} else if (WEBAPP_WORKPLACE_XT.label.equals(strType)) {
				webAppType = WEBAPP_WORKPLACE_XT;
			} else if (!failSilent) {
				throw new IllegalArgumentException(strType + " is not a known WEBAPPTYPE");
			}

			return webAppType;
		}
	}

	/**
	 * Passed as the source class name to the debug log calls.
	 */
	final public static String CLASSNAME = IsolatedRegionSettings.class.getName();
	// base URLs for different web applications
	// stored as Integer
	// 1: eWorkplace
	// 2: Web Services
	// 3: FileNet Open Client
	// 4: Collaboration
	// 5: WCM
	// 6: FileNet Records Manager
	// 7: Workplace XT
	// 8: Mashup Center
	// 9: Business Space
	// 10: Content Navigator
	// 11: Case Manager
	// 100: custom
	final static public String DEFAULTWEBAPP = "F_WebApp";
	/**
	 * Each prefix ends with a dot, and the full field name is prefix plus entry id, for example
	 * "F_SPTemplate.7" for Workplace XT; DEFAULTWEBAPP instead holds the id of the default entry
	 * itself.
	 */
	final static public String WEBSERVER = "F_WebServer.";
	final static public String LSPTEMPLATE = "F_LSPTemplate.";
	final static public String SPTEMPLATE = "F_SPTemplate.";

	/**
	 * Fixes the order in which the configuration constructor reads built-in entries. It includes
	 * the custom type, whose key 100 is read like any built-in key.
	 */
	private static final WEBAPPTYPE[] ALLWEBAPPTYPES = new WEBAPPTYPE[] {
			WEBAPPTYPE.WEBAPP_CASE_MANAGER,
			WEBAPPTYPE.WEBAPP_COLLABORATION,
			WEBAPPTYPE.WEBAPP_CONTENT_NAVIGATOR,
			WEBAPPTYPE.WEBAPP_CUSTOM,
			WEBAPPTYPE.WEBAPP_ECM_WIDGETS_BUSINESS_SPACE,
			WEBAPPTYPE.WEBAPP_ECM_WIDGETS_LOTUS_MASHUPS,
			WEBAPPTYPE.WEBAPP_OPEN_CLIENT,
			WEBAPPTYPE.WEBAPP_RECORDS_MANAGER,
			WEBAPPTYPE.WEBAPP_WCM,
			WEBAPPTYPE.WEBAPP_WEB_WORKFLO,
			WEBAPPTYPE.WEBAPP_WORKPLACE,
			WEBAPPTYPE.WEBAPP_WORKPLACE_XT };

	/**
	 * When true, mergeWithCurrent marks every current entry that this target leaves out for
	 * deletion.
	 */
	public boolean applyOnlyProvidedWebAppSettings;
	/**
	 * Index of entries with an id below 100, at most one per type.
	 */
	public Map<WEBAPPTYPE, WebAppSetting> webAppSettingsByWebAppType = new HashMap<WEBAPPTYPE, WebAppSetting>();
	/**
	 * Every entry from both indexes, in insertion order; areCurrentAndTargetIdentical walks this
	 * list.
	 */
	public List<WebAppSetting> webAppSettings = new ArrayList<WebAppSetting>();
	/**
	 * Index of entries with an id of 100 or more, keyed by that id.
	 */
	public Map<Integer, WebAppSetting> customWebAppSettingsById = new HashMap<Integer, WebAppSetting>();

	/**
	 * One web application's default flag and three URL values, plus the action to take when it is
	 * part of a target.
	 */
	public static class WebAppSetting {
		public ACTION action;

		public WEBAPPTYPE webAppType;
		public int id;
		public boolean isDefault;
		public String serverBaseUrl;
		public String lspURLTemplate;
		public String spURLTemplate;

		/**
		 * Set only by isEqual, so it stays false until then, and applyAction then skips a
		 * non-delete entry.
		 */
		private boolean needsUpdate;

		/**
		 * Copies the six data fields under a new action; needsUpdate is not copied and starts
		 * false.
		 */
		public WebAppSetting(ACTION action, WebAppSetting source) {
			this(action, source.webAppType, source.id, source.isDefault, source.serverBaseUrl, source.lspURLTemplate, source.spURLTemplate);
		}

		public WebAppSetting(ACTION action, String webAppType, Integer id, boolean isDefault, String serverBaseUrl, String lspURLTemplate, String spURLTemplate) {
			this(action, WEBAPPTYPE.parse(webAppType), id, isDefault, serverBaseUrl, lspURLTemplate, spURLTemplate);
		}

		/**
		 * A null id falls back to the type's key, so a custom-type entry created without an id
		 * gets 100.
		 */
		public WebAppSetting(ACTION action, WEBAPPTYPE webAppType, Integer id, boolean isDefault, String serverBaseUrl, String lspURLTemplate, String spURLTemplate) {
			this.action = action;
			this.webAppType = webAppType;
			this.id = id != null ? id : webAppType.key;
			this.isDefault = isDefault;
			this.serverBaseUrl = serverBaseUrl;
			this.lspURLTemplate = lspURLTemplate;
			this.spURLTemplate = spURLTemplate;
		}

		/**
		 * Action stays null. isDefault is true only when F_WebApp holds an Integer equal to the
		 * key, so an F_WebApp of 10 marks Content Navigator. A URL field holding a non-String
		 * value throws ClassCastException.
		 */
		public WebAppSetting(VWAttributeInfo attInfo, WEBAPPTYPE webAppType) {
			this.webAppType = webAppType;

			this.id = webAppType.key;
			Object oDefaultWebApp = attInfo.getFieldValue(DEFAULTWEBAPP);
			if (oDefaultWebApp instanceof Integer) {
				this.isDefault = this.id == (Integer)oDefaultWebApp;
			} else {
				this.isDefault = false;
			}

			this.serverBaseUrl = (String)attInfo.getFieldValue(WEBSERVER + webAppType.key);
			this.lspURLTemplate = (String)attInfo.getFieldValue(LSPTEMPLATE + webAppType.key);
			this.spURLTemplate = (String)attInfo.getFieldValue(SPTEMPLATE + webAppType.key);
		}


		/**
		 * Same read for an id found by scanning attribute names; the type is always WEBAPP_CUSTOM
		 * and the id is the scanned number.
		 */
		public WebAppSetting(VWAttributeInfo attInfo, int webAppTypeKey) {
			this.webAppType = WEBAPPTYPE.WEBAPP_CUSTOM;
			this.id = webAppTypeKey;
			Object oDefaultWebApp = attInfo.getFieldValue(DEFAULTWEBAPP);
			if (oDefaultWebApp instanceof Integer) {
				this.isDefault = this.id == (Integer)oDefaultWebApp;
			} else {
				this.isDefault = false;
			}

			this.serverBaseUrl = (String)attInfo.getFieldValue(WEBSERVER + webAppTypeKey);
			this.lspURLTemplate = (String)attInfo.getFieldValue(LSPTEMPLATE + webAppTypeKey);
			this.spURLTemplate = (String)attInfo.getFieldValue(SPTEMPLATE + webAppTypeKey);
		}

		/**
		 * Writes this entry into attInfo and appends exactly one message in each branch. DELETE
		 * clears the three URL fields but does not touch F_WebApp.
		 */
		public void applyAction(VWAttributeInfo attInfo, List<String> messages) {
			if (this.action == ACTION.DELETE) {

				attInfo.setFieldValue(WEBSERVER + this.id, null);
				attInfo.setFieldValue(LSPTEMPLATE + this.id, null);
				attInfo.setFieldValue(SPTEMPLATE + this.id, null);
				messages.add("Deleted WebAppSettings for '" + this.webAppType.label + "' (Id '" + this.id + "')");

			} else if (this.needsUpdate) {

				// A non-default entry leaves F_WebApp unchanged rather than clearing it.
				if (this.isDefault) {
					attInfo.setFieldValue(DEFAULTWEBAPP, this.id);
				}
				attInfo.setFieldValue(WEBSERVER + this.id, this.serverBaseUrl);
				attInfo.setFieldValue(LSPTEMPLATE + this.id, this.lspURLTemplate);
				attInfo.setFieldValue(SPTEMPLATE + this.id, this.spURLTemplate);
				messages.add("Added/Updated WebAppSettings for '" + this.webAppType.label + "' (Id '" + this.id + "')");

			}
			else
			{
				messages.add("Skip updating WebAppSettings for '" + this.webAppType.label + "' (Id '" + this.id + "') as it is already correct");
			}
		}

		/**
		 * Returns false only when all three URL values are null or empty; the configuration
		 * constructor uses this to drop built-in types that have no URL set.
		 */
		public boolean isInitialized() {
			if ( (this.serverBaseUrl == null || this.serverBaseUrl.length() == 0)
					&& (this.lspURLTemplate == null || this.lspURLTemplate.length() == 0)
					&& (this.spURLTemplate == null || this.spURLTemplate.length() == 0) ) {
				return false;
			}
			return true;
		}

		/**
		 * Besides returning the result, it stores it in needsUpdate. A null compare means there is
		 * no current entry, so an update is needed. Action and type are not compared; the id
		 * stands in for the type.
		 */
		public boolean isEqual(WebAppSetting compare) {
			if (compare == null) {
				this.needsUpdate = true;
				return false;
			}
			if (this.id != compare.id) {
				this.needsUpdate = true;
				return false;
			}
			if (this.isDefault != compare.isDefault) {
				this.needsUpdate = true;
				return false;
			}
			// Null-safe check: two nulls count as equal, but null against an empty string does
			// not.
			if ( (this.serverBaseUrl == null && compare.serverBaseUrl != null)
					|| (this.serverBaseUrl != null && !this.serverBaseUrl.equals(compare.serverBaseUrl)) ) {
				this.needsUpdate = true;
				return false;
			}
			if ( (this.lspURLTemplate == null && compare.lspURLTemplate != null)
					|| (this.lspURLTemplate != null && !this.lspURLTemplate.equals(compare.lspURLTemplate)) ) {
				this.needsUpdate = true;
				return false;
			}
			if ( (this.spURLTemplate == null && compare.spURLTemplate != null)
					|| (this.spURLTemplate != null && !this.spURLTemplate.equals(compare.spURLTemplate)) ) {
				this.needsUpdate = true;
				return false;
			}

			this.needsUpdate = false;
			return true;
		}

		@Override
		public String toString() {
			// The action part appears only on entries that have an action, which excludes entries
			// read from the configuration.
			return this.webAppType.label + " (ID '" + this.id + "')"
					+ (this.action != null ? " - Action '" + this.action.label +"'" : "")
					+ ": isDefault '" + this.isDefault + "'"
					+ ", baseUrl '" + this.serverBaseUrl + "'"
					+ ", lspURLTemplate '" + this.lspURLTemplate + "'"
					+ ", spURLTemplate '" + this.spURLTemplate + "'"
					+ " (initialized '" + this.isInitialized() + "')";
		}
	}


	/**
	 * Starts an empty target that is filled through addWebAppSetting.
	 */
	public IsolatedRegionSettings(boolean applyOnlyProvidedWebAppSettings) {
		this.applyOnlyProvidedWebAppSettings = applyOnlyProvidedWebAppSettings;
	}

	/**
	 * Builds the current snapshot from the system configuration's attribute info.
	 */
	public IsolatedRegionSettings(VWSystemConfiguration config) {

		VWAttributeInfo attInfo = config.getAttributeInfo();

		for (int i = 0, length = ALLWEBAPPTYPES.length; i < length; i++) {
			WebAppSetting webAppSetting = new WebAppSetting(attInfo, ALLWEBAPPTYPES[i]);
			if (webAppSetting.isInitialized()) {
				this.webAppSettings.add(webAppSetting);
				webAppSettingsByWebAppType.put(ALLWEBAPPTYPES[i], webAppSetting);
			}
		}

		String[] attrs = attInfo.getAttributeNames();
		int lastDotPos;
		int value;
		// A null name array is treated as empty.
		for (int i = 0, length = attrs != null ? attrs.length : 0; i < length; i++) {
			lastDotPos = attrs[i].lastIndexOf('.');
			if (lastDotPos != -1) {
				// The text after the last dot must be an integer, otherwise Integer.valueOf throws
				// NumberFormatException out of the constructor.
				value = Integer.valueOf(attrs[i].substring(lastDotPos + 1));
				// Ids below 100 belong to the built-in types read above and are skipped here.
				if (value >= 100) {
					WebAppSetting custom = this.customWebAppSettingsById.get(value);
					// The three fields of one id, such as "F_WebServer.105", "F_LSPTemplate.105"
					// and "F_SPTemplate.105", all give 105; this check keeps a single entry for
					// it. Unlike the built-in loop, entries found here are kept without an
					// isInitialized check.
					if (custom == null) {
						// add a new WebAppSetting based on the existing setting
						WebAppSetting webAppSetting = new WebAppSetting(attInfo, value);
						this.webAppSettings.add(webAppSetting);
						this.customWebAppSettingsById.put(value, webAppSetting);
					}
				}
			}
		}
	}

	/**
	 * Ids below 100 are indexed by type and others by id. A second entry of the same type, or with
	 * the same custom id, throws IllegalArgumentException and leaves both collections unchanged.
	 */
	public void addWebAppSetting(WebAppSetting webAppSetting) {
		if (webAppSetting.id < 100) {
			WebAppSetting existing = this.webAppSettingsByWebAppType.get(webAppSetting.webAppType);
			if (existing != null) {
				throw new IllegalArgumentException("WebAppSetting for type '" + existing.webAppType.label + "' already exists");
			} else {
				this.webAppSettingsByWebAppType.put(webAppSetting.webAppType, webAppSetting);
				this.webAppSettings.add(webAppSetting);
			}
		} else {
			WebAppSetting existing = this.customWebAppSettingsById.get(webAppSetting.id);
			if (existing != null) {
				throw new IllegalArgumentException("WebAppSetting for type '" + existing.webAppType.label + "' and id '" + existing.id + "' already exists");
			} else {
				this.webAppSettings.add(webAppSetting);
				this.customWebAppSettingsById.put(webAppSetting.id, webAppSetting);
			}
		}
	}

	/**
	 * Does nothing unless applyOnlyProvidedWebAppSettings is set. The DELETE entries it adds are
	 * seen by areCurrentAndTargetIdentical and applyAction only if this runs before them. Entries
	 * already in the target keep their own action.
	 */
	public void mergeWithCurrent(ILog debug, List<String> messages, IsolatedRegionSettings systemWideIsolatedRegionSettings) {
		WebAppSetting webAppSetting, existing, cloned;
		// Read once, so the log text is built only when FINE logging is enabled.
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		if (this.applyOnlyProvidedWebAppSettings) {
			// add existing entries which should be deleted
			for (Iterator<WebAppSetting> settingIter = systemWideIsolatedRegionSettings.webAppSettings.iterator(); settingIter.hasNext();) {
				webAppSetting = settingIter.next();
				if (webAppSetting.id < 100) {
					existing = this.webAppSettingsByWebAppType.get(webAppSetting.webAppType);
					if (existing == null) {
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Added existing WebAppSetting '" + webAppSetting + "' for deletion as it is not specified explicitly");
						}
						messages.add("Added existing WebAppSetting '" + webAppSetting + "' for deletion as it is not specified explicitly");
						// The DELETE copy goes into the same index the lookup used, so later
						// lookups by type or id find it.
						cloned = new WebAppSetting(ACTION.DELETE, webAppSetting);
						this.webAppSettingsByWebAppType.put(webAppSetting.webAppType, cloned);
						this.webAppSettings.add(cloned);
					}
				} else {
					existing = this.customWebAppSettingsById.get(webAppSetting.id);
					if (existing == null) {
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Added existing WebAppSetting '" + webAppSetting + "' for deletion as it is not specified explicitly");
						}
						messages.add("Added existing WebAppSetting '" + webAppSetting + "' for deletion as it is not specified explicitly");
						cloned = new WebAppSetting(ACTION.DELETE, webAppSetting);
						this.customWebAppSettingsById.put(webAppSetting.id, cloned);
						this.webAppSettings.add(cloned);
					}
				}
			}
		}
	}

	/**
	 * Checks only entries in the target; current entries the target does not mention are ignored.
	 * Because it calls isEqual, this also sets needsUpdate on every non-delete target entry.
	 */
	public static boolean areCurrentAndTargetIdentical(ILog debug, IsolatedRegionSettings targetIsolatedRegionSettings, IsolatedRegionSettings systemWideIsolatedRegionSettings) {

		WebAppSetting targetWebAppSetting;
		WebAppSetting systemWebAppSetting;
		boolean identical = true;
		for (int i = 0, targetLength = targetIsolatedRegionSettings.webAppSettings.size(); i < targetLength; i++) {
			targetWebAppSetting = targetIsolatedRegionSettings.webAppSettings.get(i);
			// Uses the same split as addWebAppSetting: below 100 the lookup is by type, otherwise
			// by id.
			systemWebAppSetting = targetWebAppSetting.id < 100 ? systemWideIsolatedRegionSettings.webAppSettingsByWebAppType.get(targetWebAppSetting.webAppType) : systemWideIsolatedRegionSettings.customWebAppSettingsById.get(targetWebAppSetting.id);
			// A DELETE entry counts as identical only when the current snapshot has no such entry.
			// isEqual is not called here, so needsUpdate stays false, but applyAction checks
			// DELETE first.
			if (targetWebAppSetting.action == ACTION.DELETE) {
				if (systemWebAppSetting != null) {
					identical = false;
				}
			} else {
				if (!targetWebAppSetting.isEqual(systemWebAppSetting)) {
					identical = false;
				}
			}
		}
		return identical;
	}
}
