/*
 * Holds one LDIF entry as "key: value" lines and keeps four views of them in step: the lines in
 * arrival order, lines grouped by key, lines grouped by key and sorted by where each key first
 * appeared, and a per-key map from value to line. Text goes in through createEntry or
 * addLine(String), which number each line from a shared counter before the private addLine(Line)
 * files it into every view. completedReading then classifies the entry from its objectClass
 * values. externalizeAsLDIF writes the lines back grouped by key, and group membership is mirrored
 * on member entries found through the parent LDIFManager.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.ldif;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class LDIFEntry {
    /**
     * Sort key for holderLinesMap, with one instance per attribute key, whose order is the counter
     * value when that key was first added.
     */
    private static class Holder implements Comparable<Holder>{
        public final int order;
        public final String key;

        public Holder(int order, String key) {
            this.order = order;
            this.key = key;
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, order);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Holder other = (Holder) obj;
            if (Objects.equals(key, other.key) && order == other.order)
                return true;
            return false;
        }

        @Override
        public int compareTo(Holder o) {
            return Integer.valueOf(this.order).compareTo(Integer.valueOf(o.order));
        }
    }
    
    /**
     * One attribute line with the sequence number it was read or added at; fields are public and
     * mutable, and the same Line object is shared by all four views of the entry.
     */
    public static class Line implements Comparable<Line> {
        public int order;
        public String key;
        public String value;

        public Line(int order, String key, String value) {
            this.order = order;
            this.key = key;
            this.value = value;
        }

        public String externalize() {
            return key + ": " + value;
        }

        /**
         * Writes this line's key with a substitute value and leaves the stored value unchanged;
         * the externalizeAsLDIF variants use it to produce altered copies.
         */
        public String externalize(String value) {
            return this.key + ": " + value;
        }

        @Override
        public int compareTo(Line o) {
            return Integer.valueOf(this.order).compareTo(Integer.valueOf(o.order));
        }
        
        @Override
        public String toString() {
            return "Line: Order '" + this.order + "', key '" + this.key + "', value '" + this.value + "'";
        }
    }
    
    public enum TYPE {
        GROUP("group"), USER("user"), OTHER("other");
        
        public final String label;
        
        private TYPE(String label) {
            this.label = label;
        }
        
        public static TYPE parse(String value) {
            return parse(value, false);
        }
        
        /**
         * Only GROUP matches regardless of case; USER and OTHER need the exact lowercase label, so
         * "Group" gives GROUP while "User" throws, or returns null when failSilent is true.
         */
        public static TYPE parse(String value, boolean failSilent) {
            if (GROUP.label.equalsIgnoreCase(value)) {
                return GROUP;
            } else if (USER.label.equals(value)) {
                return USER;
            } else if (OTHER.label.equals(value)) {
                return OTHER;
            }
            if (failSilent) return null;
            throw new IllegalArgumentException(value + " is not a known type");
        }
    }

    /**
     * Source of line order numbers; pre-incremented, so the first line gets 1 and a value above
     * zero means something was added.
     */
    private int counter = 0;
    private LDIFManager parent;
    /**
     * Only getValue and hasKeyWithValue honour this flag; getValues, remove, setUserPwd and
     * removeValue always match keys exactly.
     */
    private boolean ignoreCase;
    /**
     * Stays null until completedReading runs, as for entries filled by calling addLine directly.
     */
    public TYPE type;
    public List<Line> lines = new ArrayList<Line>();
    /**
     * When a key's last line is removed through remove, its list is dropped here, so getValues
     * returns null rather than an empty list.
     */
    public Map<String, List<Line>> linesMap = new HashMap<>();
    /**
     * Iterated by externalizeAsLDIF; entries run in Holder order, so all lines of a key are
     * written together where that key first appeared.
     */
    public Map<Holder, List<Line>> holderLinesMap = new TreeMap<>();
    /**
     * For each key, maps each value to its line; a repeated value under the same key keeps only
     * the latest line.
     */
    public Map<String, Map<String, Line>> linesMapWithValues = new HashMap<>();
    /**
     * Groups this entry belongs to directly, filled by addMembership when a group adds this entry
     * through addMember.
     */
    public List<LDIFEntry> memberof = new ArrayList<LDIFEntry>();
    /**
     * Per key, the one Holder used in holderLinesMap; remove never deletes from it, so a key
     * removed and added again keeps its original position.
     */
    private Map<String, Holder> holders = new HashMap<>();

    public LDIFEntry(LDIFManager parent, boolean ignoreCase) {
        this.parent = parent;
        this.ignoreCase = ignoreCase;
    }

    public String getDN() {
        return getValue("dn");
    }

    public String getCN() {
        return getValue("cn");
    }

    public String getSN() {
        return getValue("sn");
    }

    public String getUserPwd() {
        return getValue("userpassword");
    }

    /**
     * Changes the value only when there is exactly one line under the exact key "userpassword";
     * the value index still files that line under the old value, so hasKeyWithValue does not see
     * the new one.
     */
    public void setUserPwd(String userPwd) {
        List<Line> lines = this.linesMap.get("userpassword");
        if (lines == null || lines.size() != 1)
            return;

        lines.get(0).value = userPwd;
    }

    public String getUID() {
        return getValue("uid");
    }

    public String getUIDNumber() {
        return getValue("uidNumber");
    }

    /**
     * Long.valueOf throws NumberFormatException for a null string as well as for non-numeric text,
     * so a missing, repeated or non-numeric uidNumber all give -1.
     */
    public long getUIDNumberLong() {
        String gidStr = getValue("uidNumber");
        try {
            return Long.valueOf(gidStr).longValue();
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    public String getGIDNumber() {
        return getValue("gidNumber");
    }

    /**
     * Same rule as getUIDNumberLong: -1 when gidNumber is missing, appears more than once, or is
     * not a whole number.
     */
    public long getGIDNumberLong() {
        String gidStr = getValue("gidNumber");
        try {
            return Long.valueOf(gidStr).longValue();
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Compares whole DN strings exactly, with no case folding even when ignoreCase is set.
     */
    public boolean hasMember(String member) {
        List<String> members = getMembers();
        return members != null && members.contains(member);
    }

    public List<String> getMembers() {
        return getValues("member");
    }

    /**
     * Throws unless objectClass includes groupOfNames; a DN already listed is skipped, so repeated
     * calls add one line.
     */
    public void addMember(LDIFEntry member) {
        if (isGroup() == false) {
            throw new IllegalArgumentException("Members can only be added to a group");
        }
        List<String> members = getValues("member");
        if (members != null) {
            if (members.contains(member.getDN())) {
                return;
            }
            // The new line's order is one past the last line in arrival order and the counter is
            // not advanced; the member key already has a Holder, so output position is unchanged.
            addLine(new Line(lines.get(lines.size() - 1).order + 1, "member", member.getDN()));
        } else {
            // First member line: the text is parsed, which advances the counter and gives "member"
            // a Holder at the end of the output.
            addLine("member: " + member.getDN());
        }
        if (parent != null) {
            // The back link goes to the entry that the parent has registered under that DN, which
            // may be a different object from the argument; no link is made when the DN is not
            // registered.
            LDIFEntry entry = null;
            if (member.isUser()) {
                entry = this.parent.userEntriesByDN.get(member.getDN());
            } else {
                entry = this.parent.groupEntriesByDN.get(member.getDN());
            }
            if (entry != null) {
                entry.addMembership(this);
            }
        }
    }

    /**
     * Removes only the last line whose value equals the member's DN; the member's memberof list is
     * left unchanged.
     */
    public void removeMember(LDIFEntry member) {
        if (isGroup() == false) {
            throw new IllegalArgumentException("Members can only be added to a group");
        }
        List<String> members = getValues("member");
        if (members != null) {
            remove("member", member.getDN());
        }
    }

    public List<LDIFEntry> getMemberOf() {
        return this.memberof;
    }

    /**
     * A key with two or more lines yields null, so multi-valued attributes such as objectClass
     * need getValues.
     */
    public String getValue(String key) {
        if (this.ignoreCase) {
            Iterator<Map.Entry<String, List<Line>>> iter = this.linesMap.entrySet().iterator();
            // With ignoreCase, keys that differ only in case are separate map entries; the first
            // one seen with exactly one line wins, in HashMap iteration order.
            while (iter.hasNext()) {
                Map.Entry<String, List<Line>> entry = iter.next();
                if (entry.getKey().equalsIgnoreCase(key)) {
                    List<Line> lines = entry.getValue();
                    if (lines != null && lines.size() == 1)
                        return lines.get(0).value;
                }
            }
            return null;
        }
        List<Line> lines = this.linesMap.get(key);
        if (lines == null || lines.size() != 1) {
            return null;
        }
        return lines.get(0).value;
    }

    /**
     * Returns a fresh list of values in the order they were added, or null when the key is absent;
     * the key match is always exact.
     */
    public List<String> getValues(String key) {
        List<Line> lines = this.linesMap.get(key);
        if (lines == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (Line line : lines) {
            result.add(line.value);
        }
        return result;
    }

    /**
     * Removes every line with this value, but only from linesMap; the other views still hold the
     * lines, so hasKeyWithValue still finds them and externalizeAsLDIF still writes them.
     */
    public void removeValue(String key, String value) {
        List<Line> lines = this.linesMap.get(key);
        if (lines != null) {
            Line line;
            for (int i = lines.size() - 1; i >= 0; i--) {
                line = lines.get(i);
                if ((line.key.equals(key)) && (line.value.equals(value))) {
                    lines.remove(i);
                }
            }
        }
    }

    /**
     * Checked as a value of objectClass, so it depends on ignoreCase the same way hasKeyWithValue
     * does.
     */
    public boolean isGroup() {
        return hasKeyWithValue("objectClass", "groupOfNames");
    }

    public boolean isUser() {
        return hasKeyWithValue("objectClass", "inetOrgPerson");
    }

    public void add(String key, String value) {
        Line lineObj = new Line(++this.counter, key, value);
        addLine(lineObj);
    }

    public void remove(String key) {
        remove(key, null);
    }

    /**
     * With a null value every line of the key goes; with a value only the last matching line goes
     * from each view, and each view is scanned backwards so that removals do not shift the entries
     * still to be checked.
     */
    public void remove(String key, String value) {
        int len = this.lines.size();
        for (int i = len - 1; i >= 0; i--) {
            Line line = this.lines.get(i);
            if ((line.key.equals(key)) && ((value == null) || (line.value.equals(value)))) {
                this.lines.remove(line);
                if (value != null)
                    break;
            }
        }
        List<Line> lines = this.linesMap.get(key);
        if (lines != null) {
            len = lines.size();
            for (int i = len - 1; i >= 0; i--) {
                Line line = lines.get(i);
                if ((line.key.equals(key)) && ((value == null) || (line.value.equals(value)))) {
                    lines.remove(line);
                    if (value != null)
                        break;
                }
            }
            if (lines.isEmpty()) {
                this.linesMap.remove(key);
            }
        }

        Holder holder = this.holders.get(key);
        if (holder != null) {
            lines = this.holderLinesMap.get(holder);
            if (lines != null) {
                len = lines.size();
                for (int i = len - 1; i >= 0; i--) {
                    Line line = lines.get(i);
                    if ((line.key.equals(key)) && ((value == null) || (line.value.equals(value)))) {
                        lines.remove(line);
                        if (value != null)
                            break;
                    }
                }
                if (lines.isEmpty()) {
                    this.holderLinesMap.remove(holder);
                }
            }
        }
        // The value map cannot tell which duplicate was removed, so with a value it drops that
        // value's entry even when an earlier line with the same value remains in the other views.
        if (value == null) {
            this.linesMapWithValues.remove(key);
        } else {
            Map<String, Line> withValues = this.linesMapWithValues.get(key);
            if (withValues != null) {
                withValues.remove(value);
                if (withValues.isEmpty())
                    this.linesMapWithValues.remove(key);
            }
        }
    }

    /**
     * Uses nothing from this instance; reading stops at the first empty line, so only the first
     * entry in a multi-entry text is taken, e.g. "dn: a\ncn: b\n\ndn: c" gives an entry with two
     * lines.
     */
    public LDIFEntry createEntry(LDIFManager parent, String ldifEntryContent, boolean ignoreCase) {
        String[] lines = ldifEntryContent.split("\\r?\\n|\\r");
        LDIFEntry entry = new LDIFEntry(parent, ignoreCase);
        int len = lines.length;
        for (int i = 0; i < len; i++) {
            String line = lines[i];
            if ((line == null) || (line.length() == 0))
                break;
            entry.addLine(line);
        }
        entry.completedReading();
        return entry;
    }

    /**
     * Builds a copy by writing this entry as text with the given values replacing existing ones,
     * then parsing it; null arguments keep the current values, and attributes this entry lacks are
     * not added.
     */
    protected LDIFEntry cloneUser(String dn, String uid, String cn, String sn, String userpwd, String uidNumber, String homeDirectory, String mail) {
        String ext = externalizeAsLDIF(dn, uid, cn, sn, userpwd, uidNumber, homeDirectory, mail);
        LDIFEntry entry = createEntry(this.parent, ext, this.ignoreCase);
        return entry;
    }

    /**
     * Same approach as cloneUser; the copy shares this entry's parent and ignoreCase setting but
     * not its memberof list.
     */
    protected LDIFEntry cloneGroup(String dn, String cn, List<String> members) {
        String ext = externalizeAsLDIF(dn, cn, members);
        LDIFEntry entry = createEntry(this.parent, ext, this.ignoreCase);
        return entry;
    }
    
    /**
     * Lines come out grouped by key in first-appearance order, so a mail line added after
     * objectClass still prints next to the first mail line.
     */
    public String externalizeAsLDIF() {
        StringBuilder sb = new StringBuilder();

        Iterator<Map.Entry<Holder, List<Line>>> iter = this.holderLinesMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Holder, List<Line>> entry = iter.next();

            List<Line> lines = entry.getValue();

            int len = lines.size();
            for (int i = 0; i < len; i++) {
                Line line = lines.get(i);
                sb.append(line.externalize()).append("\n");
            }
        }
        String result = sb.toString();
        // Drops the final newline; on an entry with no lines the substring end becomes -1 and the
        // call throws StringIndexOutOfBoundsException.
        result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Unlike the no-argument form, the result keeps its trailing newline; key matches are exact,
     * and every line of a matched key gets the same replacement, so two cn lines would both become
     * the given cn.
     */
    protected String externalizeAsLDIF(String dn, String uid, String cn, String sn, String userpwd, String uidNumber, String homeDirectory,
            String mail) {
        StringBuilder sb = new StringBuilder();

        Iterator<Map.Entry<Holder, List<Line>>> iter = this.holderLinesMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Holder, List<Line>> entry = iter.next();

            List<Line> lines = entry.getValue();

            Iterator<Line> iterLines = lines.iterator();
            while (iterLines.hasNext()) {
                Line line = iterLines.next();
                if ((dn != null) && ("dn".equals(line.key))) {
                    sb.append(line.externalize(dn)).append("\n");
                } else if ((uid != null) && ("uid".equals(line.key))) {
                    sb.append(line.externalize(uid)).append("\n");
                } else if ((cn != null) && ("cn".equals(line.key))) {
                    sb.append(line.externalize(cn)).append("\n");
                } else if ((sn != null) && ("sn".equals(line.key))) {
                    sb.append(line.externalize(sn)).append("\n");
                } else if ((userpwd != null) && ("userpassword".equals(line.key))) {
                    sb.append(line.externalize(userpwd)).append("\n");
                } else if ((uidNumber != null) && ("uidNumber".equals(line.key))) {
                    sb.append(line.externalize(uidNumber)).append("\n");
                } else if ((homeDirectory != null) && ("homeDirectory".equals(line.key))) {
                    sb.append(line.externalize(homeDirectory)).append("\n");
                } else if ((mail != null) && ("mail".equals(line.key))) {
                    sb.append(line.externalize(mail)).append("\n");
                } else {
                    sb.append(line.externalize()).append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * The given members are written only where the entry already has a member line; a group with
     * no member lines gets none, and an empty list removes all members.
     */
    protected String externalizeAsLDIF(String dn, String cn, List<String> members) {
        StringBuilder sb = new StringBuilder();

        boolean memberHandled = false;

        Iterator<Map.Entry<Holder, List<Line>>> iter = this.holderLinesMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Holder, List<Line>> entry = iter.next();

            List<Line> lines = entry.getValue();

            Iterator<Line> iterLines = lines.iterator();
            while (iterLines.hasNext()) {
                Line line = iterLines.next();
                if ((dn != null) && ("dn".equals(line.key))) {
                    sb.append(line.externalize(dn)).append("\n");
                } else if ((cn != null) && ("cn".equals(line.key))) {
                    sb.append(line.externalize(cn)).append("\n");
                } else if ((members != null) && ("member".equals(line.key))) {
                    // all existing member lines are replaced by the given members, written once
                    if (memberHandled == false) {
                        for (String member : members) {
                            sb.append("member: ").append(member).append("\n");
                        }
                        memberHandled = true;
                    }
                } else {
                    sb.append(line.externalize()).append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Without members, for use in logs and listings.
     */
    public String toString() {
        return toString(false);
    }

    /**
     * Users list the groups in memberof by CN; every other type lists the DNs from member lines,
     * so a group's own memberships are not shown.
     */
    public String toString(boolean withMembers) {
        StringBuilder sb = new StringBuilder();
        sb.append("LDIFEntry - Type ").append(this.type).append(", DN '").append(getDN()).append(" (CN=").append(getCN()).append(")");
        if (this.type == TYPE.USER) {
            sb.append(", uid '").append(getUID()).append("' (uidNumber '").append(getUIDNumber()).append("', guidNumber '").append(getGIDNumber()).append("'), pwd '").append(getUserPwd()).append("'");
            if (withMembers) {
                sb.append(" - Direct membership: [");
                if (!memberof.isEmpty()) {
                    int len = memberof.size();
                    for (int i = 0; i < len; i++) {
                        sb.append(memberof.get(i).getCN());
                        if (i < len - 1) {
                            sb.append(",");
                        }
                    }
                } else {
                    sb.append("-none-");
                }
                sb.append("]");
            }
        } else {
            if (withMembers) {
                sb.append(" - Direct members: [");
                List<String> members = getMembers();
                if (members != null && !members.isEmpty()) {
                    int len = members.size();
                    for (int i = 0; i < len; i++) {
                        sb.append(members.get(i));
                        if (i < len - 1) {
                            sb.append(", ");
                        }
                    }
                } else {
                    sb.append("-none-");
                }
                sb.append("]");
            }
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * True once any line has been numbered through add or addLine(String); lines added by
     * addMember after existing members do not advance the counter.
     */
    protected boolean isInitialized() {
        if (this.counter > 0) return true;
        return false;
    }

    /**
     * Splits at the first colon, so a value containing colons, such as a URL, stays intact; key
     * and value are trimmed, e.g. "cn :  admin " gives key "cn" and value "admin".
     */
    protected void addLine(String line) {
        int splitPos = line.indexOf(":");
        if (splitPos == -1) {
            throw new IllegalArgumentException("Line '" + line + "' does not contain expected colon separator");
        }
        String key = line.substring(0, splitPos).trim();
        String value = line.substring(splitPos + 1).trim();
        Line lineObj = new Line(++this.counter, key, value);
        addLine(lineObj);
    }

    /**
     * A group test comes first, so an entry with both groupOfNames and inetOrgPerson is typed
     * GROUP.
     */
    protected void completedReading() {
        this.type = isGroup() ? TYPE.GROUP : isUser() ? TYPE.USER : TYPE.OTHER;
    }

    public boolean hasKeyWithValue(String key, String value) {
        // With ignoreCase, both key and value are compared case-insensitively across all keys that
        // differ only in case.
        if (this.ignoreCase) {
            Iterator<Map.Entry<String, Map<String, Line>>> iter = this.linesMapWithValues.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Map<String, Line>> entry = iter.next();
                if (entry.getKey().equalsIgnoreCase(key)) {
                    Map<String, Line> withValues = entry.getValue();
                    Iterator<String> iter2 = withValues.keySet().iterator();
                    while (iter2.hasNext()) {
                        if (iter2.next().equalsIgnoreCase(value))
                            return true;
                    }
                }
            }
            return false;
        }
        Map<String, Line> withValues = this.linesMapWithValues.get(key);
        if (withValues == null) {
            return false;
        }
        return withValues.containsKey(value);
    }

    /**
     * The single place where all four views get a new line; remove must undo the same entries to
     * keep the views in step.
     */
    private void addLine(Line lineObj) {
        String key = lineObj.key;
        String value = lineObj.value;
        
        this.lines.add(lineObj);

        List<Line> lines = this.linesMap.get(key);
        if (lines == null) {
            lines = new ArrayList<Line>();
            this.linesMap.put(key, lines);
        }
        lines.add(lineObj);
        
        // the first occurrence of a key fixes its position in the externalized output
        Holder holder = this.holders.get(key);
        if (holder == null) {
            // The Holder takes the current counter rather than the line's own order; callers that
            // number lines through the counter make the two equal.
            holder = new Holder(counter, key);
            this.holders.put(key, holder);
        }
        lines = this.holderLinesMap.get(holder);
        if (lines == null) {
            lines = new ArrayList<Line>();
            this.holderLinesMap.put(holder, lines);
        }
        lines.add(lineObj);

        Map<String, Line> withValues = this.linesMapWithValues.get(key);
        if (withValues == null) {
            withValues = new HashMap<String, Line>();
            this.linesMapWithValues.put(key, withValues);
        }
        withValues.put(value, lineObj);
    }

    /**
     * Called from addMember on the member's side; no check is made for duplicates.
     */
    protected void addMembership(LDIFEntry entry) {
        this.memberof.add(entry);
    }

    protected void removeMembership(LDIFEntry entry) {
        this.memberof.remove(entry);
    }

    /**
     * Demonstration run: builds a user entry line by line, prints its type and values, then shows
     * the output after an add and after removing a single value and a whole key.
     */
    public static void main(String[] args) {
        LDIFEntry ldifEntry = new LDIFEntry(null, true);
        ldifEntry.addLine("dn: uid=cp4admin,dc=example,dc=org");
        ldifEntry.addLine("uid: cp4admin");
        ldifEntry.addLine("cn: cp4admin");
        ldifEntry.addLine("sn: cp4admin");
        ldifEntry.addLine("userpassword: PASSWORD_PLACEHOLDER");
        ldifEntry.addLine("objectClass: top");
        ldifEntry.addLine("objectClass: posixAccount");
        ldifEntry.addLine("objectClass: organizationalPerson");
        ldifEntry.addLine("objectClass: inetOrgPerson");
        ldifEntry.addLine("objectClass: person");
        ldifEntry.addLine("uidNumber: 14583102");
        ldifEntry.addLine("gidNumber: 14564100");
        ldifEntry.addLine("homeDirectory: /home/cp4admin/");
        ldifEntry.addLine("mail: cp4admin@example.org");
        System.out.println("Group '" + ldifEntry.isGroup() + "' - User '" + ldifEntry.isUser() + "'");
        if (ldifEntry.isUser()) {
            System.out.println("gidNumber '" + ldifEntry.getValue("gidNumber") + "'");
            System.out.println("objectClass " + ldifEntry.getValues("objectClass"));
        }
        System.out.println("\n\n" + ldifEntry.externalizeAsLDIF());
        // The new mail line is printed beside the existing mail line, not at the end, because the
        // mail key already has its Holder.
        ldifEntry.add("mail", "jdoe@mail.example");
        ldifEntry.add("objectClass", "jdoe@mail.example");
        System.out.println("\n\n" + ldifEntry.externalizeAsLDIF());
        ldifEntry.remove("gidNumber", "14564100");
        ldifEntry.remove("mail");
        System.out.println("\n\n" + ldifEntry.externalizeAsLDIF());
    }
}
