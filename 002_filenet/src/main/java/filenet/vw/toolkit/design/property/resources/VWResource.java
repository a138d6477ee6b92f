/*
 * Holds the texts that the property panels use as table headings, labels, dialog titles and button
 * texts. The correlation, reply, step, routing and attachment panels all read their headings and
 * labels from here.
 */
package filenet.vw.toolkit.design.property.resources;

/**
 * The texts of the filenet.vw.toolkit.design.property classes. No message catalogue is shipped with
 * the program, so each text is its key.
 */
public class VWResource
{
	public static final String s_advanced = "s_advanced";
	public static final String s_attachmentsStr = "s_attachmentsStr";
	public static final String s_attributes = "s_attributes";
	public static final String s_buildExpression = "s_buildExpression";
	public static final String s_clearStr = "s_clearStr";
	/**
	 * Used both as the correlation table's column heading and as the label of the reply step's
	 * correlation check box.
	 */
	public static final String s_correlationSet = "s_correlationSet";
	public static final String s_deadlineWithin = "s_deadlineWithin";
	public static final String s_descriptionStr = "s_descriptionStr";
	public static final String s_editing = "s_editing";
	public static final String s_expressionBuilderStr = "s_expressionBuilderStr";
	public static final String s_mainTabStr = "s_mainTabStr";
	public static final String s_routingTabStr = "s_routingTabStr";
	public static final String s_rules = "s_rules";
	public static final String s_sendReminderBeforeDeadline = "s_sendReminderBeforeDeadline";
	public static final String s_simulation = "s_simulation";
	public static final String s_undefined = "s_undefined";
	public static final String s_name = "s_name";
	public static final String s_type = "s_type";
	public static final String s_initialValue = "s_initialValue";
	/**
	 * Shown in the name column of the attachment table's "New" row, and compared against typed
	 * text there; if the typed name equals this value, no field is added, so changing it changes
	 * which input is ignored.
	 */
	public static final String s_newItem = "s_newItem";
	public static final String s_fields = "s_fields";
	/**
	 * Label placed after the deadline and reminder expression fields.
	 */
	public static final String s_minutes = "s_minutes";
	/**
	 * Title of the service level selection dialog and label of the button that opens it.
	 */
	public static final String s_serviceLevels = "s_serviceLevels";
	public static final String s_message = "s_message";
	public static final String s_fromStep = "s_fromStep";
	public static final String s_toStep = "s_toStep";
	public static final String s_condition = "s_condition";
	public static final String s_stepName = "s_stepName";
	public static final String s_initiatesConversation = "s_initiatesConversation";
	public static final String s_field = "s_field";
}
