package filenet.vw.toolkit.runtime.step;

import filenet.vw.api.VWParameter;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.resources.VWResource;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.table.VWParticipantItem;
import filenet.vw.toolkit.utils.uicontrols.calendar.VWDateTimeFormat;

import java.text.DateFormat;
import java.util.Date;

/** A temp structure to aggregate common properties from components derived from different subclasses.
 */
public class VWPanelComponentInfo implements IVWPanelComponent
{
    protected String 		m_parameterName = null;
    protected VWStepElement m_vwStepElement = null;
    protected VWParameter 	m_vwParameter = null;
    protected Object		m_value = null;
    protected boolean 		m_bIsProtected = true;
	/**
	 * Retrieves the description associated with the parameter under edit for this component.
	 *
	 * @return A String value representing the description.
	 */	
    
    public String getDescription()
    {
    	try {
			if (m_vwParameter == null)
			{
				return new String("");
			}
	    	return m_vwParameter.getDescription();
		}
    	catch(Exception ex) {
			VWDebug.logException(ex);
		}
        return new String("");
    }
    
	/**
	 * Gets the type associated with the parameter under edit for this component.
	 *
	 * @return An int value representing the parameter field type, or -1 if there is no parameter.
	 */	    
	public int getType()
	{
        if (m_vwParameter != null) {
        	return m_vwParameter.getFieldType();
        }
        return -1;
	}
	
	/**
	 * Gets the value of the parameter under edit for this component.
	 *
	 * @return An Object representing the value.
	 */    
	public Object getValue()
	{
		return m_value;
	}
	    
	/**
	 * Sets the value of the stepElement value to be set for this component.  This information can later be saved using doSave method.
	 *
	 * @param value An Object representing the parameter value.
	 */    
	public void setValue(Object value)
	{
		m_value = value;
	}	
    
	/**
	 * Indicates if the value is editable.
	 *
	 * @return True if the value is display only.  False if editable.
	 */    
	public boolean isProtected()
	{
		return m_bIsProtected;
	}
	    
    
	/**
     * Retrieves the Process Run Time symbolic name of the parameter this object is bound to.
     *
     * @return String - The QueueElement parameter name for this component.
     */	
    public String getParameterName()
    {
        if (m_parameterName != null)
            return m_parameterName;

        return new String();
    }
    
