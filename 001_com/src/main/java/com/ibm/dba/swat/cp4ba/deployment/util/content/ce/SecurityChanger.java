/*
 * Grants one account administrative rights across a Content Engine object store by walking each
 * kind of securable object and merging a required access mask into its permission list. The public
 * entry method takes an OSSecurityModification, visits classes, folders, property templates,
 * choice lists, actions, subscriptions, sweeps, storage policies, storage areas, security
 * policies, stored searches and entry templates in that fixed order, and does the object store
 * itself last. For each object the modification's updateACE edits the permission list in place and
 * returns whether a save is needed. Each object type gets its own Stats, and every increment also
 * goes to one shared CombinedStats that the caller gets back.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.admin.StorageArea;
import com.fentanix.api.admin.StoragePolicy;
import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.collection.RepositoryRowSet;
import com.fentanix.api.constants.AccessRight;
import com.fentanix.api.constants.AccessType;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.events.Action;
import com.fentanix.api.events.Subscription;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.query.RepositoryRow;
import com.fentanix.api.query.SearchSQL;
import com.fentanix.api.query.SearchScope;
import com.fentanix.api.security.AccessPermission;
import com.fentanix.api.security.SecurityPolicy;
import com.fentanix.api.sweep.CmSweep;
import com.fentanix.api.util.Id;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Stateless holder of static traversal helpers plus the nested modification and statistics types;
 * all shared state lives in the Stats objects passed down.
 */
public class SecurityChanger{
	
	/**
	 * Used as the logger source name in every debug and warning message the traversal methods
	 * write.
	 */
	public static final String CLASSNAME = SecurityChanger.class.getName();

	/**
	 * Change security to make <code>newAdminName</code> admin of an object store
	 *
	 */
	public static class MakeAdminForObjectStore implements OSSecurityModification {
		
		public static final String CLASSNAME = MakeAdminForObjectStore.class.getName();
		
		/**
		 * Maps the class tag that the traversal methods pass to updateACE (for example "FOLDER")
		 * to the access mask that the new admin must hold on that kind of object.
		 */
		private HashMap<String, Integer> adminAccessRights = new HashMap<String, Integer>();
		/**
		 * Kept in lower case, and grantee names are compared against it exactly, so only
		 * permission entries whose grantee name is already in lower case are recognised as
		 * belonging to this account.
		 */
		private String newAdminName = null;
		
