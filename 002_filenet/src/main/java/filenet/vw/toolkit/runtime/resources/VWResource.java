package filenet.vw.toolkit.runtime.resources;

/**
 * The texts of the filenet.vw.toolkit.runtime classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	/**
	 * The keys are kept in alphabetical order. Each value must stay equal to its name, because the
	 * text shown is the key.
	 */
	public static final String s_cancel = "s_cancel";
	public static final String s_help = "s_help";
	public static final String s_lock = "s_lock";
	/**
	 * This key is also declared in filenet.vw.toolkit.runtime.property.resources.VWResource.
	 */
	public static final String s_lockedBy = "s_lockedBy";
	public static final String s_ok = "s_ok";
	public static final String s_participant = "s_participant";
	public static final String s_step = "s_step";
	public static final String s_unlock = "s_unlock";
	public static final String s_unlockDialogTitle = "s_unlockDialogTitle";
	public static final String s_unlockInfo = "s_unlockInfo";
	public static final String s_unlockWorkDialogDim = "s_unlockWorkDialogDim";
}
