/*
 * Gathers the display keys of the toolkit's utility screens as constants whose values are their
 * own field names. Renderers, editors and dialogs read these fields directly for labels, titles
 * and cell texts. The only entry that takes an argument is a VWString built from a key and a
 * pattern.
 */
package filenet.vw.toolkit.utils.resources;

import filenet.vw.base.VWString;

/**
 * The texts of the filenet.vw.toolkit.utils classes. No message catalogue is shipped with
 * the program, so each text is its key; the texts that the callers format with arguments
 * are VWString objects that show the key followed by the arguments.
 */
public class VWResource
{
	/**
	 * Each String value here is a compile-time constant, so Java copies it into every class that
	 * reads it; a changed value reaches callers only after they are recompiled.
	 */
	public static final String s_add = "s_add";
	public static final String s_availableFieldsList = "s_availableFieldsList";
	public static final String s_bufferOverrun = "s_bufferOverrun";
	public static final String s_businessDescription = "s_businessDescription";
	public static final String s_businessName = "s_businessName";
	/**
	 * VWTextDialogCellEditor labels its dialog's Cancel button with this; Cancel leaves the dialog
	 * without text, so the cell edit is cancelled.
	 */
	public static final String s_cancel = "s_cancel";
	public static final String s_copy = "s_copy";
	public static final String s_delete = "s_delete";
	public static final String s_description = "s_description";
	public static final String s_descriptionRequired = "s_descriptionRequired";
	public static final String s_documentation = "s_documentation";
	public static final String s_errorMessage = "s_errorMessage";
	public static final String s_fieldName = "s_fieldName";
	public static final String s_fieldType = "s_fieldType";
	/**
	 * VWFieldsCellEditor uses this as the title of its dialog of field names.
	 */
	public static final String s_fields = "s_fields";
	public static final String s_operators = "s_operators";
	public static final String s_insert = "s_insert";
	public static final String s_check = "s_check";
	public static final String s_expressionIsValid = "s_expressionIsValid";
	public static final String s_expressionBuilder = "s_expressionBuilder";
	public static final String s_help = "s_help";
	public static final String s_import = "s_import";
	public static final String s_infoTextArea = "s_infoTextArea";
	public static final String s_language = "s_language";
	public static final String s_loading = "s_loading";
	public static final String s_lookAndFeel_withHK = "s_lookAndFeel_withHK";
	public static final String s_map = "s_map";
	public static final String s_moveDown = "s_moveDown";
	public static final String s_moveUp = "s_moveUp";
	public static final String s_nameRequired = "s_nameRequired";
	/**
	 * VWNamedObjectRenderer shows this text in a table cell or list item whose value is null.
	 */
	public static final String s_none = "s_none";
	/**
	 * Labels the dialog's OK button. The button is disabled for a read-only editor, so such a
	 * dialog never hands back its text and the edit ends cancelled.
	 */
	public static final String s_ok = "s_ok";
	/**
	 * The eight operator texts appear here in name order. VWOperatorComboBoxRenderer puts them in
	 * its TEXTS array in code order, from equal at 0 to not like at 7, and that array, not this
	 * order, maps a code to its text.
	 */
	public static final String s_opEqual = "s_opEqual";
	public static final String s_opGreater = "s_opGreater";
	public static final String s_opGreaterOrEqual = "s_opGreaterOrEqual";
	public static final String s_opLess = "s_opLess";
	public static final String s_opLessOrEqual = "s_opLessOrEqual";
	public static final String s_opLike = "s_opLike";
	public static final String s_opNotEqual = "s_opNotEqual";
	public static final String s_opNotLike = "s_opNotLike";
	public static final String s_pageSetup = "s_pageSetup";
	public static final String s_printActiveMap = "s_printActiveMap";
	public static final String s_printAllMaps = "s_printAllMaps";
	public static final String s_printMap = "s_printMap";
	public static final String s_printSetup = "s_printSetup";
	public static final String s_printStepRouteProperties = "s_printStepRouteProperties";
	public static final String s_printTextAnnotations = "s_printTextAnnotations";
	public static final String s_printWorkflowProperties = "s_printWorkflowProperties";
	public static final String s_recipientsComboBox = "s_recipientsComboBox";
	public static final String s_recipientsFilterList = "s_recipientsFilterList";
	public static final String s_search = "s_search";
	public static final String s_securityDomain = "s_securityDomain";
	public static final String s_selectAField = "s_selectAField";
	public static final String s_selectAPerson = "s_selectAPerson";
	public static final String s_selectIn = "s_selectIn";
	public static final String s_settings_withHK = "s_settings_withHK";
	public static final String s_showSystemFields = "s_showSystemFields";
	public static final String s_startsWith = "s_startsWith";
	public static final String s_stepId = "s_stepId";
	public static final String s_text = "s_text";
	public static final String s_textAnnotation = "s_textAnnotation";
	public static final String s_typeAheadNameTextField = "s_typeAheadNameTextField";
	public static final String s_unknown = "s_unknown";
	public static final String s_warningIcon = "s_warningIcon";

	/**
	 * This is the only VWString here. It holds a key plus a pattern that puts the key before a
	 * single argument slot, {0}.
	 */
	public static final VWString s_colon = new VWString("s_colon", "s_colon {0}");
}
