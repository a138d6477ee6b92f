/*
 * Describes a requested set of role changes. Each Role carries an action, a name and optional new
 * name, description, home page URL, work baskets and members; Roles keeps them in add order with a
 * flag for removing roles not listed, which is only stored here.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import java.util.ArrayList;
import java.util.List;

public class Roles {
    public static class Role {
        public ACTION action;
        public String name;
        public String newName;
        public String description;
        public String homePageURL;
        public WorkBaskets workBaskets;
        public AccessRights members;
        public Role(ACTION action, String name, String description, String homePageURL, WorkBaskets workBaskets, AccessRights members) {
            this.action= action;
            this.name = name;
            this.description = description;
            this.homePageURL = homePageURL;
            this.workBaskets = workBaskets;
            this.members = members;
        }
        /**
         * Delegates to the six-argument constructor and then sets newName; the six-argument form
         * leaves newName null.
         */
        public Role(ACTION action, String name,String newName,  String description, String homePageURL, WorkBaskets workBaskets, AccessRights members) {
            this(action, name, description, homePageURL, workBaskets, members);
            this.newName = newName;
        }
    }

    /**
     * There is no name index, so adding two roles with the same name keeps both, in order.
     */
    public List<Role> roles = new ArrayList<>();
    public boolean removeUnmentionedRoles;

    public Roles(boolean removeUnmentionedRoles) {
        this.removeUnmentionedRoles=removeUnmentionedRoles;
    }

    public void addRole(Role role) {
        this.roles.add(role);
    }
}
