package com.ibm.dba.swat.cp4ba.tools.ocp.ldif;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDIFManager {
	public static final String CLASSNAME = LDIFManager.class.getName();
	
	// Defaults used when the LDIF is taken from the OCP environment
	public static final String STARTER_GENERALUSERS_GROUP = "cn=GeneralUsers,dc=example,dc=org";
	public static final String STARTER_USERBASE = "uid=user";
	public static final String STARTER_USERDC = ",dc=example,dc=org";
	public static final String STARTER_USERNUMBERINGFORMATTER = "%d";

	private static final String MAILDOMAINREGEX = ".*@(.*)";
	private static final Pattern MAILDOMAINPATTERN = Pattern.compile(MAILDOMAINREGEX, Pattern.MULTILINE);
	
	private ILog debug;
	/**
	 * True only for instances read from files; commit refuses to run when set.
	 */
	private boolean isDisconnected;
	private EnvironmentInformation ocpEnv;
	private Secret secret;
	
	// The user base assumed in LDIF
	// The user dc assumed in LDIF
	// The user numbering formatter to construct a usual user DN
	private String userBase;
	private String userDC;
	private String userNumberingFormatter;
	
	public List<LDIFEntry> allEntries = new ArrayList<LDIFEntry>();
	public List<LDIFEntry> userEntries = new ArrayList<LDIFEntry>();								// if the order in the list of created users is important. 
	public Map<String, LDIFEntry> userEntriesByCN = new HashMap<String, LDIFEntry>();				// if lookup of user by cn is important
	public Map<String, LDIFEntry> userEntriesByDN = new HashMap<String, LDIFEntry>();				// if lookup of user by dn is important
	public List<LDIFEntry> groupEntries = new ArrayList<LDIFEntry>();								// if the order in the list of created groups is important. 
	public Map<String, LDIFEntry> groupEntriesByCN = new HashMap<String, LDIFEntry>();				// if lookup of group by cn is important
	public Map<String, LDIFEntry> groupEntriesByDN = new HashMap<String, LDIFEntry>();				// if lookup of group by dn is important

	
	// Reads the LDIF content from one file or from two files whose contents are concatenated;
	// an instance created this way is not connected to an OCP environment

	public LDIFManager(ILog debug, String ldifFile1, String ldifFile2, String userBase, String userDC, String userNumberingFormatter, boolean caseInsensitive) {
		this.isDisconnected=true;
		this.debug = debug;
		this.ocpEnv = null;
		this.secret = null;

		this.userBase = userBase;
		this.userDC = userDC;
		this.userNumberingFormatter = userNumberingFormatter;

		// Relative paths are made absolute first; the error messages show the given name as well
		// when it differs.
		String fileName1 = FileUtil.ensureAbsolutePath(ldifFile1, false, false);
		File file1 = new File(fileName1);
		if (file1.exists() == false) {
			if (debug.isSevereLoggable(CLASSNAME)) {
				debug.log(LogLevel.SEVERE,CLASSNAME,"Constructor","LDIF file '" + fileName1 + "'" + (fileName1.equals(ldifFile1) == false ? "(" + ldifFile1 + ")" : "") + " does not exist");
			}
			throw new RuntimeException("LDIF file '" + fileName1 + "'" + (fileName1.equals(ldifFile1) == false ? "(" + ldifFile1 + ")" : "") + " does not exist");
		}
	
	
		String fileName2 = null;
		
		if (ldifFile2 != null) {
			fileName2 = FileUtil.ensureAbsolutePath(ldifFile2, false, false);
			File file2 = new File(fileName2);
			if (file2.exists() == false) {
				if (debug.isSevereLoggable(CLASSNAME)) {
					debug.log(LogLevel.SEVERE,CLASSNAME,"Constructor","LDIF file '" + fileName2 + "'" + (fileName2.equals(ldifFile2) == false ? "(" + ldifFile2 + ")" : "") + " does not exist");
				}
				throw new RuntimeException("LDIF file '" + fileName2 + "'" + (fileName2.equals(ldifFile2) == false ? "(" + ldifFile2 + ")" : "") + " does not exist");
			}
		}
		
		String ldifContent = null;
		try {
			ldifContent = FileUtil.readFileToString(fileName1);
		} catch (IOException e) {
			throw new RuntimeException("LDIF file '" + fileName1 + "' (" + ldifFile1 + ")" + " could not be read ",e);
		}
		
		if (fileName2 != null) {
			String ldifContent2 = null;
			try {
				ldifContent2 = FileUtil.readFileToString(fileName2);
			}
			catch (IOException e) {
				throw new RuntimeException("LDIF file '" + fileName2 + "' (" + ldifFile2 + ")" + " could not be read ",e);
			}
			ldifContent += ldifContent2;
		}
		
		// Now in ldifContent are all contents of the supplied LDIF files concatenated
	
		
		parseLDIF(ldifContent,caseInsensitive);
	}

	/**
	 * Uses the STARTER_ defaults for user DNs and always parses case-sensitively; commit needs
	 * non-null ocpEnv and secret.
	 */
	public LDIFManager(ILog debug, EnvironmentInformation ocpEnv, Secret secret, String ldifContent) {
		this.isDisconnected=false;
		this.debug = debug;
		this.ocpEnv = ocpEnv;
		this.secret = secret;
		this.userBase = STARTER_USERBASE;
		this.userDC = STARTER_USERDC;
		this.userNumberingFormatter = STARTER_USERNUMBERINGFORMATTER;
		
		parseLDIF(ldifContent,false);
	}

	private void parseLDIF(String ldifContent, boolean caseInsensitive) {
	
		// The lines in ldifContent could be separated by \n, \r, or \r\n. 
		// We use specific regex for splitting the content
		String[] lines = ldifContent.split("\\r?\\n|\\r");
		LDIFEntry entry = new LDIFEntry(this,caseInsensitive);
	
		// One extra iteration past the last line completes the final entry
		int len = lines.length;
		// The loop runs to len inclusive so that the final pass sees a null line and completes the
		// last entry even when the content has no trailing blank line.
		for (int i = 0; i <=len; i++) {
			String line = i == len ? null : lines[i];
			// Every blank line ends the current entry and starts a fresh one, so entries must be
			// separated by at least one empty line.
			if (line == null || line.length() == 0) {
				// An entry has been completed
				entry.completedReading();
				this.allEntries.add(entry);
				if (entry.isUser()) {
					this.userEntries.add(entry);
					// Entries are also indexed by CN and DN; a later entry with the same CN or DN
					// replaces the earlier one in the map but stays in the list.
					this.userEntriesByCN.put(entry.getCN(), entry);
					this.userEntriesByDN.put(entry.getDN(), entry);
				}
				else if (entry.isGroup()) {
					this.groupEntries.add(entry);
					this.groupEntriesByCN.put(entry.getCN(),entry);
					this.groupEntriesByDN.put(entry.getDN(),entry);
				}
				entry= new LDIFEntry(this,caseInsensitive);
				continue;
			}
			entry.addLine(line);
		}
		// Add the last entry - append could already been done above
		if (entry.isInitialized()) {
			this.allEntries.add(entry);
			if (entry.isUser()) {
				this.userEntries.add(entry);
			}
			else if (entry.isGroup()) {
				this.groupEntries.add(entry);
			}
		}	
	
		// Add the memberships as defined in the LDIF
		for (LDIFEntry group : this.groupEntries) {
			List<String> members = group.getMembers();
			for (String member : members) {
				LDIFEntry memberEntry = this.userEntriesByDN.get(member);
				if (memberEntry != null) {
					memberEntry.addMembership(group);
				}
				else {
					// Could be a group as member
					memberEntry = this.groupEntriesByDN.get(member);
					if (memberEntry != null) {
						// This group is a member of the current group
						memberEntry.addMembership(group);
					}
				}
			}
		}
		
	}

	public long getLatestUidNumber() {

		// Returns -1 when there are no users, so addUser would then compute 0.
		long res = -1L;
		for (LDIFEntry user : this.userEntries) {
			long uidNumber = user.getUIDNumberLong();
			if (uidNumber > res) {
				res = uidNumber;
			}
		}
		return res;
	}

	/**
	 * getUserMailDomain returns the mail domain of the users
	 * if e.g. mail is henry@example.com, the function returns @example.com
	 */
	public String getUserMailDomain() {

		if (this.userEntries.isEmpty()) {
			return null;
		}
		String mail = this.userEntries.get(0).getValue("mail");
		Matcher matcher = MAILDOMAINPATTERN.matcher(mail);
		if (matcher.find() && matcher.groupCount() > 0) {
			return "@" + matcher.group(1);
		}
		else {
			return null;
		}
	}
	
	public LDIFEntry getUserByCN(String cn) {
		return this.userEntriesByCN.get(cn);
	}
	
	public LDIFEntry getUserByDN(String dn) {
		return this.userEntriesByDN.get(dn);
	}
	
	public LDIFEntry getGroupByCN(String cn) {
		return this.groupEntriesByCN.get(cn);
	}

	public LDIFEntry getGroupByDN(String dn) {
		return this.groupEntriesByDN.get(dn);
	}
	
	public List<LDIFEntry> getAllGroups() {
		return this.groupEntries;
	}
	
	public List<LDIFEntry> getAllUsers() {
		return this.userEntries;
	}
	
	public String getUserGidNumber() {
		if (this.userEntries.isEmpty()) {
			return null;
		}
		return this.userEntries.get(0).getValue("gidNumber");
	}
	
	public boolean hasUserByDN(String dn) {
		if (this.userEntriesByDN.get(dn) != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasGroupByDN(String dn) {
		if (this.groupEntriesByDN.get(dn) != null) {
			return true;
		}
		return false;
	}
	
	public LDIFEntry addUser(String dn, String uid, String cn, String sn, String userpwd, String homeDirectory, String mail) {
		
		// Check if a user with same DN exists already
		if (this.userEntriesByDN.get(dn) != null) {
			throw new IllegalArgumentException("User with DN '" + dn + "' already exists");
		}
		
		// Next uidNumber is the highest present plus one, e.g. a maximum of 1005 yields "1006".
		String uidNumber = String.valueOf(this.getLatestUidNumber()+1L);

		
		// The first user serves as the template for the clone, so at least one user must exist; on
		// an empty list get(0) throws IndexOutOfBoundsException.
		LDIFEntry entry = this.userEntries.get(0).cloneUser(dn, uid, cn, sn, userpwd, uidNumber, homeDirectory, mail);
		// Now add this as user to the user entries
		this.userEntries.add(entry);
		this.userEntriesByCN.put(entry.getCN(), entry);
		this.userEntriesByDN.put(entry.getDN(), entry);
		return entry;
	}

	public LDIFEntry addGroup(String dn, String cn, List<String> members) {
		
		// Check if a group with same DN exists already
		if (this.groupEntriesByDN.get(dn) != null) {
			throw new IllegalArgumentException("Group with DN '" + dn + "' already exists");
		}
		// The first group is the template, so at least one group must already exist or get(0)
		// throws.
		LDIFEntry entry = this.groupEntries.get(0).cloneGroup(dn, cn, members);
		// Now add this as group to the group entries
		this.groupEntries.add(entry);
		this.groupEntriesByCN.put(entry.getCN(), entry);
		this.groupEntriesByDN.put(entry.getDN(), entry);
		// Add now the memberships for this group
		for (String member : members) {
			LDIFEntry memberEntry = this.userEntriesByDN.get(member);
			if (memberEntry != null) {
				memberEntry.addMembership(entry);
			}
			else {
				// Could be a group as member
				memberEntry = this.groupEntriesByDN.get(member);
				if (memberEntry != null) {
					// This group is a member of the current group
					memberEntry.addMembership(entry);
				}
			}
		}
		return entry;
	}

	public LDIFEntry removeUserByDN(String dn) {
		LDIFEntry entry = getUserByDN(dn);
		if (entry != null) {
			// Remove user as member in each group where the user is member
			// The user cannot be a member anymore in any group after he has been removed
			List<LDIFEntry> memberInGroup = entry.getMemberOf();
			if (memberInGroup != null) {
				for (LDIFEntry group : memberInGroup) {
					group.removeMember(entry);
				}
			}
			this.allEntries.remove(entry);
			this.userEntries.remove(entry);
			this.userEntriesByDN.remove(dn);
			this.userEntriesByCN.remove(entry.getCN());
		}
		return entry;
	}

	public LDIFEntry removeGroupByDN(String dn) {
		LDIFEntry entry = getGroupByDN(dn);
		if (entry != null) {
			// Remove the group from the memberOf list of each member user
			List<String> members = entry.getMembers();
			if (members != null) {
				// Only members that resolve to users are updated here; member DNs are read from
				// the group before it is removed.
				for (String user : members) {
					LDIFEntry userObj = this.userEntriesByDN.get(user);
					if (userObj != null) {
						userObj.removeMembership(entry);
					}
				}
			}
			this.allEntries.remove(entry);
			this.groupEntries.remove(entry);
			this.groupEntriesByDN.remove(dn);
			this.groupEntriesByCN.remove(entry.getCN());
		}
		return entry;
	}
	
	/**
	 * Builds each DN as userBase + formatted number + userDC for 1..number, e.g. "uid=user" + "3"
	 * + ",dc=example,dc=org", or with "%03d" and "cn=usr" gives "cn=usr003,dc=example,dc=com". DNs
	 * not found are skipped, so the result can be shorter than number; number <= 0 gives an empty
	 * list.
	 */
	public List<LDIFEntry> getFirstXUsers(int number) {
		List<LDIFEntry> result = new ArrayList<LDIFEntry>();
		for (int i=1; i<number+1; i++) {
			LDIFEntry user = this.userEntriesByDN.get(this.userBase + String.format(this.userNumberingFormatter,i) + this.userDC);
			if (user != null) {
				result.add(user);
			}
		}
		return result;
	}
	
	public List<LDIFEntry> getAllNormalUsers() {
		List<LDIFEntry> result = new ArrayList<LDIFEntry>();
		for (LDIFEntry entry : this.userEntries) {
			// Any DN starting with the userBase prefix counts, including ones where further
			// characters follow the prefix.
			if (entry.getDN().startsWith(this.userBase)) {
				result.add(entry);
			}
		}
		return result;
	}
	
	/**
	 * Writes user entries, then group entries, each separated by one blank line and with no
	 * separator after the last. Entries that are neither users nor groups are held in allEntries
	 * only and are not written.
	 */
	public String externalize () {
		StringBuilder sb = new StringBuilder();
		
		// First user entries, then group entries
		List<LDIFEntry> all = new ArrayList<LDIFEntry>(this.userEntries);
		all.addAll(this.groupEntries);
		int len = all.size();
		for (int i = 0; i<len; i++) { 
			sb.append(all.get(i).externalizeAsLDIF());
			// Do not add at last entry
			if (i<len-1) {
				sb.append("\n\n");
			}
		}
		return sb.toString();
	}
	
	public void commit() {
		
		// The entry counts are logged before the connection checks, so they are logged even when the commit
		// is then refused.
		if (debug.isFinestLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINEST, CLASSNAME, "commit", "Storing LDIF in secret 'ldap_user.ldif' with " + this.userEntries.size() + " users and " + this.groupEntries.size() + " groups");
		}
		
		// Instances built from files are always disconnected and can never commit.
		if (this.isDisconnected) {
			throw new IllegalArgumentException("Unable to commit as not connected to OCP environment");			
		}
		if (this.ocpEnv == null || this.secret == null) {
			throw new IllegalArgumentException("Unable to commit as not connected to OCP");			
		}
		
		// The LDIF is stored under the key "ldap_user.ldif"; the secret returned by updateSecret
		// replaces the local one for later commits.
		this.secret.setData("ldap_user.ldif", this.externalize());	
		this.secret = this.ocpEnv.updateSecret(this.secret);
	}

	public static void main(String[] args) {

		try {
			ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
			String ldifFile1 = "d:/techXchange_cp4ba.ldif";
			String ldifFile2 = "d:/predefined_swat.ldif";
			
	        boolean techXChange = true;
	        if (techXChange) {
	        	LDIFManager ldifManager = new LDIFManager(debug,ldifFile1, ldifFile2, "cn=usr", ",dc=example,dc=com", "%03d", true);		
	        
	        	List<LDIFEntry> users = ldifManager.getAllNormalUsers();
	        	System.out.println("Normal users count: " + users.size());
	        	List<LDIFEntry> groups = ldifManager.getAllGroups();
	        	System.out.println("Groups count: " + groups.size());
	        	List<LDIFEntry> firstXUsers = ldifManager.getFirstXUsers(5);
	        	System.out.println("First 5 users count: " + firstXUsers.size());
	        	System.out.println("User mail domain: " + ldifManager.getUserMailDomain());
	        	System.out.println("------------------------------");
	        	System.out.println(ldifManager.externalize());
	        	System.out.println("------------------------------");
	        }
	        else {
	        	String ldifContent;
				ldifContent = FileUtil.readFileToString("d:/ldap.ldif");
				LDIFManager ldifManager = new LDIFManager(debug, null, null, ldifContent);		
	    	
	        	// *** Query an existing user by CN
	        	System.out.println("UserGid " + ldifManager.getUserGidNumber());
	        	LDIFEntry user1 = ldifManager.getUserByCN("user1");
	        	System.out.println(user1.toString(true));    	
	        	LDIFEntry generalUsers = ldifManager.getGroupByCN("GeneralUsers");
	        	System.out.println(generalUsers.toString(true));
	    		System.out.println("LatestuidNumber '" + ldifManager.getLatestUidNumber() +"'");
	    		
	    		// *** Add two new users
	    		// note that the sn=cn=uid
	    		String dn = "uid=henry,dc=example,dc=org";
	    		String uid = "henry";
	    		String cn = uid;
	    		String sn = uid;
	    		String userpwd = "henry2022";
	    		String homeDirectory = "/home/henry";
	    		String mail = "henry@example.com";
	    		LDIFEntry newUserHenry = ldifManager.addUser(dn, uid, cn, sn, userpwd, homeDirectory, mail);
	    		System.out.println("New user Henry: " + newUserHenry.toString(true));
	    		
	    		dn = "uid=jerry,dc=example,dc=org";
	       		uid = "jerry";
	    		cn = uid;
	    		sn = uid;
	    		userpwd = "jerry";
	    		homeDirectory = "/home/jerry";
	    		mail = "jerry@example.com";
	    		LDIFEntry newUserJerry = ldifManager.addUser(dn, uid, cn, sn, userpwd, homeDirectory, mail);
	    		System.out.println("New user Jerry: " + newUserJerry.toString(true));
	
	    		
	    		// *** Add a new group
	    		LDIFEntry newGroup = ldifManager.addGroup("cn=Managers,dc=example,dc=org", "Managers", Arrays.asList(new String[] { newUserHenry.getDN() }));
	    		System.out.println("New group: " + newGroup.toString(true));
	    		
	    		// *** Add the new users as members to an existing group
	    		System.out.println(generalUsers.toString(true));
	    		
	    		generalUsers.addMember(newUserHenry);
	    		generalUsers.addMember(newUserJerry);
	    		System.out.println(generalUsers.toString(true));
	
	    		// *** Delete the first new user
	    		ldifManager.removeUserByDN(newUserHenry.getDN());
	    		System.out.println(generalUsers.toString(true));
				System.out.println("------------------------------");
	        	System.out.println(ldifManager.externalize());
	        	System.out.println("------------------------------");
	        }       
	    
		}
		catch (IOException e) {
			e.printStackTrace();
		}        
	}
}
