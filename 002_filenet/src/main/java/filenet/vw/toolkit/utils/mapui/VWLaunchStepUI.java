package filenet.vw.toolkit.utils.mapui;

/**
 * The drawing of the launch step of a workflow on a map.
 */
public class VWLaunchStepUI extends VWBaseStepUI
{
	public VWLaunchStepUI(Object mapNode, VWMapNodeUIToolkit toolkit)
	{
		// Always a start step, so it is drawn with the double frame.
		super(mapNode, true, toolkit, "step/launch32.gif"); //$NON-NLS-1$
	}
}
