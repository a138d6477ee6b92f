package filenet.vw.toolkit.runtime.step.beans;

import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.IVWPanelComponent;
import filenet.vw.toolkit.runtime.step.resources.VWResource;
import filenet.vw.toolkit.utils.VWStringUtils;

import javax.swing.JComboBox;

/**
Represents a combo box for the property edit form. When bound to F_Responses it lists the step responses.
*/
public class VWComboBox extends JComboBox implements IVWPanelComponent
{
	private String   m_parameterName = null;
	private VWStepElement m_stepElement = null;

	/**
	* Retrieves the parameter name
	* @return the name of the parameter to this property page item
	*/	
	public String getParameterName()
	{
	    if (m_parameterName == null) {
		    return new String();
	    }
        return m_parameterName;
	}
		
		
	/**
	 * Implementation of setParameterName method of the IVWPanelComponent interface
	 * Sets the current parameter name (for the data source/sink function)
	 *
	 * @param name The current parameter name
	 */    
	public void setParameterName(String name)
	{
		m_parameterName = name;
	}

	
	/**
	* attempt to write the current value of this component back to the data source
	* for data source/sink functionality.
	* @return true for success, otherwise false.
	*/	
	public boolean doSave()
	{
		boolean bSuccess = false;
		String response = null;
		
		try {
			if (m_parameterName != null && VWStringUtils.compare(m_parameterName, "F_Responses") == 0) { // field is the Responses list
				response = (String)getSelectedItem();
				// While the placeholder item is selected, the step response is left as it is. A
				// null selection is compared here and may be passed to the step.
				if (VWStringUtils.compare(response, VWResource.s_selectAResponse) != 0 && m_stepElement != null) {	// not selecting default
					m_stepElement.setSelectedResponse(response);
				}
			}
			bSuccess = true;			
		}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}
		return bSuccess;		
	}


	/**
	 * When used with VWStepProcessorDialog, this method is passed the VWStepElement associated with the IVWPanel.
     * if the Responses combo box is added to the form, its contents will be filled with the responses available on the 
	 * step element.
	 * 
	 * @param stepElement The VWStepElement associated with this component.
	 */    
	public void setStepElement(VWStepElement stepElement)
	{
		String selectedResponse = null;
		String[] Responses = null;
	
		try {
			m_stepElement = stepElement;
			// The step element is stored even when the name is null.
			if (m_parameterName == null || m_stepElement == null) {
				return;
			}
			
			if (VWStringUtils.compare(m_parameterName, "F_Responses") == 0) {
				setActionCommand("F_Responses");
				selectedResponse = m_stepElement.getSelectedResponse();
				if (selectedResponse == null || selectedResponse.length() == 0) {
					// The placeholder item is added only when no response has been chosen yet.
					// Items are appended on each call, so calling this again adds duplicates.
					addItem(VWResource.s_selectAResponse);
				}
				Responses = m_stepElement.getStepResponses();
	
				if (Responses != null) {
					for(int i = 0; i < Responses.length; i++) {
						addItem(Responses[i]);
					}
		
					// now set selected item
					if (selectedResponse != null) {
						setSelectedItem(selectedResponse);
					}
				}
			}
		}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}
	}
}
