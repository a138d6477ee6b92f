package filenet.vw.toolkit.runtime.mapui;

import filenet.vw.toolkit.utils.mapui.VWMapAttribs;

/**
 * The display settings of a tracker map: besides the print settings of every map, whether the
 * steps show their run-time status (occurrence number, lock, status icon and date).
 */
public class VWTrackerMapAttribs extends VWMapAttribs
{
	/**
	 * True by default, so a new object shows the step status until it is turned off.
	 */
	private boolean m_bStepStatusVisible = true;

	/**
	 * @return whether the steps show their run-time status.
	 */
	public boolean isStepStatusVisible()
	{
		return m_bStepStatusVisible;
	}

	/**
	 * @param b whether the steps show their run-time status.
	 */
	public void setStepStatusVisible(boolean b)
	{
		m_bStepStatusVisible = b;
	}
}
