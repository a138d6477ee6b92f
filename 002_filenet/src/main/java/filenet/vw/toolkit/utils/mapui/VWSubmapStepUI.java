package filenet.vw.toolkit.utils.mapui;

/**
 * The drawing of a step that calls a submap on a map.
 */
public class VWSubmapStepUI extends VWBaseStepUI
{
	public VWSubmapStepUI(Object mapNode, boolean bStartStep, VWMapNodeUIToolkit toolkit)
	{
		// The image is named as for VWImageLoader; a missing one leaves an empty frame.
		super(mapNode, bStartStep, toolkit, "step/submap32.gif"); //$NON-NLS-1$
	}
}
