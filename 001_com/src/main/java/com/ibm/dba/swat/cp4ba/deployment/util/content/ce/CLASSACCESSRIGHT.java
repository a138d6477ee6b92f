/*
 * Maps class access rights between three forms: display labels used in configuration text, the
 * library AccessRight constants, and integer bits that combine into an access mask. Text becomes a
 * list of constants through parse and the two parseStringList methods, which may start from a
 * named permission level held in the private static masks. getAccessMask folds a list into one
 * int, the two mask decoders turn an int back into a list, and serializeToString writes a list out
 * as labels. Some constants share a bit, so a mask does not always decode to the constants it was
 * built from.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.AccessRight;

import java.util.ArrayList;
import java.util.List;

public enum CLASSACCESSRIGHT {

  // D o c
  VIEWALLPROPERTIES          ("View all properties",  AccessRight.READ,           1),
  MODIFYALLPROPERTIES        ("Modify all properties",AccessRight.WRITE,          2),
  DEPLOY                     ("Deploy",               AccessRight.RESERVED12,     4096),
  ARCHIVE                    ("Archive",              AccessRight.RESERVED13,     8192),
  VIEWCONTENT                ("View content",         AccessRight.VIEW_CONTENT,   128),
  LINK                       ("Link a document / annotate", AccessRight.LINK,     16),
  /**
   * Shares bit 16 with LINK and differs only by label, so both set the same mask bit; the mask
   * decoders only ever return LINK for it, while parse("Link") returns this constant.
   */
  LINK_SECURITY              ("Link"                  , AccessRight.LINK,         16),
  PUBLISH                    ("Publish",              AccessRight.PUBLISH,        2048),
  CREATEINSTANCE             ("Create instance",      AccessRight.CREATE_INSTANCE, 256),
  CHANGESTATE                ("Change state",         AccessRight.CHANGE_STATE,   1024),
  MINORVERSION               ("Minor versioning",     AccessRight.MINOR_VERSION,  64),
  MAJORVERSION               ("Major versioning",     AccessRight.MAJOR_VERSION,  4),
  DELETE                     ("Delete",               AccessRight.DELETE,         65536),
  READACL                    ("Read permissions",     AccessRight.READ_ACL,       131072),
  WRITEACL                   ("Modify permissions",   AccessRight.WRITE_ACL,      262144),
  WRITEOWNER                 ("Modify owner",         AccessRight.WRITE_OWNER,    524288),
  DELEGATEACCESS             ("Delegate access",      AccessRight.DELEGATE_ACCESS,8),
  UNLINK                     ("Unlink document",      AccessRight.UNLINK,         32),
  
  // F o l d e r
  CREATECHILD                ("Create subfolder",     AccessRight.CREATE_CHILD,   512),
  /**
   * Shares bit 512 with CREATECHILD; decoding a mask yields CREATECHILD, never this constant.
   */
  CREATECHILD_SECURITY       ("Create subclass",      AccessRight.CREATE_CHILD,   512);
  
  private final String      label;
  private final AccessRight accessRight;
  private final int         accessRightInt;

  private CLASSACCESSRIGHT(String lab, AccessRight right, int rightInt) {
    label = lab;
    accessRight = right;
    accessRightInt = rightInt;
  }

  public AccessRight getAccessRight() {
    return accessRight;
  }

  public int getAccessRightInt() {
    return accessRightInt;
  }

  /**
   * Gives label and constant name, for example "Link (LINK_SECURITY)", which tells apart constants
   * sharing a bit; serializeToString writes the bare label instead.
   */
  public String toString() {
    return label + " (" + this.name() +  ")";
  }
  
  
  /**
   * Named levels for default instance security, each a sum of distinct bits, so the sum equals
   * their bitwise OR. Full control adds sixteen rights to 998903; DELEGATEACCESS (8) and
   * CREATECHILD (512) are left out.
   */
  private static int DIS_FULL_CONTROL_LEVEL        = VIEWALLPROPERTIES.accessRightInt + MODIFYALLPROPERTIES.accessRightInt + DEPLOY.accessRightInt + ARCHIVE.accessRightInt + VIEWCONTENT.accessRightInt + LINK.accessRightInt + PUBLISH.accessRightInt + CREATEINSTANCE.accessRightInt + CHANGESTATE.accessRightInt + MINORVERSION.accessRightInt + MAJORVERSION.accessRightInt + DELETE.accessRightInt + READACL.accessRightInt + WRITEACL.accessRightInt + WRITEOWNER.accessRightInt + UNLINK.accessRightInt;
  private static int DIS_MINOR_VERSIONING_LEVEL    = VIEWALLPROPERTIES.accessRightInt + MODIFYALLPROPERTIES.accessRightInt + VIEWCONTENT.accessRightInt + LINK.accessRightInt + CREATEINSTANCE.accessRightInt + CHANGESTATE.accessRightInt + MINORVERSION.accessRightInt + READACL.accessRightInt + UNLINK.accessRightInt;;
  private static int DIS_MAJOR_VERSIONING_LEVEL    = VIEWALLPROPERTIES.accessRightInt + MODIFYALLPROPERTIES.accessRightInt + VIEWCONTENT.accessRightInt + LINK.accessRightInt + CREATEINSTANCE.accessRightInt + CHANGESTATE.accessRightInt + MINORVERSION.accessRightInt + MAJORVERSION.accessRightInt + READACL.accessRightInt + UNLINK.accessRightInt;
  private static int DIS_MODIFY_PROPERTIES_LEVEL   = VIEWALLPROPERTIES.accessRightInt + MODIFYALLPROPERTIES.accessRightInt + VIEWCONTENT.accessRightInt + LINK.accessRightInt + CREATEINSTANCE.accessRightInt + CHANGESTATE.accessRightInt + READACL.accessRightInt + UNLINK.accessRightInt;
  private static int DIS_VIEW_CONTENT_LEVEL        = VIEWALLPROPERTIES.accessRightInt + VIEWCONTENT.accessRightInt + READACL.accessRightInt;
  /**
   * The smallest level: 1 + 131072 = 131073, which decodes back to VIEWALLPROPERTIES and READACL.
   */
  private static int DIS_VIEW_PROPERTIES_LEVEL     = VIEWALLPROPERTIES.accessRightInt + READACL.accessRightInt;

  /**
   * Named levels for class security. They use the _SECURITY constants, but because those share
   * bits with LINK and CREATECHILD, the masks decode as LINK and CREATECHILD. S_LINK_LEVEL is 1 +
   * 16 + 131072 = 131089.
   */
  private static int S_FULL_CONTROL_LEVEL        = VIEWALLPROPERTIES.accessRightInt + MODIFYALLPROPERTIES.accessRightInt + LINK_SECURITY.accessRightInt + CREATEINSTANCE.accessRightInt + CREATECHILD_SECURITY.accessRightInt + DELETE.accessRightInt + READACL.accessRightInt + WRITEACL.accessRightInt + WRITEOWNER.accessRightInt;
  private static int S_MODIFY_PROPERTIES_LEVEL   = VIEWALLPROPERTIES.accessRightInt + MODIFYALLPROPERTIES.accessRightInt + LINK_SECURITY.accessRightInt + CREATEINSTANCE.accessRightInt + CREATECHILD_SECURITY.accessRightInt +                               READACL.accessRightInt;;
  private static int S_LINK_LEVEL                = VIEWALLPROPERTIES.accessRightInt + LINK.accessRightInt +                               READACL.accessRightInt;
  private static int S_VIEW_PROPERTIES_LEVEL     = VIEWALLPROPERTIES.accessRightInt + READACL.accessRightInt;;

  
  /**
   * Matches labels case-insensitively, checking in a fixed order and returning the first match.
   * The label Link gives LINK_SECURITY, since LINK's label is the longer "Link a document /
   * annotate". Anything unmatched, null included, throws IllegalArgumentException.
   */
  public static CLASSACCESSRIGHT parse(String str) {
    if (VIEWALLPROPERTIES.label.equalsIgnoreCase(str)) {
      return VIEWALLPROPERTIES;
    } else if (MODIFYALLPROPERTIES.label.equalsIgnoreCase(str)) {
      return MODIFYALLPROPERTIES;
    } else if (VIEWCONTENT.label.equalsIgnoreCase(str)) {
      return VIEWCONTENT;
      
    } else if (DEPLOY.label.equalsIgnoreCase(str)) {
      return DEPLOY;
    } else if (ARCHIVE.label.equalsIgnoreCase(str)) {
      return ARCHIVE;

    } else if (LINK.label.equalsIgnoreCase(str)) {
      return LINK;
    } else if (LINK_SECURITY.label.equalsIgnoreCase(str)) {
      return LINK_SECURITY;
    } else if (PUBLISH.label.equalsIgnoreCase(str)) {
      return PUBLISH;
    } else if (CREATEINSTANCE.label.equalsIgnoreCase(str)) {
      return CREATEINSTANCE;
    } else if (CHANGESTATE.label.equalsIgnoreCase(str)) {
      return CHANGESTATE;
    } else if (MINORVERSION.label.equalsIgnoreCase(str)) {
      return MINORVERSION;
    } else if (MAJORVERSION.label.equalsIgnoreCase(str)) {
      return MAJORVERSION;
    } else if (DELETE.label.equalsIgnoreCase(str)) {
      return DELETE;
    } else if (READACL.label.equalsIgnoreCase(str)) {
      return READACL;
    } else if (WRITEACL.label.equalsIgnoreCase(str)) {
      return WRITEACL;
    } else if (WRITEOWNER.label.equalsIgnoreCase(str)) {
      return WRITEOWNER;
    } else if (DELEGATEACCESS.label.equalsIgnoreCase(str)) {
      return DELEGATEACCESS;
    } else if (UNLINK.label.equalsIgnoreCase(str)) {
      return UNLINK;

    } else if (CREATECHILD.label.equalsIgnoreCase(str)) {
      return CREATECHILD;
    } else if (CREATECHILD_SECURITY.label.equalsIgnoreCase(str)) {
      return CREATECHILD_SECURITY;
    } else {
      throw new IllegalArgumentException(str + " is not a known access right");
    }
  }

  /**
   * Parses each string in order; one unknown label throws, so no partial list is returned.
   * Duplicates are kept.
   */
  public static List<CLASSACCESSRIGHT> parse(List<String> strings) {
    List<CLASSACCESSRIGHT> list = new ArrayList<>();
    for (String str : strings) {
      list.add(parse(str));
    }
    return list;
  }
  
  /**
   * Builds a default instance security list from comma-separated text, read left to right. A level
   * keyword replaces the whole list built so far, an entry starting with ! removes that one
   * constant, and any other entry is added once if not present. For example "View
   * properties,Delete,!Read permissions" gives [VIEWALLPROPERTIES, DELETE]. Entries are not
   * trimmed, so a space after a comma makes parse throw. Keywords are checked first, so "View
   * content", "Minor versioning" and "Major versioning" always select a level, never the single
   * right with that label.
   */
  public static List<CLASSACCESSRIGHT> parseStringListDefaultInstanceSecurity(String str) {
    List<CLASSACCESSRIGHT> list = new ArrayList<CLASSACCESSRIGHT>();
    String[] stringParts = str.split(",");
    for (int i = 0, c = stringParts.length; i < c; i++) {
      // Keywords compare case-insensitively; each level yields a new list from
      // parseDefaultInstanceSecurity, so later entries edit only that list.
      if ("Full control".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseDefaultInstanceSecurity(DIS_FULL_CONTROL_LEVEL);;
      } else if ("Minor versioning".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseDefaultInstanceSecurity(DIS_MINOR_VERSIONING_LEVEL);;
      } else if ("Major versioning".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseDefaultInstanceSecurity(DIS_MAJOR_VERSIONING_LEVEL);;
      } else if ("Modify properties".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseDefaultInstanceSecurity(DIS_MODIFY_PROPERTIES_LEVEL);;
      } else if ("View content".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseDefaultInstanceSecurity(DIS_VIEW_CONTENT_LEVEL);;
      } else if ("View properties".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseDefaultInstanceSecurity(DIS_VIEW_PROPERTIES_LEVEL);;
      } else if (stringParts[i].startsWith("!")) {
        // remove corresponding part
        list.remove(CLASSACCESSRIGHT.parse(stringParts[i].substring(1, stringParts[i].length())));
      } else {
        // The ! branch above removes by equality and drops only the exact constant parsed: "!Link"
        // parses to LINK_SECURITY and leaves LINK in place. Rights added here go at the end, after
        // any level rights.
        CLASSACCESSRIGHT curRigth = CLASSACCESSRIGHT.parse(stringParts[i]);
        if (!list.contains(curRigth)) {
          list.add(curRigth);
        }
      }
    }
    return list;
  }
  
  /**
   * Same left-to-right scheme as parseStringListDefaultInstanceSecurity, with the class security
   * levels Full control, Modify properties, Link and View properties. "Link" is taken as the level
   * keyword before any single right is tried.
   */
  public static List<CLASSACCESSRIGHT> parseStringListSecurity(String str) {
    List<CLASSACCESSRIGHT> list = new ArrayList<CLASSACCESSRIGHT>();
    String[] stringParts = str.split(",");
    for (int i = 0, c = stringParts.length; i < c; i++) {
      if ("Full control".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseSecurity(S_FULL_CONTROL_LEVEL);;
      } else if ("Modify properties".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseSecurity(S_MODIFY_PROPERTIES_LEVEL);;
      } else if ("Link".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseSecurity(S_LINK_LEVEL);;
      } else if ("View properties".equalsIgnoreCase(stringParts[i])) {
        list = CLASSACCESSRIGHT.parseSecurity(S_VIEW_PROPERTIES_LEVEL);;
      } else if (stringParts[i].startsWith("!")) {
        // remove corresponding part
        final CLASSACCESSRIGHT toRemove = CLASSACCESSRIGHT.parse(stringParts[i].substring(1, stringParts[i].length()));
        // Removes by bit value rather than by constant, so "!Link" also drops LINK, which the
        // level masks decode to, and "!Create subclass" drops CREATECHILD.
        list.removeIf(r -> r.accessRightInt == toRemove.accessRightInt);
      } else {
        CLASSACCESSRIGHT curRigth = CLASSACCESSRIGHT.parse(stringParts[i]);
        if (!list.contains(curRigth)) {
          list.add(curRigth);
        }
      }
    }
    return list;
  }

  /**
   * Joins labels in list order with commas and no spaces; an empty list gives an empty string.
   */
  public static String serializeToString(List<CLASSACCESSRIGHT> list) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0, c = list.size(); i < c; i++) {
      sb.append(list.get(i).label);
      if (i < c-1) {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * ORs the bits so a shared bit counts once: [LINK, LINK_SECURITY, READACL] gives 16 | 16 |
   * 131072 = 131088, where a sum would give 131104. An empty list gives 0.
   */
  public static int getAccessMask(List<CLASSACCESSRIGHT> list) {
    int accessMask = 0;
    for (CLASSACCESSRIGHT curRight : list) {
      accessMask = accessMask | curRight.getAccessRightInt(); 
    }
    return accessMask;
  }
  
  /**
   * Decodes a mask by testing each known bit in a fixed order and appending the matching constant,
   * so the result follows the order of these checks, not any input order. Each bit yields one
   * constant: 16 gives LINK and 512 gives CREATECHILD. Bits not tested here are ignored, and 0
   * gives an empty list. For example 131089 gives [VIEWALLPROPERTIES, LINK, READACL].
   */
  public static List<CLASSACCESSRIGHT> parseDefaultInstanceSecurity(int accessMask) {
    List<CLASSACCESSRIGHT> list = new ArrayList<>();
    if ( (accessMask & VIEWALLPROPERTIES.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.VIEWALLPROPERTIES);
    }
    if ( (accessMask & MODIFYALLPROPERTIES.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.MODIFYALLPROPERTIES);
    }
    if ( (accessMask & DEPLOY.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.DEPLOY);
    }
    if ( (accessMask & ARCHIVE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.ARCHIVE);
    }
    if ( (accessMask & VIEWCONTENT.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.VIEWCONTENT);
    }
   
    if ( (accessMask & LINK.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.LINK);
    }
    if ( (accessMask & PUBLISH.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.PUBLISH);
    }
    if ( (accessMask & CREATEINSTANCE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.CREATEINSTANCE);
    }
    if ( (accessMask & CHANGESTATE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.CHANGESTATE);
    }
    if ( (accessMask & MINORVERSION.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.MINORVERSION);
    }
    if ( (accessMask & MAJORVERSION.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.MAJORVERSION);
    }
    if ( (accessMask & DELETE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.DELETE);
    }
    if ( (accessMask & READACL.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.READACL);
    }
    if ( (accessMask & WRITEACL.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.WRITEACL);
    }
    if ( (accessMask & WRITEOWNER.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.WRITEOWNER);
    }
    if ( (accessMask & DELEGATEACCESS.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.DELEGATEACCESS);
    }
    if ( (accessMask & UNLINK.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.UNLINK);
    }
    if ( (accessMask & CREATECHILD.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.CREATECHILD);
    }

    return list;
  }
  
  /**
   * Has the same checks in the same order as parseDefaultInstanceSecurity, so both give the same
   * list for any mask.
   */
  public static List<CLASSACCESSRIGHT> parseSecurity(int accessMask) {
    List<CLASSACCESSRIGHT> list = new ArrayList<>();
    if ( (accessMask & VIEWALLPROPERTIES.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.VIEWALLPROPERTIES);
    }
    if ( (accessMask & MODIFYALLPROPERTIES.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.MODIFYALLPROPERTIES);
    }
    if ( (accessMask & DEPLOY.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.DEPLOY);
    }
    if ( (accessMask & ARCHIVE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.ARCHIVE);
    }
    if ( (accessMask & VIEWCONTENT.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.VIEWCONTENT);
    }
   
    if ( (accessMask & LINK.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.LINK);
    }
    if ( (accessMask & PUBLISH.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.PUBLISH);
    }
    if ( (accessMask & CREATEINSTANCE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.CREATEINSTANCE);
    }
    if ( (accessMask & CHANGESTATE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.CHANGESTATE);
    }
    if ( (accessMask & MINORVERSION.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.MINORVERSION);
    }
    if ( (accessMask & MAJORVERSION.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.MAJORVERSION);
    }
    if ( (accessMask & DELETE.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.DELETE);
    }
    if ( (accessMask & READACL.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.READACL);
    }
    if ( (accessMask & WRITEACL.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.WRITEACL);
    }
    if ( (accessMask & WRITEOWNER.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.WRITEOWNER);
    }
    if ( (accessMask & DELEGATEACCESS.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.DELEGATEACCESS);
    }
    if ( (accessMask & UNLINK.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.UNLINK);
    }
    if ( (accessMask & CREATECHILD.accessRightInt) != 0) {
      list.add(CLASSACCESSRIGHT.CREATECHILD);
    }

    return list;
  }

}
