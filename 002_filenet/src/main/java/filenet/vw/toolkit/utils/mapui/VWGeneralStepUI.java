package filenet.vw.toolkit.utils.mapui;

/**
 * The drawing of a general step (a step processed by a participant) on a map.
 */
public class VWGeneralStepUI extends VWBaseStepUI
{
	public VWGeneralStepUI(Object mapNode, boolean bStartStep, VWMapNodeUIToolkit toolkit)
	{
		// Also the step UI the map pane makes unless a subclass chooses.
		super(mapNode, bStartStep, toolkit, "step/general32.gif"); //$NON-NLS-1$
	}
}
