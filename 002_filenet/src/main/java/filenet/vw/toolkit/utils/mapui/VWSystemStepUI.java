package filenet.vw.toolkit.utils.mapui;

/**
 * The drawing of a system step (a step of system instructions) on a map.
 */
public class VWSystemStepUI extends VWBaseStepUI
{
	public VWSystemStepUI(Object mapNode, boolean bStartStep, VWMapNodeUIToolkit toolkit)
	{
		// Without this image the step is drawn as an empty 32-pixel frame.
		super(mapNode, bStartStep, toolkit, "step/system32.gif"); //$NON-NLS-1$
	}
}
