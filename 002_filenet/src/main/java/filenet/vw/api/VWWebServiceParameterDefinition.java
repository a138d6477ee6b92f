package filenet.vw.api;

import filenet.vw.base.VWString;
import filenet.vw.base.exprcomp.VWCompiledExpr;
import filenet.vw.base.exprcomp.VWCompiledRefExpr;
import filenet.vw.base.exprcomp.VWExpr;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class represents a web service parameter definition.
 */
public final class VWWebServiceParameterDefinition
	extends VWMLABase
	implements Serializable
{
	private static final long serialVersionUID = 7449L;
	public static String _get_FILE_DATE()
	{
		  return "$Date: 2012-09-07 21:53:30 GMT $";
	}
	public static String _get_FILE_AUTHOR()
	{
		  return "PE Developer";
	}
	public static String _get_FILE_REVISION()
	{
	  return Long.toString(serialVersionUID);
	}

	private String m_Name = null;
	private int m_Mode = -1;
	private int m_DataType = -1;
	private boolean m_bIsArray = false;
	private String m_Value = null;
	private String m_NameSpace = null;
	private String m_Attributes = null;
	private String m_ArrayTag = null;
	private String m_ArrayNameSpace = null;
	private String m_ArrayAttributes = null;
	private int m_LexicalLevel = -1;
	private boolean m_bAttachmentByValue = false;
	private int m_SchemaSubType = -1;
	protected int m_Sequence = -1;


	protected VWInstructionDefinition m_MyInstruction = null;

	/**
	 * Default Constructor
	 */
	VWWebServiceParameterDefinition()
	{
	}

	/**
	 * Constructor
	 * @param theName - the name of the parameter definition
	 * @param theType - the type of the parameter definition
	 */
	protected VWWebServiceParameterDefinition(VWInstructionDefinition theContainingInstruction, String theName, int theMode, int theType, boolean theIsArray, String theValue)
		throws VWException
	{
		// The containing instruction is stored first because validate and getSession reach the
		// step and workflow through it. setName, setMode and setDataType throw on bad input, so
		// construction fails rather than leaving a half-built object.
		m_MyInstruction = theContainingInstruction;  
		setName(theName);
		setMode(theMode);
		setDataType(theType);
		setValue(theValue);
		m_bIsArray = theIsArray;
	}

	/**
	 * This method is used to set the array tag.
	 * @param theIsArray - the new status of the array flag for this parameter.
	 */
	public void setIsArray(boolean theIsArray)
		throws VWException
	{
		m_bIsArray = theIsArray;
	}

	/**
	 * This method is used to get the array tag.
	 */
	public boolean getIsArray()
	{
		return m_bIsArray ;
	}

	/**
	 * This method is used to set the name defined by this definition.
	 * @param theName
	 */
	public void setName(String theName)
		throws VWException
	{
		// Null and empty names are both rejected; because of this, the null or empty name check in
		// validate can only fire for the default constructor.
		if((theName != null) && (theName.length() != 0))
			m_Name = theName;
		else
			throw new VWException("vw.api.VWWebServiceParameterDefinitionDefinitionBadName", "Parameter name cannot be null");
	}

	/**
	 * This method is used to get the name defined by this definition.
	 */
	public String getName()
	{
		// Unlike toXML and toXPDL, which write the raw m_Name, the getter returns the name passed
		// through translateStr; toString uses this translated form.
		return translateStr(m_Name);
	}

	/**
	 * This method is used to define a value for the parameter.
	 * @param theValue - the expression that will be evaulated to get this parameters value.
	 */
	public void setValue(String theValue)
		throws VWException
	{
		// The value is trimmed, so a blank-only expression becomes "" and counts as having no
		// value in validate.
		if(theValue != null)
			m_Value = theValue.trim();
		else
			m_Value = null;
	}

	/**
	 * This method is used to get the value expression.
	 * @return theValue - the expression that will be evaulated to get this parameters value.
	 */
	public String getValue()
	{
		return m_Value;
	}


	/**
	 * This method is used to define the data type for the parameter.
	 * @param theDataType - the data type for the parameter.
	 */
	public void setDataType(int theDataType)
		throws VWException
	{
		// An invalid type throws and leaves the previous m_DataType in place.
		if (VWFieldType.isValid(theDataType) == true)
		{
			m_DataType = theDataType;
		}
		else
		{
			throw new VWException("vw.api.VWWebServicesParameterDefinitionInvalidFieldType", "theDataType is invalid.");
		}
	}

	/**
	 * This method is used to get the data type for the parameter.
	 * @return the data type for the parameter.
	 */
	public int getDataType()
	{
		return m_DataType;
	}

	/**
	 * This method is used to define the mode type for the parameter.
	 * @param theMode - the mode type for the parameter.
	 */
	protected void setMode(int theMode)
		throws VWException
	{
		if (VWModeType.isValid(theMode) == true)
		{
			m_Mode = theMode;
		}
		else
		{
			throw new VWException("vw.api.VWWebServiceParameterDefinitionInvalidModeType", "theModeType is not a valid mode type");
		}
	}

	/**
	 * This method is used to get the mode type for the parameter.
	 * @return the mode type for the parameter.
	 */
	public int getMode()
	{
		return m_Mode;
	}

	/**
	 * Sets whether to pass the attachment by value for this parameter.
	 * @param setting -
	 * 	true to set the attachment to pass by value
	 * 	false to set the attachment to pass by reference
	 */
	public void setAttachmentByValue(boolean setting)
		throws VWException
	{
		m_bAttachmentByValue = setting;
	}

	/**
	 * Returns whether or not this web service parameter is an attachment passed by value.
	 * @return
	 * 	true if it passed by value
	 * 	false if it isn't passed by value. (Attachments being passed by value are no longer supported without converting to passing by reference)
	 */
	public boolean isAttachmentByValue()
		throws VWException
	{
		return m_bAttachmentByValue;
	}

	/**
	 * Sets the name space for this web service parameter definition.
	 * @param nameSpace - the name space for this parameter definition
	 */
	public void setNameSpace(String nameSpace)
		throws VWException
	{
		m_NameSpace = nameSpace;
	}

	/**
	 * Gets the name space for this web service parameter definition.
	 * @return
	 * 		The name space for this parameter definition.
	 */
	public String getNameSpace()
		throws VWException
	{
		// This getter can change state: it may null m_NameSpace before returning it.
		correctNameSpaceForAttachmentByRef();
		return m_NameSpace;
	}

	/**
	 * Sets the attributes for this web service parameter definition.
	 * @param attributes - the attributes for this parameter definition
	 */
	public void setAttributes(String attributes)
		throws VWException
	{
		m_Attributes = attributes;
	}

	/**
	 * Gets the attributes for this web service parameter definition.
	 * @return
	 * 		The attributes for this parameter definition.
	 */
	public String getAttributes()
		throws VWException
	{
		return m_Attributes;
	}

	/**
	 * Sets the array tag for this web service parameter definition.
	 * @param arrayTag - the array tag for this parameter definition
	 */
	public void setArrayTag(String arrayTag)
		throws VWException
	{
		m_ArrayTag = arrayTag;
	}

	/**
	 * Gets the array tag for this web service parameter definition.
	 * @return
	 * The array tag for this parameter definition
	 */
	public String getArrayTag()
		throws VWException
	{
		return m_ArrayTag;
	}

	/**
	 * Sets the array name space for this web service parameter definition.
	 * @param arrayNameSpace - the array name space for this parameter definition
	 */
	public void setArrayNameSpace(String arrayNameSpace)
		throws VWException
	{
		m_ArrayNameSpace = arrayNameSpace;
	}

	/**
	 * Gets the array name space for this web service parameter definition.
	 * @return
	 * The array name space for this parameter definition
	 */
	public String getArrayNameSpace()
		throws VWException
	{
		return m_ArrayNameSpace;
	}

	/**
	 * Sets the array attributes for this web service parameter definition.
	 * @param arrayAttributes - the array attributes for this parameter definition
	 */
	public void setArrayAttributes(String arrayAttributes)
		throws VWException
	{
		m_ArrayAttributes = arrayAttributes;
	}

	/**
	 * Gets the array attributes for this web service parameter definition.
	 * @return
	 * The array attributes for this parameter definition.
	 */
	public String getArrayAttributes()
		throws VWException
	{
		return m_ArrayAttributes;
	}

	/**
	 * Sets this web service parameter definition's sequence number in the invoke.
	 * @param seq the sequence number for this web service parameter definition.
	 */
	public void setSequenceNumber(int seq) throws VWException
	{
		m_Sequence = seq;
	}

	/**
	 * Gets this web service parameter definition's sequence number in the invoke.
	 * @return The sequence number for this web service parameter definition.
	 */
	public int getSequenceNumber() throws VWException
	{
		return m_Sequence;
	}

	/**
	 * Sets this web service parameter definition's lexical level.
	 * @param level
	 * 			The lexical level of this web service parameter.
	 */
	public void setLexicalLevel(int level) throws VWException
	{
		m_LexicalLevel = level;
	}

	/**
	 * Gets this web service parameter definition's lexical level.
	 * @return
	 * The lexical level of this web service parameter.
	 * The returned value will be greater than or equal to 0, 
	 * unless the lexical level was not originally specified in the XPDL file.
	 */
	public int getLexicalLevel() throws VWException
	{
		return m_LexicalLevel;
	}

	/**
	 * Sets this web service parameter definition's schema sub type.
	 * @param schemaSubType
	 * 			The schemaSubType
	 */
	public void setSchemaSubType(int schemaSubType) throws VWException
	{
		// Only values accepted by VWXMLSchemaSubType.isValid are stored, so -1, meaning unset,
		// cannot be set back once a subtype is assigned.
		if (VWXMLSchemaSubType.isValid(schemaSubType))
		  m_SchemaSubType = schemaSubType;
		else
			throw new VWException("vw.api.VWWebServiceParameterDefinitionInvalidSchemaSubType", "schemaSubType is not a valid schema sub type");
	}

	/**
	 * Gets thhis web service parameter definition's schema sub type.
	 * @return
	 * The schema sub type of this web service parameter.
	 */
	public int getSchemaSubType() throws VWException
	{
		return m_SchemaSubType;
	}

	/**
	 * The string version of this object.
	 */
  public String toString()
  {
		return(getName());
  }

	/**
	 * This method is used to get the XML for this instance of the class.
	 * @param theBuffer - a string buffer where the XML will be added.
	 */
	public void toXML(StringBuffer theBuffer)
		throws VWException
  {
		String	INDENT_0 = "";
		String	INDENT_1 = INDENT_0 + "\t";

		if(theBuffer == null)
			throw new VWException("vw.api.VWWebServiceParameterDefinitionNullBuffer", "buffer parameter cannot be null.");

		theBuffer.append(INDENT_0 + "<WSParameter\n");
		theBuffer.append(INDENT_1 + "Name=\"" + VWXMLHandler.toXMLString(m_Name) + "\"\n");

		// A null value omits the ValueExpr attribute, whereas an empty string still writes
		// ValueExpr="".
		if(m_Value != null)
			theBuffer.append(INDENT_1 +  "ValueExpr=\"" + VWXMLHandler.toXMLString(m_Value) + "\"\n");

		theBuffer.append(INDENT_1 +  "Type=\"" + VWFieldType.typeToString(m_DataType) + "\"\n");
		theBuffer.append(INDENT_1 +  "IsArray=\"" + m_bIsArray + "\"\n");
		theBuffer.append(INDENT_1 +  "Mode=\"" + VWModeType.typeToString(m_Mode) + "\"");

		// The namespace is corrected before it is tested so that by-reference parameters of type
		// 32 never write a NameSpace attribute.
		correctNameSpaceForAttachmentByRef();
		if (m_NameSpace != null)
			theBuffer.append("\n" + INDENT_1 + "NameSpace=\"" + VWXMLHandler.toXMLString(m_NameSpace) + "\"");
		if (m_Attributes != null)
			theBuffer.append("\n" + INDENT_1 + "Attributes=\"" + VWXMLHandler.toXMLString(m_Attributes) + "\"");
		if (m_ArrayTag != null)
			theBuffer.append("\n" + INDENT_1 + "ArrayTag=\"" + VWXMLHandler.toXMLString(m_ArrayTag) + "\"");
		if (m_ArrayNameSpace != null)
			theBuffer.append("\n" + INDENT_1 + "ArrayNameSpace=\"" + VWXMLHandler.toXMLString(m_ArrayNameSpace) + "\"");
		if (m_ArrayAttributes != null)
			theBuffer.append("\n" + INDENT_1 + "ArrayAttributes=\"" + VWXMLHandler.toXMLString(m_ArrayAttributes) + "\"");
		// A value of -1 means unset; optional integer fields equal to -1 are left out of the XML,
		// and the same holds for m_Sequence and m_SchemaSubType.
		if (m_LexicalLevel != -1)
			theBuffer.append("\n" + INDENT_1 + "LexicalLevel=\"" + Integer.toString(m_LexicalLevel) + "\"");
		if (m_bAttachmentByValue == true)
			theBuffer.append("\n" + INDENT_1 + "AttachmentByValue=\"true\"");
		if (m_Sequence != -1)
			theBuffer.append("\n" + INDENT_1 + "Sequence=\"" + Integer.toString(m_Sequence) + "\"");
		if (m_SchemaSubType != -1)
			theBuffer.append("\n" + INDENT_1 + "SchemaSubType=\"" + VWXMLSchemaSubType.typeToString(m_SchemaSubType) + "\"");

		theBuffer.append("/>\n");
  }

	/**
	 * Removes the name space from attachment parameter definitions that are passed by reference.
	 */
	private void correctNameSpaceForAttachmentByRef()
	{
		// For data type 32 passed by reference, this clears the stored namespace for good, not
		// just in the output, so a later switch to by-value will not bring it back.
		if (m_DataType == 32)
		{
			if  (m_bAttachmentByValue == false)
				m_NameSpace = null;
		}
	}

	/**
	 * Generates an XPDL representation of this object and appends it to theBuffer.
	 * @param indentA - string of tabs used to indent this objects XPDL representation.
	 * @param theBuffer - the string buffer used to build this objects XPDL representation.
	 */
	public void toXPDL(String indentA, StringBuffer theBuffer)
		throws VWException
	{
		String indentB = VWXMLHandler.incXMLIndent(indentA);

		if(theBuffer == null)
			throw new VWException("vw.api.VWWebServiceParameterDefinitionXPDLNullBuffer", "toXPDL buffer parameter cannot be null.");

		theBuffer.append(indentA + "<fn:ActualParameter" + " fn:Name=\"" + VWXMLHandler.toXMLString(m_Name) + "\" fn:Type=\"" + VWFieldType.typeToString(m_DataType) + "\" fn:IsArray=\"" + m_bIsArray + "\" fn:Mode=\"" + VWModeType.typeToString(m_Mode) + "\"");

		// Same correction as in toXML, done before the namespace is tested.
		correctNameSpaceForAttachmentByRef();
		if (m_NameSpace != null)
			theBuffer.append("\n" + indentB + "fn:NameSpace=\"" + VWXMLHandler.toXMLString(m_NameSpace) + "\"");
		if (m_Attributes != null)
			theBuffer.append("\n" + indentB + "fn:Attributes=\"" + VWXMLHandler.toXMLString(m_Attributes) + "\"");
		if (m_ArrayTag != null)
			theBuffer.append("\n" + indentB + "fn:ArrayTag=\"" + VWXMLHandler.toXMLString(m_ArrayTag) + "\"");
		if (m_ArrayNameSpace != null)
			theBuffer.append("\n" + indentB + "fn:ArrayNameSpace=\"" + VWXMLHandler.toXMLString(m_ArrayNameSpace) + "\"");
		if (m_ArrayAttributes != null)
			theBuffer.append("\n" + indentB + "fn:ArrayAttributes=\"" + VWXMLHandler.toXMLString(m_ArrayAttributes) + "\"");
		if (m_LexicalLevel != -1)
			theBuffer.append("\n" + indentB + "fn:LexicalLevel=\"" + Integer.toString(m_LexicalLevel) +  "\"");
		if (m_bAttachmentByValue == true)
			theBuffer.append("\n" + indentB + "fn:AttachmentByValue=\"true\"");
		if (m_Sequence != -1)
			theBuffer.append("\n" + indentB + "fn:Sequence=\"" + Integer.toString(m_Sequence) + "\"");
		if (m_SchemaSubType != -1)
			theBuffer.append("\n" + indentB + "fn:SchemaSubType=\"" + VWXMLSchemaSubType.typeToString(m_SchemaSubType) + "\"");

		theBuffer.append(">");

		// In XPDL the value expression is written as element content instead of an attribute,
		// escaped by toXMLString; a null value gives an empty element.
		if(m_Value != null)
			theBuffer.append(VWXMLHandler.toXMLString(m_Value));

		theBuffer.append("</fn:ActualParameter>\n");
	}

	public void validate(Vector EDefVector, VWCompoundStepDefinition myStep)
		throws VWException
	{
		// Builds a fresh context around the caller's vector so that errors are added through
		// validationContext.
		VWValidationContext validationContext = new VWValidationContext(null, EDefVector);

		validate(validationContext, myStep);
	}

	protected void validate(VWValidationContext validationContext, VWCompoundStepDefinition myStep)
		throws VWException
	{
		if ( m_Name == null || m_Name.length() == 0 )
		{
			VWString theMessage = new VWString("vw.api.VWWebServiceparamNullOrEmptyName", "Web service parameter name is null or empty.");
			VWValidationError theError = new VWValidationError(3,
					   										   1,
					   										   myStep.getName(),
					   										   "",
					   										   theMessage.toString(),
					   										   myStep.getMap().getName(),
					   										   myStep.getStepId(),
					   										   getInstruction().getInstructionId());
			validationContext.addValidationError(theError);
		}

		// A sequence that was never set stays at -1 and is reported here; the same applies to the
		// lexical level below.
		if ( m_Sequence < 0 )
		{
			VWString theMessage = new VWString("vw.api.VWWebServiceParamNegativeSequence", "Web service parameter sequence number is less than 0.");
			VWValidationError theError = new VWValidationError(3,
					   										   1,
					   										   myStep.getName(),
					   										   m_Name,
					   										   theMessage.toString(),
					   										   myStep.getMap().getName(),
					   										   myStep.getStepId(),
					   										   getInstruction().getInstructionId());
			validationContext.addValidationError(theError);
		}

		if (m_LexicalLevel < 0)
		{
			VWString theMessage = new VWString("vw.api.VWWebServiceParamNegativeLexLvl", "Web service parameter lexical level is less than 0.");
			VWValidationError theError = new VWValidationError(3,
					   										   1,
					   										   myStep.getName(),
					   										   m_Name,
					   										   theMessage.toString(),
					   										   myStep.getMap().getName(),
					   										   myStep.getStepId(),
					   										   getInstruction().getInstructionId());
			validationContext.addValidationError(theError);
		}

		// The following parameter tells whether this one is a leaf node
		VWWebServiceParameterDefinition nextWSP = null;

		try
		{
			// The neighbour lookup depends on the containing instruction type; for an invoke, mode
			// 2 reads the incoming list and every other mode reads the outgoing list. Any
			// exception from a lookup is swallowed and leaves nextWSP null, which then makes this
			// parameter a leaf.
			if (m_MyInstruction instanceof VWReceiveInstruction)
				nextWSP = ((VWReceiveInstruction)m_MyInstruction).getParameterDefinition(m_Sequence + 1);
			else if (m_MyInstruction instanceof VWInvokeInstruction)
			{
				if (m_Mode == 2)
					nextWSP = ((VWInvokeInstruction)m_MyInstruction).getInComingParameterDefinition(m_Sequence + 1);
				else
					nextWSP = ((VWInvokeInstruction)m_MyInstruction).getOutGoingParameterDefinition(m_Sequence + 1);
			}
			else if (m_MyInstruction instanceof VWReplyInstruction)
				nextWSP = ((VWReplyInstruction)m_MyInstruction).getParameterDefinition(m_Sequence + 1);
		}
		catch (Exception e)
		{
			// doesn't exist
		}

		// A parameter counts as a leaf when no parameter exists at sequence m_Sequence + 1 or that
		// parameter's lexical level is not exactly one deeper. Example: level 2 at sequence 4
		// followed by level 3 at sequence 5 is not a leaf; followed by level 2 it is. Only leaves
		// above level 0 need a non-empty value; the message text says "greater than or equal to 0"
		// but the test is strictly greater.
		if (m_LexicalLevel > 0 && (nextWSP == null || nextWSP.getLexicalLevel() != m_LexicalLevel + 1) &&
			(m_Value == null || m_Value.compareTo("") == 0))
		{
			VWString theMessage = new VWString("vw.api.VWWebServiceParamMustHaveValueExpr",
											   "Web service parameter which are leaf nodes and have a lexical level greater than or equal to 0 must have a value, but value is null or empty for parameter {0}.",
											   m_Name);
			VWValidationError theError = new VWValidationError(3,
					   										   1,
					   										   myStep.getName(),
					   										   m_Name,
					   										   theMessage.toString(),
					   										   myStep.getMap().getName(),
					   										   myStep.getStepId(),
					   										   getInstruction().getInstructionId());
			validationContext.addValidationError(theError);
		}

		if ((m_Value != null) && (m_Value.compareTo("") != 0))
		{
			VWCompiledExpr compRes = null;
			String[] theErrorStrings = null;
			VWWorkflowSignature myWflSignature = myStep.getMap().getWorkflow().getWorkflowSignature(validationContext);
			VWWorkflowSignature myBaseWflSignature = myStep.getMap().getWorkflow().getBaseWorkflowSignature(validationContext);

			// Modes 3 and 2 compile the value as an assignment target by prefixing ":=" into a
			// VWCompiledRefExpr; every other mode compiles it as a plain expression.
			if( (m_Mode == 3) || (m_Mode == 2) )
			{
				compRes = new VWCompiledRefExpr();
				theErrorStrings = VWExpr.compileVWExpr(":=" + m_Value, myWflSignature, myBaseWflSignature, null, null, true, compRes);
			}
			else
			{
				compRes = new VWCompiledExpr();
				theErrorStrings = VWExpr.compileVWExpr(m_Value, myWflSignature, myBaseWflSignature, null, null, true, compRes);
			}

			// Type and array checks run only when compilation reported no errors, because compRes
			// holds no usable result type otherwise; each compile error string becomes its own
			// validation error.
			if (theErrorStrings != null)
			{
				int errorCount = theErrorStrings.length;

			    for (int i=0; i<errorCount; i++)
			    {
					VWString theMessage = new VWString("vw.api.VWWSParameterDefinitionValueSyntaxError", "Parameter {0}, {1}",
													   m_Name,
													   theErrorStrings[i]);
					VWValidationError theError = new VWValidationError(3,
							   										   1,
							   										   myStep.getName(),
							   										   m_Name,
							   										   theMessage.toString(),
							   										   myStep.getMap().getName(),
							   										   myStep.getStepId(),
							   										   getInstruction().getInstructionId());
					validationContext.addValidationError(theError);
				}
			}
			else
			{
				boolean bValidType = false;

				// Mode 1 accepts any result type that VWFieldType.isCompatibleType allows, while
				// every other mode requires the result type to equal m_DataType exactly.
				switch(m_Mode)
				{
					case 1:
						bValidType = VWFieldType.isCompatibleType(m_DataType, compRes.getResultType());
						break;
					default:
						bValidType = (m_DataType == compRes.getResultType());
				}

				if (bValidType == false)
				{
					VWString theMessage = new VWString("vw.api.VWWSParameterDefinitionIncompatibleExpressionType",
									   				   "Web Service Parameter definition named \"{0}\" has a value type mismatch, " +
					   								   " found {1}, expected {2}",
					   								   m_Name,
					   								   VWFieldType.typeToString(compRes.getResultType()),
					   								   VWFieldType.typeToString(m_DataType));
					VWValidationError theError = new VWValidationError(3,
							   										   1,
							   										   myStep.getName(),
							   										   m_Name,
							   										   theMessage.toString(),
							   										   myStep.getMap().getName(),
							   										   myStep.getStepId(),
							   										   getInstruction().getInstructionId());
					validationContext.addValidationError(theError);
				}

				if (m_bIsArray != compRes.getResultIsArray())
				{
					VWString theMessage = new VWString("vw.api.VWWSParameterDefinitionArrayTypeMismatch",
													   "Parameter {0}, whose value is ({1}), Array v. non-array mismatch",
													   m_Name,
													   m_Value);
					VWValidationError theError = new VWValidationError(3,
							   										   1,
							   										   myStep.getName(),
							   										   m_Name,
							   										   theMessage.toString(),
							   										   myStep.getMap().getName(),
							   										   myStep.getStepId(),
							   										   getInstruction().getInstructionId());
					validationContext.addValidationError(theError);
				}
			}
		}

		// The schema subtype is checked against the data type only for nested parameters, level
		// above 0, that have both a subtype and a data type set.
		if (m_SchemaSubType != -1 && m_LexicalLevel > 0 && m_DataType != -1)
		{
			if (VWFieldType.isCompatibleType(m_DataType, VWXMLSchemaSubType.getVWFieldTypeForSchemaSubType(m_SchemaSubType)) == false)
			{
				VWString theMessage = new VWString("vw.api.VWWebServiceparamIncorrectSchemaSubType", "Web service parameter has a schema sub type, {0}, which is not correct for the data type, {1}, of this parameter.",
												   VWXMLSchemaSubType.typeToString(m_SchemaSubType),
												   VWFieldType.typeToString(m_DataType));
				VWValidationError theError = new VWValidationError(3,
						   										   1,
						   										   myStep.getName(),
						   										   m_Name,
						   										   theMessage.toString(),
						   										   myStep.getMap().getName(),
						   										   myStep.getStepId(),
						   										   getInstruction().getInstructionId());
				validationContext.addValidationError(theError);
			}
		}

		// By-value attachments are always reported as an error; "[]" appears in the message only
		// for arrays.
		if (m_bAttachmentByValue == true)
		{
			VWString theMessage = new VWString("vw.api.VWWebServiceparamNoAttachByValue",
											   "The parameter type \"Attachment{0} by Value\" is no longer supported.\n" +
					"Change the type of the parameter to Attachment{1}",
					m_bIsArray ? "[]" : "",
					m_bIsArray ? "[]" : "");
			VWValidationError theError = new VWValidationError(3,
					   										   1,
					   										   myStep.getName(),
					   										   m_Name,
					   										   theMessage.toString(),
					   										   myStep.getMap().getName(),
					   										   myStep.getStepId(),
					   										   getInstruction().getInstructionId());
			validationContext.addValidationError(theError);
		}
	}

	protected VWInstructionDefinition getInstruction()
		throws VWException
	{
		return m_MyInstruction;
	}

	/**
	 * This method is used to compare this object with another of the same type, ignoring the value.
	 * @param theComp - the parameter to compare this one to.
	 * @return boolean - true if this parameter and theComp are identical except for their values.
	 */
	protected boolean isIdenticalExceptForValue(VWWebServiceParameterDefinition theComp)
		throws VWException
	{

		if (theComp == null)
		{
			return false;
		}
		
		// Every field except m_Value and m_Sequence is compared, with two nulls counted as equal.
		// m_NameSpace is read raw here, without the type-32 correction.
		if(((m_ArrayAttributes == null) && (theComp.m_ArrayAttributes == null)) || ((m_ArrayAttributes != null) && (m_ArrayAttributes.equals(theComp.m_ArrayAttributes))))
			if(((m_ArrayNameSpace == null) && (theComp.m_ArrayNameSpace == null)) || ((m_ArrayNameSpace != null) && (m_ArrayNameSpace.equals(theComp.m_ArrayNameSpace))))
				if(((m_ArrayTag == null) && (theComp.m_ArrayTag == null)) || ((m_ArrayTag != null) && (m_ArrayTag.equals(theComp.m_ArrayTag))))
					if(((m_Attributes == null) && (theComp.m_Attributes == null)) || ((m_Attributes != null) && (m_Attributes.equals(theComp.m_Attributes))))
						if((m_bAttachmentByValue == theComp.m_bAttachmentByValue) && (m_bIsArray == theComp.m_bIsArray) && (m_DataType == theComp.m_DataType) && (m_LexicalLevel == theComp.m_LexicalLevel) && (m_Mode == theComp.m_Mode))
							if(((m_Name == null) && (theComp.m_Name == null)) || ((m_Name != null) && (m_Name.equals(theComp.m_Name))))
								if(((m_NameSpace == null) && (theComp.m_NameSpace == null)) || ((m_NameSpace != null) && (m_NameSpace.equals(theComp.m_NameSpace))))
									if(m_SchemaSubType == theComp.getSchemaSubType())
									{
										return true;
									}

		return false;
	}
	
	public VWSession getSession()
		throws VWException
	{
		// Each link in the chain is checked, so a missing instruction, step, map or workflow gives
		// null instead of throwing.
		if ((m_MyInstruction != null) && (m_MyInstruction.getStep() != null) && (m_MyInstruction.getStep().getMap() != null) && (m_MyInstruction.getStep().getMap().getWorkflow() != null))
			return m_MyInstruction.getStep().getMap().getWorkflow().getSession();
		else
			return null;
	}
}
