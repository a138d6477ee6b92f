package filenet.vw.toolkit.runtime.step;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;

import java.awt.Frame;

/**
 * A part of a step processor form that works on a whole step element (its fields or its
 * attachments) rather than on one parameter.
 */
public interface IVWStepProcessorComponent
{
	/**
	 * Shows the step element's data in the component.
	 */
	public void init(VWStepElement stepElement, Frame parentFrame, VWSession session);

	/**
	 * Writes the edits back to the step element.
	 *
	 * @return true when the edits could be saved.
	 */
	public boolean doSave();
}