    /**
     * Associates the current IVWPanelComponent with a Process Run Time QueueElement parameter.
     *
     * @param name - The QueueElement parameter name for this component.
     */	
    public void setParameterName(String name)
    {
        m_parameterName = name;
        return;
    }

    
    /* Attempt to write the current value of this component back to the associated QueueElement
     * parameter.
     *
     * @returns boolean - true for success, otherwise false.
     */	
	public boolean doSave()
	{
		boolean bSuccess = false;
		boolean bCompare = true;
		int fieldType = 0;
		
		try {
			if (m_value != null && m_vwStepElement != null) {
				// Mode 1 marks a parameter that cannot be written; such parameters, and names with
				// no step parameter at all, fall through to the system field path below.
				if (m_vwParameter != null && m_vwParameter.getMode() != 1) { 
					switch (m_vwParameter.getFieldType()) {
	        			case 1:		
	        				if (m_value instanceof String) {
	        					// Field type 1 takes an Integer, so text from a text control is
	        					// parsed here; text that is not a number throws, which is caught
	        					// below and makes the save return false.
	        					m_value = new Integer((String)m_value);
	        				}
	        				break;
	        			case 4:
	        				if (m_value instanceof String) {
	        					// Boolean.valueOf never throws; any text other than "true", in any
	        					// letter case, becomes false.
	        					m_value = Boolean.valueOf((String)m_value);
	        				}
	        				break;
	        			case 8:
	        				if (m_value instanceof String) {	        		
	        					m_value = new Double((String)m_value);
	        				}
	        				break;
	        			case 16:
	        				if (m_value instanceof String) {
	        					// An empty string gives a null Date, which is then passed on to
	        					// setParameterValue as it stands.
	        					m_value = convertToDate((String)m_value);
	        				}
	        				break;
	        			default:
	        				break;
					}

					fieldType = m_vwParameter.getFieldType();
					// array values of these field types are set without comparing
					if (((fieldType == 32) || (fieldType == 64)) && (m_vwParameter.isArray())) {
						bCompare = false;
					}
					else {
						bCompare = true;
					}

					m_vwStepElement.setParameterValue(m_vwParameter.getName(), m_value, bCompare);
				}
				else {
					// Only F_Comment and F_Subject can be written by this path; any other name is
					// silently ignored, yet the save still reports success.
					setParameterValue(m_parameterName, m_vwStepElement, m_value);
				}
				// Success means no exception was thrown. It does not mean a value was written,
				// because a null value or a null step element returns false before any write is
				// tried.
				bSuccess = true;
			}
		}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}
		return bSuccess;
	}


    /**
     * Associates this component with a Process Run Time QueueElement instance.
     *
     * @param stepElement - The VWStepElement associated with this component.
     */    
    public void setStepElement( VWStepElement stepElement )
    {
    	try {
			if (stepElement == null) {
			    return;
			}
			    
			m_vwStepElement = stepElement;
			if (m_parameterName != null) {
				// System fields are checked first. A step parameter is looked up only when the
				// name is not a system field or the field has no value, so m_vwParameter stays
				// null for system fields.
				m_value = getParameterValue(m_parameterName, stepElement);
				if (m_value != null) {
					// Every system field other than those below stays protected.
					if (VWStringUtils.compare(m_parameterName, "F_Comment") == 0) {
						m_bIsProtected = false;		// set value is protected to false for comment field
					}
					else if (VWStringUtils.compare(m_parameterName, "F_Subject") == 0) {
						String queueName = stepElement.getCurrentQueueName();
						if (queueName == null || queueName.length() < 1) {
							m_bIsProtected = false;	// set value is protected to false for subject field when there is no current queue
						}
					}
				}
				else { // otherwise look the field up among the step parameters
					m_vwParameter = getStepParameter(m_parameterName, stepElement);
					if (m_vwParameter != null) {
						Object tempValue = m_vwParameter.getValue();
						if (tempValue != null) {
							if (tempValue instanceof Date) {
								// Date values are stored as display text in the same MEDIUM/MEDIUM
								// format that getParameterValue uses, so doSave has to parse the
								// text back according to the field type.
								DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
								m_value = dateFormatter.format((Date)tempValue);							
							}
							else {
								m_value = tempValue.toString();
							}
						}
						// A parameter stays protected when its mode is 1, matching the read-only
						// test in doSave.
						if (m_vwParameter.getMode() != 1) {
							m_bIsProtected = false;
						}
					}
				}
			}
		}
    	catch(Exception ex) {
			VWDebug.logException(ex);
		}		
    }

    /**
     * Returns null for null or empty text; other text is parsed by VWDateTimeFormat.
     */
    private static Date convertToDate(String value)
	{
    	Date date = null;
		
    	if (value != null && value.length() > 0) {
    		date = VWDateTimeFormat.getDateObject(value);
    	}
    	return date;
	}
	
    
	/**
	 * Gets an instance of a step parameter of the specified name from the specified VWStepElement. 
     *
	 * @param parameterName <p>The name of the parameter to get.
     * @return VWParameter <p>The VWParameter instance found. If there is no matching parameter on the step or 
     * there is an exception, null will be returned.  Otherwise, the VWParameter instance is returned.
	 */	
	private static VWParameter getStepParameter(String parameterName, VWStepElement vwStepElement)
	{
		VWParameter[] params = null;
		try {
			if (parameterName == null || vwStepElement == null) {
				return null;
			}
			// The first match by name is returned; null is returned when nothing matches or on
			// error.
			params = vwStepElement.getParameters(767, 1);
			if (params != null) {
				for (int i=0; i<params.length; i++) {
					if (VWStringUtils.compare(parameterName, params[i].getName()) == 0) {
						return params[i];
					}
				}				
				return null;
			}
	 	}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}
	 	return null;
	}
	
	
	/**
	 * Gets the value of one of the step element's system fields, as a String.
     *
	 * @param parameterName <p>The name of the field to get.
     * @return String <p>The String value of the field found. If there is no matching field or 
     * there is an exception, null will be returned.
	 */	
	private static String getParameterValue(String parameterName, VWStepElement vwStepElement)
	{
		String value = null;
		DateFormat dateFormatter = null;
		Date dt = null;
		
		try {
			if (parameterName == null || vwStepElement == null) {
				return null;
			}
	
			dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			if (VWStringUtils.compare(parameterName, "F_Comment") == 0) {
				value = vwStepElement.getComment();
			}
			else if (VWStringUtils.compare(parameterName, "F_DateReceived") == 0) {
				dt = vwStepElement.getDateReceived();
				if (dt != null) {
					value = dateFormatter.format(dt);
				}
			}
			else if (VWStringUtils.compare(parameterName, "F_DeadLine") == 0) {
				// An overdue value of 2 shows only the overdue text, with no date. A value of 1
				// adds the deadline inside the reminder-sent wrapper. Any other value shows the
				// bare deadline.
				if (vwStepElement.getOverdue() == 2) {
					value = VWResource.s_overdue;
				}
				else if (vwStepElement.getOverdue() == 1) {
					dt = vwStepElement.getDeadline();
					if (dt != null) {
						value = (VWResource.s_parensReminderSent).toString(dateFormatter.format(dt));
					}
				}
				else {
					dt = vwStepElement.getDeadline();
					if (dt != null) {
						value = dateFormatter.format(dt);
					}
				}
			}
			else if (VWStringUtils.compare(parameterName, "F_ExceptionDescription") == 0) {
				value = vwStepElement.getExceptionDescription();
			}
			else if (VWStringUtils.compare(parameterName, "F_ExceptionMap") == 0) {
				value = vwStepElement.getExceptionMap();
			}
			else if (VWStringUtils.compare(parameterName, "F_LaunchDate") == 0) {
				dt = vwStepElement.getLaunchDate();
				if (dt != null) {
					value = dateFormatter.format(dt);
				}
			}
			else if (VWStringUtils.compare(parameterName, "F_OperationName") == 0) {
				value = vwStepElement.getOperationName();
			}
			else if (VWStringUtils.compare(parameterName, "F_StepName") == 0) {
				value = vwStepElement.getStepName();
			}
			else if (VWStringUtils.compare(parameterName, "F_Originator") == 0) {
				VWParticipantItem pItem = new VWParticipantItem(vwStepElement.getOriginatorPx());
				value = pItem.getDisplayName();
			}
			else if (VWStringUtils.compare(parameterName, "F_Participant") == 0) {
				value = vwStepElement.getParticipantName();
			}
			else if (VWStringUtils.compare(parameterName, "F_QueueName") == 0) {
				value = vwStepElement.getQueueName();
			}
			else if (VWStringUtils.compare(parameterName, "F_RosterName") == 0) {
				value = vwStepElement.getRosterName();
			}
			else if (VWStringUtils.compare(parameterName, "F_SelectedResponse") == 0) {
				value = vwStepElement.getSelectedResponse();
			}
			else if (VWStringUtils.compare(parameterName, "F_StepDescription") == 0) {
				value = vwStepElement.getStepDescription();
			}
			else if (VWStringUtils.compare(parameterName, "F_Subject") == 0) {
				value = vwStepElement.getSubject();
			}
			else if (VWStringUtils.compare(parameterName, "F_Tag") == 0) {
				value = vwStepElement.getTag();
			}
			else if (VWStringUtils.compare(parameterName, "F_WorkClassName") == 0) {
				value = vwStepElement.getWorkClassName();
			}
			else if (VWStringUtils.compare(parameterName, "F_WorkflowName") == 0) {
				value = vwStepElement.getWorkflowName();
			}
			else if (VWStringUtils.compare(parameterName, "F_WorkflowNumber") == 0) {
				value = vwStepElement.getWorkflowNumber();
			}
			else if (VWStringUtils.compare(parameterName, "F_WorkObjectName") == 0) {
				value = vwStepElement.getWorkObjectName();
			}
			else if (VWStringUtils.compare(parameterName, "F_WorkObjectNumber") == 0) {
				value = vwStepElement.getWorkObjectNumber();
			}
	 	}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}
	  	// Returns null for a name that is not listed above; the caller then falls back to the step
	  	// parameters.
	  	return value;
	}


	/**
	 * Sets the value of the specified parameter to the value of the specified Object.
	 */	
	private static void setParameterValue(String parameterName, VWStepElement vwStepElement, Object value)
	{
		try {
			if (parameterName == null || vwStepElement == null || value == null) {
				return;
			}
			if (VWStringUtils.compare(parameterName, "F_Comment") == 0) {
				vwStepElement.setComment(value.toString());
			}
			else if (VWStringUtils.compare(parameterName, "F_Subject") == 0) {
				// F_Subject is written only when the step exposes it as a parameter; otherwise
				// nothing is written and no error is raised.
				if (vwStepElement.hasParameterName("F_Subject")) { // if subject field is enabled, set value
					vwStepElement.setParameterValue("F_Subject", value, true);
				}
			}
	 	}
		catch(Exception ex) {
			VWDebug.logException(ex);
		}
	}
}
