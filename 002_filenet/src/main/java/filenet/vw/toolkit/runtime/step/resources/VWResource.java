package filenet.vw.toolkit.runtime.step.resources;

import filenet.vw.base.VWString;

/**
 * The texts of the filenet.vw.toolkit.runtime.step classes. No message catalogue is shipped with
 * the program, so each text is its key; the texts that the callers format with arguments
 * are VWString objects that show the key followed by the arguments.
 */
public class VWResource
{
	public static final String s_fieldsDots = "s_fieldsDots";
	public static final String s_overdue = "s_overdue";
	public static final String s_selectAResponse = "s_selectAResponse";
	public static final String s_name = "s_name";
	public static final String s_attachment = "s_attachment";
	public static final String s_description = "s_description";
	public static final String s_value = "s_value";
	public static final String s_clearAttachment = "s_clearAttachment";

	/**
	 * This is formatted with one argument, which goes in at {0} after the key.
	 */
	public static final VWString s_parensReminderSent = new VWString("s_parensReminderSent", "s_parensReminderSent {0}");
}