		/**
		 * Fills adminAccessRights once, so every later updateACE call is a simple lookup; a null
		 * newAdminName throws on toLowerCase before anything is built.
		 */
		public MakeAdminForObjectStore(ILog log, String newAdminName) {
			this.newAdminName = newAdminName.toLowerCase();
			adminAccessRights.put("OBJECTSTORE", accessMask(log, "READ WRITE READ_ACL WRITE_ACL CONNECT STORE_OBJECTS MODIFY_OBJECTS REMOVE_OBJECTS PRIVILEGED_WRITE MODIFY_RETENTION"));
			adminAccessRights.put("ACTION", accessMask(log, "READ WRITE LINK CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("CLASSDEFINITION", accessMask(log, "READ WRITE LINK CREATE_INSTANCE CREATE_CHILD DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			// CLASSDEFINITION|INSTANCE is the mask merged into a class's default instance
			// permissions, which are separate from the CLASSDEFINITION mask on the class
			// definition object itself.
			adminAccessRights.put("CLASSDEFINITION|INSTANCE", accessMask(log, "READ WRITE MAJOR_VERSION LINK UNLINK MINOR_VERSION VIEW_CONTENT CREATE_INSTANCE CHANGE_STATE PUBLISH RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("ENTRYTEMPLATE", accessMask(log, "READ WRITE MAJOR_VERSION LINK UNLINK MINOR_VERSION VIEW_CONTENT CREATE_INSTANCE CHANGE_STATE PUBLISH RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("FOLDER", accessMask(log, "READ WRITE MAJOR_VERSION LINK UNLINK MINOR_VERSION VIEW_CONTENT CREATE_INSTANCE CREATE_CHILD CHANGE_STATE PUBLISH RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("PROPERTYTEMPLATE", accessMask(log, "READ WRITE CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("CHOICELIST", accessMask(log, "READ WRITE CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("SECURITYPOLICY", accessMask(log, "READ WRITE CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("STORAGEAREA", accessMask(log, "READ WRITE CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("STORAGEPOLICY", accessMask(log, "READ WRITE CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("STOREDSEARCH", accessMask(log, "READ WRITE MAJOR_VERSION LINK UNLINK MINOR_VERSION VIEW_CONTENT CREATE_INSTANCE CHANGE_STATE PUBLISH RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("SUBSCRIPTION", accessMask(log, "READ WRITE LINK CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
			adminAccessRights.put("SWEEP", accessMask(log, "READ WRITE LINK CREATE_INSTANCE RESERVED12 RESERVED13 DELETE READ_ACL WRITE_ACL WRITE_OWNER"));
		}
		
		/**
		 * Turns a space-separated list of right names into an int bit mask by trying every one of
		 * the 32 single-bit values and keeping those whose AccessRight string form appears in the
		 * list as a whole word.
		 */
		private static Integer accessMask(ILog log, String rights) {
			// Padding both ends with a space lets every name be matched as " NAME ", so the first
			// and last names in the list match too and a short name cannot match inside a longer
			// one.
			String paddedRights = new StringBuilder().append(" ").append(rights).append(" ").toString();
			int right = 0x0001;
			// This is the top bit of an int and is negative; the loop tests for it explicitly
			// because shifting once more would overflow to 0 and never reach an end condition.
			int maxright = 0x80000000;
			int accessMask = 0;
			String nameOfRight = null;
			while(true) {
				try {
					// Bits that have no AccessRight constant throw EngineRuntimeException here and
					// are skipped by the catch below, so they never reach the mask.
					nameOfRight = new StringBuilder().append(" ").append(AccessRight.getInstanceFromInt(right)).append(" ").toString();
					// Example: with rights "READ WRITE" the padded list is " READ WRITE "; a bit
					// whose name pads to " READ " is found and OR-ed in, while one that pads to "
					// READ_ACL " is not, because that text does not occur in the list.
					if (paddedRights.contains(nameOfRight)) {
						accessMask = accessMask | right;
					}
				} catch(EngineRuntimeException e) {
					// ignore invalid rights
				}
				// Stops after the top bit has been tested, so exactly 32 bits are examined, from
				// 0x00000001 up to 0x80000000.
				if (right == maxright) {
					break;
				} else {
					right = right << 1;
				}
			}
			return accessMask;
		}
		
		@Override
		public boolean updateACE(AccessPermissionList apl, String classname, String identification) {
			// If classname is not one of the keys, this is null, and the call fails once the value
			// is unboxed or stored.
			Integer desiredRights = adminAccessRights.get(classname);
			AccessPermission ap = null;
			boolean update_rights_necessary = true;
			Iterator<AccessPermission> i = apl.iterator();
			while (i.hasNext()) {
				ap = i.next();
				// DENY entries for the same grantee are passed over, and only the first matching
				// ALLOW entry is looked at; any later ALLOW entries for the same name are left as
				// they are.
				if ((ap.get_GranteeName().compareTo(newAdminName) == 0) && ap.get_AccessType() == AccessType.ALLOW) {
					Integer currentAccess = ap.get_AccessMask();
					// OR-ing only adds bits, so rights the admin already holds are kept. Example:
					// current 0x3 and desired 0x6 give 0x7, which differs from 0x3, so the mask is
					// set and true is returned; current 0x7 gives 0x7 again, so false is returned
					// and nothing is written.
					Integer newAccess = (currentAccess.intValue() | desiredRights.intValue());
					if (newAccess.intValue() != currentAccess.intValue()) {
						ap.set_AccessMask(newAccess);
					} else {
						update_rights_necessary = false;
					}
					// Returns from inside the loop, so the new-entry code below runs only when no
					// ALLOW entry for the admin exists.
					return update_rights_necessary;
				}
			}
			// No ALLOW entry for the admin exists, so a fresh entry holding exactly the desired
			// mask is appended, and the method returns true because the flag was never cleared.
			AccessPermission ap1 = Factory.AccessPermission.createInstance();
			ap1.set_GranteeName(newAdminName);	// e.g. identity.getName() + "#" + identity.get_SecurityType()
			ap1.set_AccessMask(desiredRights);      // new value here
			ap1.set_AccessType(AccessType.ALLOW);
			ap1.set_InheritableDepth(0);	// only on this object
			apl.add(ap1);
			return update_rights_necessary;
		}
		
	}
		
	/**
	 * Running totals across all object types; each Stats registers itself here when built and
	 * forwards every increment, so handled, updated and failed always equal the sums over the
	 * list.
	 */
	public static class CombinedStats {
		public int handled;
		public int updated;
		public int failed;
		
		public List<Stats> stats = new ArrayList<SecurityChanger.Stats>();
		
		/**
		 * Called only from the Stats constructor, so entries appear in the order the traversal
		 * creates them.
		 */
		protected void add(Stats stat) {
			stats.add(stat);
		}
		
		protected void incHandled() {
			handled++;
		}
		
		protected void incUpdated() {
			updated++;
		}
		
		protected void incFailed() {
			failed++;
		}
		
		/**
		 * Builds one overall line, and with withDetails adds one indented line per object type,
		 * followed by the names or IDs of failed objects for any type with failures.
		 */
		public String toString(String indent, boolean withDetails) {
			StringBuilder sb = new StringBuilder();
			sb.append(indent).append("Overall: #handled ").append(handled).append(", #changed ").append(updated).append(", #failed ").append(failed);
			if (withDetails) {
				int size = stats.size();
				Stats stat;
				for (int i=0;i<size;i++) {
					stat = stats.get(i);
					sb.append("\n").append(indent).append("    ").append(stat.type).append(": #handled ").append(stat.handled).append(", #changed ").append(stat.updated).append(", #failed ").append(stat.failed);
					if (stat.failed > 0) {
						sb.append(" - Failed objects ").append(stat.failedItems);
					}
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Counters for one object type; failedItems holds the name or ID of each object whose update
	 * threw, in the order the failures happened.
	 */
	public static class Stats {
		
		public CombinedStats parent;
		
		public String type;
		public int handled;
		public int updated;
		public int failed;
		public List<String> failedItems = new ArrayList<String>();
		
		/**
		 * Registering with the parent here means merely creating a Stats adds a line to the
		 * report, even if the traversal later handles no objects.
		 */
		public Stats(CombinedStats parent, String type) {
			this.parent = parent;
			this.type = type;
			parent.add(this);
		}
		
		public void incHandled() {
			handled++;
			parent.incHandled();
		}
		
		public void incUpdated() {
			updated++;
			parent.incUpdated();
		}
		
		/**
		 * Adds one entry to failedItems for each call, so the same item reported twice appears
		 * twice.
		 */
		public void incFailed(String item) {
			failed++;
			failedItems.add(item);
			parent.incFailed();
		}
		
		@Override
		public String toString() {
			// The failure part, with its count and item list, is appended only when at least one
			// failure was recorded.
			return new StringBuilder().append(type).append(" - #handled '").append(handled).append("', #updated '").append(updated).append("'")
					.append(failed > 0 ? new StringBuilder().append(", #failed '").append(failed).append("' ").append(failedItems).toString() : "") 
					.toString();
		}
		
	}
	
	
	
	/**
	 * Runs every per-type traversal against one object store and returns the combined counts.
	 * Failures on single objects are counted and logged, but an EngineRuntimeException raised
	 * outside the per-object try blocks, such as from a search, a folder listing or some fetches,
	 * propagates and skips every later type and the object store itself.
	 */
	public static CombinedStats setAcceesRightsForUserInObjectStore(ILog log, String indentStr, CPEConnection cpeConnection, OSSecurityModification security) {

		CombinedStats combinedStats = new CombinedStats();
		
		Stats stats = null;
		long start = -1;
		
		// The same ObjectStore handle is passed to every traversal below; each one runs its own
		// search or collection read against it.
		ObjectStore os = cpeConnection.getObjStore(true);
		
		// Set only by the object-store update at the end; the traversal methods keep their own
		// flags.
		boolean update_rights_necessary = false;
		
		// Classes
		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'Classes'");
		stats = new Stats(combinedStats, "Classes");
		iterateIntoClasses(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'Classes' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));

		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'Folders'");
		stats = new Stats(combinedStats, "Folders");
		iterateIntoFolders(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'Folders' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));

		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'PropertyTemplates'");
		stats = new Stats(combinedStats, "PropertyTemplates");
		iterateIntoPropertyTemplates(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'PropertyTemplates' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));

		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'ChoiceLists'");
		stats = new Stats(combinedStats, "ChoiceLists");
		iterateIntoChoiceLists(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'ChoiceLists' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));
		
		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'ActionHandlers'");
		stats = new Stats(combinedStats, "ActionHandlers");
		iterateIntoActionHandlers(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'ActionHandlers' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));

		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'Subscriptions'");
		stats = new Stats(combinedStats, "Subscriptions");
		iterateIntoSubscriptions(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'Subscriptions' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));
		
		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'Sweeps'");
		stats = new Stats(combinedStats, "Sweeps");
		iterateIntoSweeps(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'Sweeps' - " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));	
		
		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'StoragePolicies'");
		stats = new Stats(combinedStats, "StoragePolicies");
		iterateIntoStoragePolicies(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'StoragePolicies' - " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));
		
		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'StorageAreas'");
		stats = new Stats(combinedStats, "StorageAreas");
		iterateIntoStorageAreas(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'StorageAreas' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));		
		
		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'SecurityPolicies'");
		stats = new Stats(combinedStats, "SecurityPolicies");
		iterateIntoSecurityPolicies(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'SecurityPolicies' - Took " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));
		
		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'StoredSearches'");
		stats = new Stats(combinedStats, "StoredSearches");
		iterateIntoStoredSearches(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'StoredSearches' " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));

		start = System.currentTimeMillis();
		SysOut.printlnDetailed(indentStr + "Starting handling security on 'EntryTemplates'");
		stats = new Stats(combinedStats, "EntryTemplates");
		iterateIntoEntryTemplate(log, stats, os, security);
		SysOut.printlnDetailed(indentStr + "Completed handling security on 'EntryTemplates' " + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true));
		
		// The object store is fetched again before its own permissions are read, and its entry is
		// handled after all contained objects; this change is not counted in combinedStats.
		os = cpeConnection.getObjStore(true);
		update_rights_necessary = security.updateACE(os.get_Permissions(), "OBJECTSTORE", os.get_Id().toString()); // e.g. OBJECT STORE
		// Saved only when updateACE changed the list, so a store where the admin already holds
		// every required right is not written.
		if (update_rights_necessary == true) {
			os.save(RefreshMode.REFRESH);
			SysOut.printlnDetailed(indentStr + "Saved security changes to ObjectStore");
		}
		
		return combinedStats;
		
	}
	
	/**
	 * Finds every class definition with a search on ClassDefinition that includes subclasses, then
	 * fetches and updates each one by ID; a fetch that throws here is outside any try, so it
	 * aborts the whole run.
	 */
	private static void iterateIntoClasses(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("ClassDefinition", "T1", true);		
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);		
		Iterator<RepositoryRow> iter = myRows.iterator();
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			Id classId = row.getProperties().getIdValue("ID");
			ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classId, null);
			iterateIntoClass(log, stats, os, cd, security);
		}
	}
	
	/**
	 * Updates both ACLs of one class definition, its default instance permissions and its own
	 * permissions, and saves at most once.
	 */
	private static void iterateIntoClass(ILog log, Stats stats, ObjectStore os, ClassDefinition objClassDef, OSSecurityModification security) {
		if (log.isDebugLoggable(CLASSNAME)) {
			log.logDebug(CLASSNAME, "iterateIntoClass", new StringBuilder().append("Iterating into ClassDefintion '").append(objClassDef.get_Name()).append("'").toString());
		}
		stats.incHandled();
		try {
			// Both updateACE calls run into separate variables before the test, so the second list
			// is always updated; putting them inside one || expression would skip the second call
			// whenever the first returned true.
			boolean updated_dip = security.updateACE(objClassDef.get_DefaultInstancePermissions(), "CLASSDEFINITION|INSTANCE", objClassDef.get_Id().toString()); // e.g. ClassDefinition|Instance
			boolean updated_p   = security.updateACE(objClassDef.get_Permissions(), "CLASSDEFINITION", objClassDef.get_Id().toString()); // e.g. ClassDefinition
			
			if (updated_dip || updated_p == true) {
				objClassDef.save(RefreshMode.REFRESH);
				stats.incUpdated();
			}
		} catch(EngineRuntimeException e) {
			// A failure in either update or in the save counts the class once and leaves it
			// unsaved.
			stats.incFailed(objClassDef.get_Name());
			log.logWarning(CLASSNAME, "iterateIntoClass", new StringBuilder().append("Could not change security of ClassDefinition '").append(objClassDef.get_Name()).append("' - Error: '").append(e.getMessage()).append("'").toString());
		}

	}

	/**
	 * Starts a depth-first walk at the root folder "/"; folders that cannot be reached from the
	 * root through subfolder links are not visited.
	 */
	private static void iterateIntoFolders(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		Folder rootFolder = Factory.Folder.fetchInstance(os, "/", null);
		iterateIntoFolders(log, stats, os, security, rootFolder);
	}
	
	/**
	 * Handles one folder, then recurses into each subfolder; the recursion depth equals the depth
	 * of the folder tree.
	 */
	private static void iterateIntoFolders(ILog log, Stats stats, ObjectStore os, OSSecurityModification security, Folder objFolder) {
		if (log.isDebugLoggable(CLASSNAME)) {
			log.logDebug(CLASSNAME, "iterateIntoFolders", new StringBuilder().append("Iterating into Folder '").append(objFolder.get_PathName()).append("' (").append(objFolder.get_Id().toString()).append(")").toString());
		}
		boolean update_rights_necessary = false;
		stats.incHandled();
		try {
			update_rights_necessary = security.updateACE(objFolder.get_Permissions(), "FOLDER", objFolder.get_Id().toString()); // e.g. Folder
			if (update_rights_necessary == true) {
				objFolder.save(RefreshMode.REFRESH);
				stats.incUpdated();
			}
		} catch(EngineRuntimeException e) {
			// The failure is recorded under the folder's path, while the warning shows its ID.
			stats.incFailed(objFolder.get_PathName());
			log.logWarning(CLASSNAME, "iterateIntoFolders", new StringBuilder().append("Could not change security of Folder '").append(objFolder.get_Id().toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
		}
		
		// Reached even when this folder's update failed, so subfolders are still processed; an
		// exception thrown while listing subfolders is not caught and ends the run.
		Iterator<Folder> i = objFolder.get_SubFolders().iterator();
		Folder subfolder = null;
		while (i.hasNext()) {
			subfolder = i.next();
			iterateIntoFolders(log, stats, os, security, subfolder);
		}
	}
	
	/**
	 * Reads property templates through the object store's collection rather than a search;
	 * update_rights_necessary is overwritten on every loop pass, so no value carries from one
	 * template to the next.
	 */
	private static void iterateIntoPropertyTemplates(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		Iterator<PropertyTemplate> iter = os.get_PropertyTemplates().iterator();
		PropertyTemplate pt = null;
		while(iter.hasNext()) {
			pt = iter.next();
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoPropertyTemplates", new StringBuilder().append("Iterating into Property Template '").append(pt.get_Name()).append("'").toString());
			}
			stats.incHandled();
			try {
				update_rights_necessary = security.updateACE(pt.get_Permissions(), "PROPERTYTEMPLATE", pt.get_Id().toString()); // e.g. PropertyTemplate
				if (update_rights_necessary == true) {
					pt.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(pt.get_Name());
				log.logWarning(CLASSNAME, "iterateIntoPropertyTemplates", new StringBuilder().append("Could not change security of PropertyTemplate '").append(pt.get_Id().toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
	
	/**
	 * Same pattern as the property templates, reading choice lists from the object store's
	 * collection.
	 */
	private static void iterateIntoChoiceLists(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		Iterator<ChoiceList> iter = os.get_ChoiceLists().iterator();
		ChoiceList cl = null;
		while(iter.hasNext()) {
			cl = iter.next();
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoChoiceLists", new StringBuilder().append("Iterating into Choice List '").append(cl.get_Name()).append("'").toString());
			}
			stats.incHandled();
			try {
				update_rights_necessary = security.updateACE(cl.get_Permissions(), "CHOICELIST", cl.get_Id().toString()); // e.g. ChoiceList
				if (update_rights_necessary == true) {
					cl.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(cl.get_Name());
				log.logWarning(CLASSNAME, "iterateIntoChoiceLists", new StringBuilder().append("Could not change security of Choice List '").append(cl.get_Id().toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}

	}

	/**
	 * Finds every Action, including subclasses, by search, then fetches each one inside the try,
	 * so an action that cannot be fetched is counted as failed under its ID instead of ending the
	 * run.
	 */
	private static void iterateIntoActionHandlers(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("Action", "T1", true);		
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);		
		Iterator<RepositoryRow> iter = myRows.iterator();
		Action a = null;
		Id actionId = null;
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			actionId = row.getProperties().getIdValue("ID");
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoActionHandlers", new StringBuilder()
						.append("Iterating into Action Handler '")
						.append(actionId.toString())
						.append("'").toString());
			}
			stats.incHandled();
			try {
				a = Factory.Action.fetchInstance(os, actionId, null);
				update_rights_necessary = security.updateACE(a.get_Permissions(), "ACTION", actionId.toString()); // e.g. Action Handler
				if (update_rights_necessary == true) {
					a.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(actionId.toString());
				log.logWarning(CLASSNAME, "iterateIntoActionHandlers", new StringBuilder().append("Could not change security of Action Handler '").append(actionId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
	
	/**
	 * Subscriptions are found by search and fetched outside the try, so a fetch failure here is
	 * not counted and ends the whole run.
	 */
	private static void iterateIntoSubscriptions(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("Subscription", "T1", true);
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);
		Iterator<RepositoryRow> iter = myRows.iterator();
		Subscription s = null;
		Id sId = null;
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			sId = row.getProperties().getIdValue("ID");
			s = Factory.Subscription.fetchInstance(os, sId, null);
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoSubscriptions", new StringBuilder().append("Iterating into Subscription '").append(sId.toString()).append("'").toString());
			}
			stats.incHandled();
			try {
				update_rights_necessary = security.updateACE(s.get_Permissions(), "SUBSCRIPTION", s.get_Id().toString()); // e.g. Subscription
				if (update_rights_necessary == true) {
					s.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(sId.toString());
				log.logWarning(CLASSNAME, "iterateIntoSubscriptions", new StringBuilder().append("Could not change security of Subscription '").append(sId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
	
	/**
	 * Updates sweeps, but only when the object store defines the CmSweep class.
	 */
	private static void iterateIntoSweeps(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		// skip when the object store has no sweep support
		try {
			// Probing the class definition first means stores without it return before searching;
			// the Sweeps Stats already exists in the caller, so the report shows it with zero
			// handled.
			Factory.ClassDefinition.fetchInstance(os, "CmSweep", null);
		} catch(EngineRuntimeException e) {
			return;
		}
		
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("Sweep", "T1", true);			
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);
		Iterator<RepositoryRow> iter = myRows.iterator();
		CmSweep s = null;
		Id sId = null;
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			sId = row.getProperties().getIdValue("ID");
			// Fetched outside the try, so a failing fetch ends the run instead of being counted.
			s = Factory.CmSweep.fetchInstance(os, sId, null);
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoSweeps", new StringBuilder().append("Iterating into Sweep '").append(sId.toString()).append("'").toString());
			}
			stats.incHandled();
			try {
				update_rights_necessary = security.updateACE(s.get_Permissions(), "SWEEP", sId.toString()); // e.g. Sweep
				if (update_rights_necessary == true) {
					s.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(sId.toString());
				log.logWarning(CLASSNAME, "iterateIntoSweeps", new StringBuilder().append("Could not change security of Sweep '").append(sId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
	
	/**
	 * Storage policies are found by search and fetched outside the try, the same as subscriptions
	 * and sweeps.
	 */
	private static void iterateIntoStoragePolicies(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("StoragePolicy", "T1", true);
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);
		Iterator<RepositoryRow> iter = myRows.iterator();
		StoragePolicy s = null;
		Id sId = null;
		while(iter.hasNext()) {
			RepositoryRow row = iter.next();
			sId = row.getProperties().getIdValue("ID");
			s = Factory.StoragePolicy.fetchInstance(os, sId, null);
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoStoragePolicies", new StringBuilder().append("Iterating into Storage Policy '").append(sId.toString()).append("'").toString());
			}
			stats.incHandled();
			try {
				update_rights_necessary = security.updateACE(s.get_Permissions(), "STORAGEPOLICY", sId.toString()); // e.g. Storage Policy
				if (update_rights_necessary == true) {
					s.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(sId.toString());
				log.logWarning(CLASSNAME, "iterateIntoStoragePolicies", new StringBuilder().append("Could not change security of Storage Policy '").append(sId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
		
	/**
	 * Entry templates are searched under the EntryTemplate class but fetched as plain Documents,
	 * since only their permissions are needed; the fetch is inside the try, so failures are
	 * counted under the ID.
	 */
	private static void iterateIntoEntryTemplate(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("EntryTemplate", "T1", true);			
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);		
		Iterator<RepositoryRow> iter = myRows.iterator();
		Id sId = null;
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			sId = row.getProperties().getIdValue("ID");
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoEntryTemplate", new StringBuilder().append("Iterating into Entry Template '").append(sId.toString()).append("'").toString());
			}
			stats.incHandled();
			try {
				Document s = Factory.Document.fetchInstance(os, sId, null);
				update_rights_necessary = security.updateACE(s.get_Permissions(), "ENTRYTEMPLATE", sId.toString()); // e.g. Entry Template
				if (update_rights_necessary == true) {
					s.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(sId.toString());
				log.logWarning(CLASSNAME, "iterateIntoEntryTemplate", new StringBuilder().append("Could not change security of Entry Template '").append(sId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
		
	/**
	 * Stored searches are handled in the same way as entry templates, searched under StoredSearch
	 * and fetched as Documents inside the try.
	 */
	private static void iterateIntoStoredSearches(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("StoredSearch", "T1", true);			
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);		
		Iterator<RepositoryRow> iter = myRows.iterator();
		Id sId = null;
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			sId = row.getProperties().getIdValue("ID");
			if (log.isDebugLoggable(CLASSNAME)) {
				log.logDebug(CLASSNAME, "iterateIntoStoredSearches", new StringBuilder().append("Iterating into Stored Search '").append(sId.toString()).append("'").toString());
			}
			stats.incHandled();
			try {
				Document s = Factory.Document.fetchInstance(os, sId, null);
				update_rights_necessary = security.updateACE(s.get_Permissions(), "STOREDSEARCH", sId.toString()); // e.g. Stored Search
				if (update_rights_necessary == true) {
					s.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(sId.toString());
				log.logWarning(CLASSNAME, "iterateIntoStoredSearches", new StringBuilder().append("Could not change security of Stored Search '").append(sId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
	
	/**
	 * Security policies are found by search and fetched inside the try, so a fetch failure is
	 * counted under the ID and the loop goes on.
	 */
	private static void iterateIntoSecurityPolicies(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("SecurityPolicy", "T1", true);			
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);		
		Iterator<RepositoryRow> iter = myRows.iterator();
		Id sId = null;
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			sId = row.getProperties().getIdValue("ID");
			if (log.isDebugLoggable(CLASSNAME)) {					
				log.logDebug(CLASSNAME, "iterateIntoSecurityPolicies", new StringBuilder().append("Iterating into Security Policy ").append(sId.toString()).toString());
			}
			stats.incHandled();
			try {
				SecurityPolicy s = Factory.SecurityPolicy.fetchInstance(os, sId, null);
				update_rights_necessary = security.updateACE(s.get_Permissions(), "SECURITYPOLICY", sId.toString()); // e.g. Security Policy
				if (update_rights_necessary == true) {
					s.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(sId.toString());
				log.logWarning(CLASSNAME, "iterateIntoSecurityPolicies", new StringBuilder().append("Could not change security of Security Policy '").append(sId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
	
	/**
	 * Storage areas are found by search and fetched inside the try, so each failure is counted
	 * under the area's ID and the loop goes on.
	 */
	private static void iterateIntoStorageAreas(ILog log, Stats stats, ObjectStore os, OSSecurityModification security) {
		boolean update_rights_necessary = false;
		SearchSQL sqlObject = new SearchSQL();
		sqlObject.setSelectList("T1.ID");
		sqlObject.setFromClauseInitialValue("StorageArea", "T1", true);			
		SearchScope search = new SearchScope(os);
		RepositoryRowSet myRows = search.fetchRows(sqlObject, null, null, java.lang.Boolean.TRUE);		
		Iterator<RepositoryRow> iter = myRows.iterator();
		Id sId = null;
		while (iter.hasNext()) {
			RepositoryRow row = iter.next();
			sId = row.getProperties().getIdValue("ID");
			if (log.isDebugLoggable(CLASSNAME)) {					
				log.logDebug(CLASSNAME, "iterateIntoStorageAreas", new StringBuilder().append("Iterating into Storage Area ").append(sId.toString()).toString());
			}
			stats.incHandled();
			try {
				StorageArea s = Factory.StorageArea.fetchInstance(os, sId, null);
				update_rights_necessary = security.updateACE(s.get_Permissions(), "STORAGEAREA", sId.toString()); // e.g. Storage Area
				if (update_rights_necessary == true) {
					s.save(RefreshMode.REFRESH);
					stats.incUpdated();
				}
			} catch(EngineRuntimeException e) {
				stats.incFailed(sId.toString());
				log.logWarning(CLASSNAME, "iterateIntoStorageAreas", new StringBuilder().append("Could not change security of Storage Area '").append(sId.toString()).append("' - Error: '").append(e.getMessage()).append("'").toString());
			}
		}
	}
	
}
