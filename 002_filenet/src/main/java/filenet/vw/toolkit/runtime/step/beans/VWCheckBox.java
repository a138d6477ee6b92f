package filenet.vw.toolkit.runtime.step.beans;

import filenet.vw.api.VWStepElement;
import filenet.vw.toolkit.runtime.step.IVWPanelComponent;
import filenet.vw.toolkit.runtime.step.VWPanelComponentInfo;

import javax.swing.JCheckBox;

/** Represents a check box where a parameter has been mapped to it in the property edit form.
<p>
Keeps the parameter information of this component in a VWPanelComponentInfo.
</p>
*/
public class VWCheckBox extends JCheckBox implements IVWPanelComponent
{
	private VWPanelComponentInfo m_componentInfo = null;

	/**
	 * Retrieves the Process Run Time symbolic name of the parameter this object is bound to.
	 *
	 * @return A String value representing the parameter name.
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
	 * Sets the current QueueElement parameter name associated with this component.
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


	/**
	 * Attempt to write the current value of this component back to the associated VWStepElement
	 * parameter.
	 * 
	 * @return True for success, otherwise false.
	 */	
	public boolean doSave()
	{
        if (m_componentInfo != null) {
            // The value is always sent as a Boolean, so the field type conversion in
            // VWPanelComponentInfo is skipped.
            m_componentInfo.setValue(new Boolean(isSelected()));
            return m_componentInfo.doSave();
        }
        // A box that was never bound to a parameter reports success without saving anything.
        return true;		
	}


	/**
	 * When used with VWStepProcessorDialog, this method is passed the VWStepElement associated with the IVWPanel.
	 * The check box shows the parameter description and value, and is enabled only for an editable boolean parameter.
	 * 
	 * @param stepElement - The VWStepElement associated with this component.
	 */    
	public void setStepElement(VWStepElement stepElement)
	{
		Object value = null;
	
		if (m_componentInfo == null) {
			m_componentInfo = new VWPanelComponentInfo();
		}
		
		m_componentInfo.setStepElement(stepElement);
		setText(m_componentInfo.getDescription());
		
		value = m_componentInfo.getValue();
		if (value != null && value instanceof Boolean) {
			setSelected(((Boolean)value).booleanValue());
		}
		else if (value instanceof String) {	// parameter values arrive as strings
			setSelected(Boolean.valueOf((String)value).booleanValue());
		}
		
		// Only a writable parameter of field type 4 can be edited; system fields give -1 and so
		// are always disabled.
		setEnabled(!m_componentInfo.isProtected() && m_componentInfo.getType() == 4);
	}
}
