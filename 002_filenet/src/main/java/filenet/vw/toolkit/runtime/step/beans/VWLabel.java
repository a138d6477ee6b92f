package filenet.vw.toolkit.runtime.step.beans;

import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.IVWPanelComponent;
import filenet.vw.toolkit.runtime.step.VWPanelComponentInfo;
import filenet.vw.toolkit.utils.VWStringUtils;

import java.awt.Color;

import javax.swing.JLabel;

/** 
 Represents a label for the property edit form. The label contains dynamic data (retrieved from the step element) and 
 will change based on what information is contained in the step element e.g. Subject.
<p>
Keeps the parameter information of this component in a VWPanelComponentInfo.
</p>
*/
public class VWLabel extends JLabel implements IVWPanelComponent
{
	private VWPanelComponentInfo m_componentInfo = null;

	/**
	 * Retrieves the Process Run Time symbolic name of the parameter this object is bound to.
	 * 
	 * @returns String - The VWQueueElement parameter name for this component.
	 */	
	public String getParameterName()
	{
		if (m_componentInfo != null) {
		    return m_componentInfo.getParameterName();
		}
		
        return new String();
	}
		
		
	/**
	 * Implementation of setParameterName method of the IVWPanelComponent interface.
     * Associates the current IVWPanelComponent with a Process Run Time QueueElement parameter, to display that parameter
     * value.
     *
	 * @param name A String representing the parameter name to set.
	 */    
	public void setParameterName(String name)
	{
		if (m_componentInfo == null) {
			m_componentInfo = new VWPanelComponentInfo();
		}
		
		m_componentInfo.setParameterName(name);
	}    


	/*
	 * The label is display only, so there is nothing to save.
	 *
	 * @returns boolean - always true.
	 */	
	public boolean doSave()
	{
		return true;
	}


	/**
     * When used with VWStepProcessorDialog, this method is passed the VWStepElement associated with the IVWPanel.
	 * Displays the parameter value; an overdue deadline is shown in red.
     *
	 * @param stepElement The VWStepElement associated with this component.
	 */    
	public void setStepElement(VWStepElement stepElement)
	{
		Object value = null;
		
		try {
			if (m_componentInfo == null) {
				m_componentInfo = new VWPanelComponentInfo();
			}
			
			m_componentInfo.setStepElement(stepElement);

			value = m_componentInfo.getValue();
			if (value != null) {
				// Display text comes from VWPanelComponentInfo, and dates are already formatted
				// there.
				setText(value.toString());
			}
			else {
				// The text is cleared so that a null value does not leave stale text from an
				// earlier step element.
				setText("");
			}
			
			// The name is matched ignoring case here, while VWPanelComponentInfo matches
			// F_DeadLine with compare. Only an overdue value of 2 turns the text red.
			if (VWStringUtils.compareIgnoreCase(m_componentInfo.getParameterName(), "F_DeadLine") == 0 &&
				stepElement != null) {
				if (stepElement.getOverdue() == 2) {
					// The colour is never reset, so the label stays red for every later step
					// element.
					setForeground(Color.red); 
				}
			}
		}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}		
	}
}
