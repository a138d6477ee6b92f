package filenet.vw.toolkit.runtime.step;

import filenet.vw.api.VWStepElement;

/**
 * A component of a step processor form that is bound to one parameter of the step element:
 * it shows the parameter and, on save, writes its value back to the step element.
 */
public interface IVWPanelComponent
{
	/**
	 * @return the name of the parameter this component is bound to.
	 */
	public String getParameterName();

	/**
	 * @param name the name of the parameter to bind this component to.
	 */
	public void setParameterName(String name);

	/**
	 * Associates this component with a step element.
	 */
	public void setStepElement(VWStepElement stepElement);

	/**
	 * Writes the edited value back to the step element.
	 *
	 * @return true when the value could be saved.
	 */
	public boolean doSave();
}
