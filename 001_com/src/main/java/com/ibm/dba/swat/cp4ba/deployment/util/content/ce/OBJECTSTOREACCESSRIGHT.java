/*
 * Maps each object store access right to a readable label, a library AccessRight constant and a
 * single-bit int flag, and converts between labels, lists of constants and int masks.
 * parseSingleValue and parseStringList read labels, with parseStringList also handling level names
 * and "!" removals. parseAccessMask expands a mask in declaration order. getAccessMask and
 * serializeToString go back to a mask or a comma-separated label string.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.AccessRight;

import java.util.ArrayList;
import java.util.List;

public enum OBJECTSTOREACCESSRIGHT {

	// Object store rights (label, AccessRight, int value)
	CONNECTTOSTORE("Connect to store", AccessRight.CONNECT, 0x00100000),
	CREATENEWOBJECTS("Create new objects", AccessRight.STORE_OBJECTS, 0x200000),
	MODIFYEXISTINGOBJECTS("Modify existing objects", AccessRight.MODIFY_OBJECTS, 0x00400000),
	DELETEOBJECTS("Delete objects", AccessRight.REMOVE_OBJECTS, 0x00800000), 
	SETOWNEROFANYOBJECTS("Set owner of any object", AccessRight.WRITE_ANY_OWNER, 0x01000000), 
	VIEWALLPROPERTIES("View all properties", AccessRight.READ, 0x0001), 
	MODIFYALLPROPERTIES("Modify all properties", AccessRight.WRITE, 0x0002), 
	READACL("Read permissions", AccessRight.READ_ACL, 0x00020000),
	WRITEACL("Modify permissions", AccessRight.WRITE_ACL, 0x00040000),
	DELEGATEACCESS("Delegate access", AccessRight.DELEGATE_ACCESS, 0x0008),
	MODIFYCERTAINSYSTEMPROPS("Modify certain system properties", AccessRight.PRIVILEGED_WRITE, 0x10000000),
	MODIFYRETENTION("Modify retention", AccessRight.MODIFY_RETENTION, 0x20000000),
	VIEWRECOVERABLEOBJECTS("View recoverable objects", AccessRight.VIEW_RECOVERABLE_OBJECTS, 0x40000000);
	
	private final String label;
	private final AccessRight accessRight;
	/**
	 * Each constant uses a different single bit, so sums of these values equal their bitwise OR,
	 * and each bit maps back to exactly one constant.
	 */
	private final int accessRightInt;
	
	/**
	 * Ten rights; DELEGATEACCESS, MODIFYCERTAINSYSTEMPROPS and VIEWRECOVERABLEOBJECTS are not
	 * included, so "Full control" parses to ten constants.
	 */
	private static int FULL_CONTROL_LEVEL = CONNECTTOSTORE.accessRightInt + CREATENEWOBJECTS.accessRightInt + MODIFYEXISTINGOBJECTS.accessRightInt + DELETEOBJECTS.accessRightInt + SETOWNEROFANYOBJECTS.accessRightInt + VIEWALLPROPERTIES.accessRightInt + MODIFYALLPROPERTIES.accessRightInt + READACL.accessRightInt + WRITEACL.accessRightInt + MODIFYRETENTION.accessRightInt;
	private static int USEOBJECTSTORE_LEVEL = CONNECTTOSTORE.accessRightInt + CREATENEWOBJECTS.accessRightInt + MODIFYEXISTINGOBJECTS.accessRightInt + DELETEOBJECTS.accessRightInt + VIEWALLPROPERTIES.accessRightInt; 
	/**
	 * Connect plus view all properties: 0x00100000 + 0x0001 = 0x00100001.
	 */
	private static int VIEWOBJECTSTORE_LEVEL = CONNECTTOSTORE.accessRightInt + VIEWALLPROPERTIES.accessRightInt;
	
	private OBJECTSTOREACCESSRIGHT(String label, AccessRight acessRight, int accessRightInt) {
       this.label = label;
       this.accessRight = acessRight;
       this.accessRightInt = accessRightInt;
	}
	
	public AccessRight getAccessRight() {
		return this.accessRight;
	}

	public int getAccessRightInt() {
		return accessRightInt;
	}

	@Override
	public String toString()
    {
        // Gives the label followed by the constant name, for example "Connect to store
        // (CONNECTTOSTORE)".
        return new StringBuilder().append(label).append(" (").append(name()).append(")").toString();
    }
	
	/**
	 * Matches labels, not constant names, ignoring case but not surrounding spaces;
	 * parseStringList trims first, parseList does not. A null or unmatched value throws
	 * IllegalArgumentException.
	 */
	public static OBJECTSTOREACCESSRIGHT parseSingleValue(String value) {
		if (CONNECTTOSTORE.label.equalsIgnoreCase(value)) {
			return CONNECTTOSTORE;
		} else if (CREATENEWOBJECTS.label.equalsIgnoreCase(value)) {
			return CREATENEWOBJECTS;
		} else if (MODIFYEXISTINGOBJECTS.label.equalsIgnoreCase(value)) {
			return MODIFYEXISTINGOBJECTS;
		} else if (DELETEOBJECTS.label.equalsIgnoreCase(value)) {
			return DELETEOBJECTS;
		} else if (SETOWNEROFANYOBJECTS.label.equalsIgnoreCase(value)) {
			return SETOWNEROFANYOBJECTS;
		} else if (VIEWALLPROPERTIES.label.equalsIgnoreCase(value)) {
			return VIEWALLPROPERTIES;
		} else if (MODIFYALLPROPERTIES.label.equalsIgnoreCase(value)) {
			return MODIFYALLPROPERTIES;
		} else if (READACL.label.equalsIgnoreCase(value)) {
			return READACL;
		} else if (WRITEACL.label.equalsIgnoreCase(value)) {
			return WRITEACL;
		} else if (DELEGATEACCESS.label.equalsIgnoreCase(value)) {
			return DELEGATEACCESS;
		} else if (MODIFYCERTAINSYSTEMPROPS.label.equalsIgnoreCase(value)) {
			return MODIFYCERTAINSYSTEMPROPS;
		} else if (MODIFYRETENTION.label.equalsIgnoreCase(value)) {
			return MODIFYRETENTION;
		} else if (VIEWRECOVERABLEOBJECTS.label.equalsIgnoreCase(value)) {
			return VIEWRECOVERABLEOBJECTS;
		}  else {
			throw new IllegalArgumentException(new StringBuilder().append(value).append(" is not a known access right").toString());
		}
	}
	
	/**
	 * Keeps input order and duplicates; the first unknown label throws, so no partial list is
	 * returned.
	 */
	public static List<OBJECTSTOREACCESSRIGHT> parseList(List<String> accessRights) {
		List<OBJECTSTOREACCESSRIGHT> result = new ArrayList<OBJECTSTOREACCESSRIGHT>(); 
		for (String accessRight : accessRights) {
			result.add(OBJECTSTOREACCESSRIGHT.parseSingleValue(accessRight));
		}
		return result;
	}
		
	// Level names replace the list built so far; "!" before a right removes it
	public static List<OBJECTSTOREACCESSRIGHT> parseStringList(String accessRightsStr) {
		// Tokens are handled left to right, so a level name discards everything before it: "Read
		// permissions, View object store" ends with only connect and view all properties. An empty
		// string splits into one empty token, which parseSingleValue rejects.
		List<OBJECTSTOREACCESSRIGHT> result = new ArrayList<OBJECTSTOREACCESSRIGHT>();
		String[] accessRights = accessRightsStr.split(","); 
		for (int i = 0, size = accessRights.length; i < size; i++) {
			if ("Full control".equalsIgnoreCase(accessRights[i].trim())) {
				result = OBJECTSTOREACCESSRIGHT.parseAccessMask(FULL_CONTROL_LEVEL);
			} else if ("Use object store".equalsIgnoreCase(accessRights[i].trim())) {
				result = OBJECTSTOREACCESSRIGHT.parseAccessMask(USEOBJECTSTORE_LEVEL);
			} else if ("View object store".equalsIgnoreCase(accessRights[i].trim())) {
				result = OBJECTSTOREACCESSRIGHT.parseAccessMask(VIEWOBJECTSTORE_LEVEL);
			} else {
				String value = accessRights[i].trim(); 
				if (value.startsWith("!")) {
					// Removing a right that is not in the list changes nothing, but the text after
					// "!" must still be a known label. Example: "Use object store, !Delete
					// objects" leaves connect, create, modify existing and view all properties.
					result.remove(OBJECTSTOREACCESSRIGHT.parseSingleValue(value.substring(1, value.length())));
				} else {
					OBJECTSTOREACCESSRIGHT accessRight = OBJECTSTOREACCESSRIGHT.parseSingleValue(value);
					// Skips rights already present, so each right appears at most once even when a
					// level name already added it.
					if (!result.contains(accessRight)) {
						result.add(accessRight);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Tests bits in declaration order, so output order does not depend on how the mask was built.
	 * Bits that belong to no constant are ignored, and 0 gives an empty list. Example: 0x00100001
	 * gives CONNECTTOSTORE then VIEWALLPROPERTIES.
	 */
	public static List<OBJECTSTOREACCESSRIGHT> parseAccessMask(int accessMask) {
		List<OBJECTSTOREACCESSRIGHT> result = new ArrayList<OBJECTSTOREACCESSRIGHT>(); 
		if ((accessMask & CONNECTTOSTORE.accessRightInt) != 0) {
			result.add(CONNECTTOSTORE);
		}
		if ((accessMask & CREATENEWOBJECTS.accessRightInt) != 0) {
			result.add(CREATENEWOBJECTS);
		}
		if ((accessMask & MODIFYEXISTINGOBJECTS.accessRightInt) != 0) {
			result.add(MODIFYEXISTINGOBJECTS);
		}
		if ((accessMask & DELETEOBJECTS.accessRightInt) != 0) {
			result.add(DELETEOBJECTS);
		}
		if ((accessMask & SETOWNEROFANYOBJECTS.accessRightInt) != 0) {
			result.add(SETOWNEROFANYOBJECTS);
		}
		if ((accessMask & VIEWALLPROPERTIES.accessRightInt) != 0) {
			result.add(VIEWALLPROPERTIES);
		}
		if ((accessMask & MODIFYALLPROPERTIES.accessRightInt) != 0) {
			result.add(MODIFYALLPROPERTIES);
		}
		if ((accessMask & READACL.accessRightInt) != 0) {
			result.add(READACL);
		}
		if ((accessMask & WRITEACL.accessRightInt) != 0) {
			result.add(WRITEACL);
		}
		if ((accessMask & DELEGATEACCESS.accessRightInt) != 0) {
			result.add(DELEGATEACCESS);
		}
		if ((accessMask & MODIFYCERTAINSYSTEMPROPS.accessRightInt) != 0) {
			result.add(MODIFYCERTAINSYSTEMPROPS);
		}
		if ((accessMask & MODIFYRETENTION.accessRightInt) != 0) {
			result.add(MODIFYRETENTION);
		}
		if ((accessMask & VIEWRECOVERABLEOBJECTS.accessRightInt) != 0) {
			result.add(VIEWRECOVERABLEOBJECTS);
		}
		return result;		
	}
	
	/**
	 * Joins labels with "," and no spaces, so parseStringList can read the result back; an empty
	 * list gives an empty string.
	 */
	public static String serializeToString(List<OBJECTSTOREACCESSRIGHT> accessRights) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, size = accessRights.size(); i < size; i++) {
			sb.append(accessRights.get(i).label);
			if (i < size-1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * ORs the flags together, so duplicates do not change the mask and an empty list gives 0.
	 */
	public static int getAccessMask(List<OBJECTSTOREACCESSRIGHT> accessRights) {
		int result = 0; 
		for (OBJECTSTOREACCESSRIGHT accessRight : accessRights) {
			result = (result | accessRight.accessRightInt); 
		}
		return result;
	}
	
}
