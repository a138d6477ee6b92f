package filenet.vw.toolkit.utils.mapui;

/**
 * The drawing of a component step (a step processed by a component) on a map.
 */
public class VWComponentStepUI extends VWBaseStepUI
{
	public VWComponentStepUI(Object mapNode, boolean bStartStep, VWMapNodeUIToolkit toolkit)
	{
		// Without this image the step is drawn as an empty 32-pixel frame.
		super(mapNode, bStartStep, toolkit, "step/component32.gif"); //$NON-NLS-1$
	}
}
