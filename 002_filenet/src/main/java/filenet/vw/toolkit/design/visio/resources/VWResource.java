/*
 * Holds the texts that the Visio import classes show, as public constants read by name, such as
 * VWResource.s_mappingFile. Each String constant's value is the same as its field name, and
 * s_ellipse is the one text built with an argument.
 */
package filenet.vw.toolkit.design.visio.resources;

import filenet.vw.base.VWString;

/**
 * The texts of the filenet.vw.toolkit.design.visio classes. No message catalogue is shipped with
 * the program, so each text is its key; the texts that the callers format with arguments
 * are VWString objects that show the key followed by the arguments.
 */
public class VWResource
{
	public static final String s_browse = "s_browse";
	public static final String s_browseDots = "s_browseDots";
	public static final String s_displayAllShapes = "s_displayAllShapes";
	public static final String s_displayUnmappedShapes = "s_displayUnmappedShapes";
	public static final String s_editNewWorkflowNamesToMakeThemUnique = "s_editNewWorkflowNamesToMakeThemUnique";
	public static final String s_fileOpenErrorTitle = "s_fileOpenErrorTitle";
	public static final String s_fileSelectionInstructions = "s_fileSelectionInstructions";
	public static final String s_fileSelectionTitle = "s_fileSelectionTitle";
	public static final String s_importSummaryInstructions = "s_importSummaryInstructions";
	public static final String s_importSummaryTitle = "s_importSummaryTitle";
	/**
	 * VWWizardHelper uses this as the title of the file dialog, both when a mapping file is opened
	 * and when one is saved.
	 */
	public static final String s_mappingFile = "s_mappingFile";
	public static final String s_mappingSelectionInstructions = "s_mappingSelectionInstructions";
	public static final String s_mappingSelectionTitle = "s_mappingSelectionTitle";
	public static final String s_open = "s_open";
	public static final String s_replaceWorkflowsWithTheSameName = "s_replaceWorkflowsWithTheSameName";
	public static final String s_reset = "s_reset";
	public static final String s_save = "s_save";
	public static final String s_saveMappingChanges = "s_saveMappingChanges";
	public static final String s_sourceFilePath = "s_sourceFilePath";
	public static final String s_stepAndAnnotationSpacing = "s_stepAndAnnotationSpacing";
	public static final String s_visioImportDialogTitle = "s_visioImportDialogTitle";
	public static final String s_workflowsWillBeAddedToTheCollection = "s_workflowsWillBeAddedToTheCollection";
	/**
	 * These three head columns 1 to 3 of VWMappingTableModel; its column 0, the icon, has no
	 * header and gets an empty string.
	 */
	public static final String s_visioShape = "s_visioShape";
	public static final String s_count = "s_count";
	public static final String s_designerObject = "s_designerObject";

	/**
	 * The pattern puts the single argument after the key, at {0}.
	 */
	public static final VWString s_ellipse = new VWString("s_ellipse", "s_ellipse {0}");
}
