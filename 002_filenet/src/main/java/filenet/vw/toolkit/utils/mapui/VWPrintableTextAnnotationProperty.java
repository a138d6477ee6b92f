package filenet.vw.toolkit.utils.mapui;

import filenet.vw.api.VWTextAnnotationDefinition;
import filenet.vw.toolkit.utils.VWPrinter;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Graphics;

/**
 * The printed properties of a text annotation of a map: its text.
 */
public class VWPrintableTextAnnotationProperty extends VWPrintableSheet
{
	public VWPrintableTextAnnotationProperty(VWTextAnnotationDefinition annotation, Graphics g, VWPrinter printer)
	{
		super(printer, VWResource.s_textAnnotation);
		// The annotation is printed through its toString; a null one prints as an empty value.
		addLine(VWResource.s_text, annotation);
	}
}
