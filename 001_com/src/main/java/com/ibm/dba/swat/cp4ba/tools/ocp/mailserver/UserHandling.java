/*
 * Keeps an in-memory copy of a mail server's user lines ("name|pwd") and alias lines ("alias
 * user") and writes both back as newline-separated text. The constructor parses both texts. The
 * public methods take short names and append the fixed suffix base to find the stored entries.
 * Users are indexed by an ordered list and a name map. Mappings are indexed by a list, an alias
 * map and per-user lists, and removing a user also removes its mappings. removeAllOtherUsers drops
 * every user not added, given a new password or touched since construction, so those calls must
 * come first.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.mailserver;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserHandling {
    
    /**
     * Class name passed as the component name in every log call and in the fine-level check.
     */
    public final static String CLASSNAME = UserHandling.class.getName();

	private final static String regex                                   = ".*@(.*)\\|.*";
    private final static Pattern pattern                                = Pattern.compile(regex, Pattern.MULTILINE);
    
    private ILog log;
	/**
	 * Read once in the constructor so that fine-level messages are only built when that level is
	 * enabled.
	 */
	private boolean isFineLoggable;
	
    /**
     * Suffix appended to each short name given to the public methods to form the stored user and
     * alias names; removeUserInternal is the only public lookup that expects the full name.
     */
    private String base;
    
    /**
     * Get the mail domain from the users content
     * @param content
     * @return mail domain including leading @ or null if none is found
     */
    public static String getMailDomain(String content) {
    	Matcher matcher = pattern.matcher(content);
    	// The pattern has exactly one group, so the result depends only on find(): content with no
    	// line holding an "@" followed by a "|" returns null.
    	if (matcher.find() && matcher.groupCount() > 0) {
    		return "@" + matcher.group(1);
    	}
    	return null;
    }
    
    /**
     * One entry of the user text. pwd keeps a "{PLAIN}" prefix for plaintext passwords, and
     * addedOrModified marks entries that removeAllOtherUsers must keep.
     */
    private static class User {
        public String name;
        private String pwd;
        private boolean addedOrModified;

        public User(String line) {
            // "bob|secret" gives name "bob" and pwd "secret". A line without "|", or ending in
            // "|", leaves pwd null because split drops trailing empty parts.
            String[] parts = line.split("\\|");
            name = parts != null && parts.length > 0 ? parts[0] : null;
            pwd = parts != null && parts.length > 1 ? parts[1] : null;
            addedOrModified = false;
        }
        
        public User(String name, String pwd, boolean isPlaintextPwd) {
            this.name = name;
            // Plaintext passwords get the "{PLAIN}" prefix so that toLine writes them marked; any
            // other value is stored as given.
            this.pwd = isPlaintextPwd ? "{PLAIN}" + pwd : pwd;
            // Users built this way count as new, so they survive removeAllOtherUsers.
            this.addedOrModified = true;
        }
        
        public boolean isPlainPwd() {
            if (pwd != null && pwd.startsWith("{PLAIN}")) {
                return true;
            }
            return false;
        }
        
        /**
         * Strips the prefix, so "{PLAIN}pw" returns "pw"; a value without it, or null, is returned
         * unchanged.
         */
        public String getPwd() {
            if (isPlainPwd()) {
                return pwd.substring("{PLAIN}".length());
            }
            return pwd;
        }
        
        public void setPlaintextPwd(String newPwd) {
            pwd = "{PLAIN}" + newPwd;
            addedOrModified = true;
        }
        
        /**
         * Keeps any stored prefix so that getUsers reproduces the "name|pwd" format the
         * constructor parses.
         */
        public String toLine() {
            return new StringBuilder().append(name).append("|").append(pwd).toString();
        }
        
        public String toString() {
            return new StringBuilder().append(name).append(" ").append(pwd).toString();
        }
    }

    /**
     * One alias line, split on a single space: "a@x b@x" gives alias "a@x" and user "b@x". Further
     * tokens are ignored, and a missing user part stays null.
     */
    private static class Mapping {
        public String alias;
        public String user;

        public Mapping(String line) {
            String[] parts = line.split(" ");
            alias = parts != null && parts.length > 0 ? parts[0] : null;
            user = parts != null && parts.length > 1 ? parts[1] : null;
        }
        
        public Mapping(String alias, String user) {
            this.alias = alias;
            this.user = user;
        }
        
        public String toLine() {
            return new StringBuilder().append(alias).append(" ").append(user).toString();
        }

        public String toString() {
            return new StringBuilder().append(alias).append(" ").append(user).toString();
        }
    }
    
    /**
     * Each user sits in both the ordered list, which fixes output order, and the name map used for
     * lookups; every change has to update both.
     */
    private List<User> users                                            = new ArrayList<>();
    private Map<String, User> usersByName                               = new HashMap<>();
    
    /**
     * addMapping and removeUserInternal keep the list, the alias map and the per-user lists in
     * step.
     */
    private List<Mapping> mappings                                      = new ArrayList<>();
    private Map<String, Mapping> mappingsByAlias                        = new HashMap<>();
    private Map<String, List<Mapping>> mappingsByUser                   = new HashMap<>();

    /**
     * Parsed users start unmarked, so removeAllOtherUsers drops them unless they are later updated
     * or touched.
     */
    public UserHandling(ILog log, String base, String users, String mappings) {
        this.log                                                        = log;
        this.isFineLoggable                                             = log.isFineLoggable(CLASSNAME);
        this.base                                                       = base;

        List<String> usersList                                          = StringUtil.splitStringIntoListByNL(users);
        for (String user : usersList) {
            User userObj                                                = new User(user);
            addUser(userObj);
        }
        List<String> mappingsList                                       = StringUtil.splitStringIntoListByNL(mappings);
        for (String mapping : mappingsList) {
            Mapping mappingObj                                          = new Mapping(mapping);
            addMapping(mappingObj);
        }
    }
    
    private void addUser(User user) {
        users.add(user);
        // With duplicate names the list keeps both entries, but the map points only at the last
        // one.
        usersByName.put(user.name, user);
    }

    private void addMapping(Mapping mapping) {
        mappings.add(mapping);
        mappingsByAlias.put(mapping.alias, mapping);
        // The per-user list is created on the first mapping for that user.
        List<Mapping> mappingsForUser                                   = mappingsByUser.get(mapping.user);
        if (mappingsForUser == null) {
            mappingsForUser                                             = new ArrayList<>();
            mappingsByUser.put(mapping.user, mappingsForUser);
        }
        mappingsForUser.add(mapping);
    }

	public boolean hasUser(String user) {
		return usersByName.containsKey(new StringBuilder().append(user).append(base).toString());
	}
    
    public boolean updateUserPlaintextPwd(String user, String newPwd) {
        User userObj                                                    = usersByName.get(new StringBuilder().append(user).append(base).toString());
        if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "updateUserPlaintextPwd", new StringBuilder().append("Found user '").append(user).append("': ").append(userObj != null ? "true -> will update password" : "false -> will not update password").toString());
        // An unknown user returns false and nothing changes.
        if (userObj == null) {
            return false;
        }
        // Also marks the user as modified, which keeps it through removeAllOtherUsers.
        userObj.setPlaintextPwd(newPwd);
        return true;
    }
    
	public String getUserPlaintextPwd(String user) {
		User userObj = usersByName.get(new StringBuilder().append(user).append(base).toString());
		if (userObj == null) {
			return null;
		}
		// Returns the password without the "{PLAIN}" prefix, or null for an unknown user.
		return userObj.getPwd();
	}

    public boolean removeUser(String user) {
        return this.removeUserInternal(new StringBuilder().append(user).append(base).toString());
    }
    
    /**
     * DOES NOT append base to user name!
     */
    public boolean removeUserInternal(String user) {
        // Looks up by the stored full name; an unknown name returns false without touching any
        // collection.
        User userObj            = usersByName.get(user);
        if (userObj == null) {
            return false;
        }
        usersByName.remove(userObj.name);
        users.remove(userObj);
        // Cascades to each mapping that points at this user, so no alias is left referring to a
        // removed user.
        List<Mapping> mappings  = mappingsByUser.get(userObj.name);
        if (mappings != null) {
            int size            = mappings.size();
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited.
            for (int i=size-1;i>=0;i--) {
                Mapping mapping = mappings.get(i);
                mappings.remove(i);
                mappingsByAlias.remove(mapping.alias);
                // Mapping does not override equals, so this removes that same instance from the
                // ordered list.
                this.mappings.remove(mapping);
            }
        }
        mappingsByUser.remove(userObj.name);
        return true;
    }
    
    public boolean addUser(String name, String plaintextPwd) {
    	if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "addUser", new StringBuilder().append("Adding user '").append(name).append("'").toString());
        return this.addUser(name, name, plaintextPwd);
    }
    
    public boolean addUser(String name, String alias, String plaintextPwd) {
        // An existing user returns false, leaving its password and mappings unchanged.
        User userObj            = usersByName.get(new StringBuilder().append(name).append(base).toString());
        if (userObj != null) {
            return false;
        }
        User newUser            = new User(new StringBuilder().append(name).append(base).toString(), plaintextPwd, true);
        Mapping newMapping      = new Mapping(new StringBuilder().append(alias).append(base).toString(), new StringBuilder().append(name).append(base).toString());
        this.addUser(newUser);
        this.addMapping(newMapping);
        return true;
    }

    /**
     * Marks an existing user as kept for removeAllOtherUsers without changing its password; an
     * unknown user returns false.
     */
    public boolean touchUser(String name) {
        User userObj            = usersByName.get(new StringBuilder().append(name).append(base).toString());
        if (userObj == null) {
            return false;
        }
        userObj.addedOrModified = true;
        return true;
    }

    public void removeAllOtherUsers() {
        int size                = users.size();
        // Iterates from the end because removeUserInternal deletes from users; each dropped user
        // also loses its mappings.
        for (int i=size-1;i>=0;i--) {
            User user           = users.get(i);
            if (!user.addedOrModified) {
                if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "removeAllOtherUsers", new StringBuilder().append("Removing user '").append(user.name).append("' as not added or modified").toString());
                this.removeUserInternal(user.name);
            }
        }
    }
    
    /**
     * Returns all users as lines string
     */
    public String getUsers() {
        // Each line ends with "\n", so an empty store yields "".
        StringBuilder sb                          = new StringBuilder();
        for (User user : users) {
            sb.append(user.toLine()).append("\n");
        }
        return sb.toString();
    }
    
    /**
     * Returns all mappings as lines string
     */
    public String getMappings() {
        StringBuilder sb                          = new StringBuilder();
        for (Mapping mapping : mappings) {
            sb.append(mapping.toLine()).append("\n");
        }
        return sb.toString();
    }
    
    public static void main(String[] args) {
    	String str = "uid=cp4admin,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user1,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user2,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user3,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user4,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user5,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user6,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user7,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user8,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user9,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=user10,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=environmentOwner,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=umsServiceUser,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=caServiceUser,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER\nuid=rrServiceUser,dc=example,dc=org@example.com|{PLAIN}PASSWORD_PLACEHOLDER";
    	System.out.println(getMailDomain(str));
    }
}
