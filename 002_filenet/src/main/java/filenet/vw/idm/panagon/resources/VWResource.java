package filenet.vw.idm.panagon.resources;

/**
 * The texts of the filenet.vw.idm.panagon classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	/**
	 * Each value equals its name, so the key itself is what is shown; keep the two the same when
	 * adding an entry.
	 */
	public static final String s_cancel = "s_cancel";
	public static final String s_defaultTitle = "s_defaultTitle";
	public static final String s_filenetLogIn = "s_filenetLogIn";
	public static final String s_groupColon = "s_groupColon";
	public static final String s_logon = "s_logon";
	public static final String s_password = "s_password";
	public static final String s_savePrivileges = "s_savePrivileges";
	public static final String s_userName = "s_userName";
}
