package filenet.vw.toolkit.runtime.step.beans;

import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.IVWPanelComponent;
import filenet.vw.toolkit.utils.VWStringUtils;

import javax.swing.JButton;

/**Represents a button where a parameter has been mapped to it in the property edit form.
 * Callers can use the name property to get the parameter name.  The name can then be used to determine if
 * the button is the Cancel, Complete, Help, History, Reassign, Return, Save, or Status button.  For some parameter names
 * (Reassign, Return, Status, and History), the button will be enabled or disabled automatically.
 */
public class VWButton extends JButton implements IVWPanelComponent
{
	private String m_parameterName = null;
	
	
    /**
     * Retrieves the Process Run Time symbolic name of the parameter this object is bound to.
     *
     * @return String - The VWQueueElement parameter name for this component.
     */	
	public String getParameterName()
	{
		if (m_parameterName == null) {
		    return new String();
		}
		
		return m_parameterName;
	}
		
		
	/**
	 * Implementation of setParameterName method of the IVWPanelComponent interface.
	 * Sets the action command of the button based upon the parameter name, so that an event 
	 * generated can be tied back to the name of the button.
	 *
	 * @param name <p>A String representing the parameter name to set.
	 */    
	public void setParameterName(String name)
	{
		if (name == null) {
			return;
		}
		
		m_parameterName = name;
		// The action command is set only for the eight button names; any other name keeps the
		// default command, which is the button text.
		if (VWStringUtils.compare(name, "F_Cancel") == 0) {
			setActionCommand("F_Cancel");
		}
		else if (VWStringUtils.compare(name, "F_Complete") == 0) {
			setActionCommand("F_Complete");
		}
		else if (VWStringUtils.compare(name, "F_Help") == 0) {
			setActionCommand("F_Help");
		}
		else if (VWStringUtils.compare(name, "F_History") == 0) {
			setActionCommand("F_History");
		}
		else if (VWStringUtils.compare(name, "F_Reassign") == 0) {
			setActionCommand("F_Reassign");
		}
		else if (VWStringUtils.compare(name, "F_Return") == 0) {
			setActionCommand("F_Return");
		}
		else if (VWStringUtils.compare(name, "F_Save") == 0) {
			setActionCommand("F_Save");
		}
		else if (VWStringUtils.compare(name, "F_Status") == 0) {
			setActionCommand("F_Status");
		}
	}


	/**
	 * Implementation of doSave method of the IVWPanelComponent interface.
	 * This component doesn't have to do anything special on save.
	 * 
	 * @return boolean Always true.
	 */
	public boolean doSave()
	{
		return true;
	}


    /**
     * Associates this component with a Process Run Time VWStepElement instance.
     *
     * @param stepElement - The VWStepElement associated with this component.
     */    
	public void setStepElement(VWStepElement stepElement)
	{
		try {
			if (stepElement != null) {
				// Only these four names are enabled or disabled from the step's permissions; other
				// buttons keep their current enabled state.
				if (VWStringUtils.compare(m_parameterName, "F_Reassign") == 0) {
					setEnabled(stepElement.getCanReassign());
				}
				else if (VWStringUtils.compare(m_parameterName, "F_Return") == 0) {
					setEnabled(stepElement.getCanReturnToSource());
				}
				else if (VWStringUtils.compare(m_parameterName, "F_Status") == 0) {
					setEnabled(stepElement.getCanViewStatus());
				}
				else if (VWStringUtils.compare(m_parameterName, "F_History") == 0) {
					setEnabled(stepElement.getCanViewHistory());
				}
			}
		}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}
	}
}
