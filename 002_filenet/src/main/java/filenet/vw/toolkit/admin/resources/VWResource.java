/*
 * Holds the text keys of the admin tool as public constants, which the step processor table, its
 * location dialog and the other admin screens read directly. Each String field holds its own name
 * as its value, and the five VWString fields pair a key with a pattern that is the key followed by
 * numbered placeholders such as {0} and {1}. Because the String fields are compile time constants,
 * Java copies their values into the classes that read them, so a changed value only takes effect
 * once those classes are compiled again.
 */
package filenet.vw.toolkit.admin.resources;

import filenet.vw.base.VWString;

/**
 * The texts of the filenet.vw.toolkit.admin classes. No message catalogue is shipped with
 * the program, so each text is its key; the texts that the callers format with arguments
 * are VWString objects that show the key followed by the arguments.
 */
public class VWResource
{
	public static final String AddFieldsToInbasket = "AddFieldsToInbasket";
	public static final String ApplicationSpaceName = "ApplicationSpaceName";
	public static final String ApplicationSpaceNameTextField = "ApplicationSpaceNameTextField";
	public static final String AttributePanelInstructions = "AttributePanelInstructions";
	public static final String AttributePanelTitle = "AttributePanelTitle";
	public static final String Browse = "Browse";
	public static final String Cancel = "Cancel";
	public static final String Back = "Back";
	public static final String Next = "Next";
	public static final String Finish = "Finish";
	public static final String ExportWizardTitle = "ExportWizardTitle";
	public static final String ColumnField = "ColumnField";
	public static final String ColumnPrompt = "ColumnPrompt";
	public static final String ColumnSortable = "ColumnSortable";
	public static final String ColumnIndex = "ColumnIndex";
	/**
	 * ColumnName, ColumnLanguage and ColumnLocations, with ColumnType below, head the columns of
	 * the step processor table; ColumnLocations also heads the second column of the location
	 * dialog, so a change to it shows in both tables.
	 */
	public static final String ColumnName = "ColumnName";
	public static final String ColumnLanguage = "ColumnLanguage";
	public static final String ColumnLocations = "ColumnLocations";
	/**
	 * Heads the first column of the location dialog, whose rows hold the kind of application that
	 * is the key of each location.
	 */
	public static final String ColumnApplication = "ColumnApplication";
	/**
	 * Title of the modal location dialog.
	 */
	public static final String StepProcessorLocations = "StepProcessorLocations";
	/**
	 * Shown in an error dialog when a step processor row has an empty or missing name; the check
	 * stops at the first faulty row.
	 */
	public static final String StepProcessorNameMissing = "StepProcessorNameMissing";
	/**
	 * Filled by calling toString with the repeated name when a row reuses a name already seen,
	 * e.g. rows named A, B, A fail at the third row with the name A.
	 */
	public static final VWString StepProcessorNameTaken = new VWString("StepProcessorNameTaken", "StepProcessorNameTaken {0}");
	public static final String ColumnOperator = "ColumnOperator";
	public static final String ColumnType = "ColumnType";
	public static final String ColumnValue = "ColumnValue";
	public static final String CannotRetrieveOperations = "CannotRetrieveOperations";
	public static final String ColumnSelectionPanelInstructions = "ColumnSelectionPanelInstructions";
	public static final String ColumnSelectionPanelTitle = "ColumnSelectionPanelTitle";
	public static final String ConfigurationTree = "ConfigurationTree";
	public static final String ConfigurationTreeDescription = "ConfigurationTreeDescription";
	public static final String ConfigureTheOperations = "ConfigureTheOperations";
	public static final String Create = "Create";
	public static final String CreateToolTipHelperText = "CreateToolTipHelperText";
	public static final String DefineInbasketColumns = "DefineInbasketColumns";
	public static final String DefineInbasketColumnsDescription = "DefineInbasketColumnsDescription";
	public static final String DefineInbasketFilters = "DefineInbasketFilters";
	public static final String DefineInbasketFiltersDescription = "DefineInbasketFiltersDescription";
	public static final String Delete = "Delete";
	public static final String Description = "Description";
	public static final String Libraries = "Libraries";
	public static final String DescriptionTextArea = "DescriptionTextArea";
	public static final String ErrorMessage = "ErrorMessage";
	public static final String Export = "Export";
	public static final String ExportAllComponents = "ExportAllComponents";
	public static final String ExportComponentSelectionTitle = "ExportComponentSelectionTitle";
	public static final String ExportConfigInstruction = "ExportConfigInstruction";
	public static final String ExportConfigTitle = "ExportConfigTitle";
	public static final String ExportFile = "ExportFile";
	public static final String ExportFileSaveFilterName = "ExportFileSaveFilterName";
	public static final String ExportSelectedComponents = "ExportSelectedComponents";
	public static final String ExportType = "ExportType";
	public static final String FilterDefinitionPanelInstructions = "FilterDefinitionPanelInstructions";
	public static final String FilterDefinitionPanelTitle = "FilterDefinitionPanelTitle";
	public static final String Help = "Help";
	public static final String InbasketColumnList = "InbasketColumnList";
	public static final String InbasketColumns = "InbasketColumns";
	public static final String InbasketFilterList = "InbasketFilterList";
	public static final String InbasketFilters = "InbasketFilters";
	public static final String IncludeSystemProperties = "IncludeSystemProperties";
	public static final String IncludeUserInfos = "IncludeUserInfos";
	public static final String NameCanNotBeNull = "NameCanNotBeNull";
	public static final String NewApplicationSpace = "NewApplicationSpace";
	public static final String No = "No";
	public static final String NoteSetComponentInfo = "NoteSetComponentInfo";
	public static final String OperationDescription = "OperationDescription";
	public static final String Operations = "Operations";
	public static final String OperationsTable = "OperationsTable";
	public static final String Parameters = "Parameters";
	public static final String SelectFieldFromDialog = "SelectFieldFromDialog";
	public static final String SpecifyExportFilePath = "SpecifyExportFilePath";
	/**
	 * Used as the title of the error dialogs that the step processor name check shows.
	 */
	public static final String StepProcessorInfo = "StepProcessorInfo";
	public static final String StepProcessorInfoTable = "StepProcessorInfoTable";
	public static final String Summary = "Summary";
	public static final String ToolTip = "ToolTip";
	public static final String Yes = "Yes";
	public static final String YesToAll = "YesToAll";
	/**
	 * The s_ prefixed keys are separate from the similarly named ones above; s_browse and Browse,
	 * for instance, are two different keys.
	 */
	public static final String s_browse = "s_browse";
	public static final String s_descriptionTextArea = "s_descriptionTextArea";
	public static final String s_dots = "s_dots";
	public static final String s_editing = "s_editing";
	public static final String s_none = "s_none";

	/**
	 * The patterns below number their placeholders from zero: ExportSummaryInstruction takes two
	 * arguments, {0} and {1}, and each of the others takes one.
	 */
	public static final VWString ConfirmDeleteStepInfoDef = new VWString("ConfirmDeleteStepInfoDef", "ConfirmDeleteStepInfoDef {0}");
	public static final VWString ExportSummaryInstruction = new VWString("ExportSummaryInstruction", "ExportSummaryInstruction {0} {1}");
	public static final VWString InvalidConfigName = new VWString("InvalidConfigName", "InvalidConfigName {0}");
	public static final VWString PartialSelectedNodeName = new VWString("PartialSelectedNodeName", "PartialSelectedNodeName {0}");
	public static final VWString s_label = new VWString("s_label", "s_label {0}");
}
