package filenet.ws.api;

import filenet.vw.base.StringUtils;
import filenet.vw.base.XMLHelper;
import filenet.vw.base.logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This is the base class for all WSTemplate classes. Currently it is an 
 * abstract base class - i.e. you cannot directly instantiate a WSTemplateBase 
 * object. Users of this class may find it useful to populate parameters from,
 * and/or generate template XML ready for copying & pasting to user exit code.
 */
public abstract class WSTemplateBase {
 
    public final static String DefaultEncoding = "UTF-8"; //$NON-NLS-1$
  
    /**
     * Get a reference to the logger created for this API package.
     */	
    protected static Logger logger = Logger.getLogger(WSTemplateBase.class.getPackage().getName());

    /**
     * This member is used to assist in tracing and error handling.
     */
    protected final static String m_className = WSTemplateBase.class.getSimpleName();

    /**
     * Binding-style codes passed through to the params. The overloads without a binding-style
     * argument use TEMPLATE_NO_BINDING.
     */
    static final int TEMPLATE_NO_BINDING = 0;
    static final int TEMPLATE_SOAP_DOCUMENT_BINDING = 1;
    /**
     * Used to specify that the template will be used with SOAP RPC.
     */
    public final static int TEMPLATE_SOAP_RPC_BINDING = 2;

    /**
     * The members of this template, set up by initMembers().
     */
    protected WSMember[]    m_members = null;

    /**
     * Get the template root element name.
     * 
     * @return The template root element name.
     */
    protected abstract String getTemplateRootName();

    /**
     * Get the namespace name associated with the template. This is 
     * needed in order to add a namespace mapping within code that is inserted
     * with the template. 
     * 
     * @return The namespace name of the template.
     */
    protected abstract String getTemplateNamespace();
    
    /**
     * Common initialization for all sub-classes of WSTemplateBase.
     */
    protected abstract void initMembers();
    

    /**
     * This method is used to release references contained in the object so 
     * that the object can be released by the Garbage Collector.
     */
    void releaseReferences() {
        // The array is detached from the field before the members are released. A failure part way
        // through then still leaves m_members null. Each slot is cleared before its member is
        // released.
        try {
            if (m_members != null) { 
                WSMember[] members = m_members;
                m_members = null;
                WSMember member = null;
                for (int i = 0; i < members.length; i++) {
                    if (members[i] != null) {
                        member = members[i];
                        members[i] = null;
                        member.releaseReferences();
                    }
                }
                members = null;
                member = null;
            }
        }
        // catch, but ignore any exceptions
        catch(Exception ex) {
            // Exceptions are swallowed and are logged only at the finest level.
            if (logger.isFinest()) 
                logger.throwing(m_className, "releaseReferences", ex); //$NON-NLS-1$
        }
    }    

    /**
     * Convert an element to a String representation.
     * 
     * @param element The element object to be converted to a String.
     * @return Return the string representation of the element.
     * @throws Exception
     */
    public static String elementToString(Element element) throws Exception {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer xformer = transformerFactory.newTransformer();
        StringWriter sw = new StringWriter();
        xformer.setOutputProperty(OutputKeys.ENCODING, DefaultEncoding);
        xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
        xformer.transform(new DOMSource(element), new StreamResult(sw));
        String s = sw.toString();
        s = s.trim();
        return s;
    }    
    
    /**
     * Convert a document to a String representation. This will convert only the
     * element children of the root element (i.e. no root tag, no XML header).
     * 
     * @param doc The document object to be converted to a String.
     * @return Return the string representation of this document or an empty 
     *          string if the root element contains no child element.
     * @throws Exception
     */
    public static String elementToString(Document doc) throws Exception {
     	String method = "elementToString(Document doc)"; //$NON-NLS-1$
     
        if (doc != null) {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer xformer = transformerFactory.newTransformer();
            StringWriter sw = new StringWriter();
            xformer.setOutputProperty(OutputKeys.ENCODING, DefaultEncoding);
            xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
            
            // get the first child of the document element and skip forward to
            // the first Element object; if there is none, an empty string is
            // returned.
            Node child = doc.getDocumentElement().getFirstChild();
            // Skips leading non-element nodes, such as whitespace text, to find the first element
            // under the root.
            while (child != null && !(child instanceof Element)) {
            	child = child.getNextSibling(); 
            	if (child == null)
            		break;
            }
            
            // now convert that element and all its following sibling elements
			while (child != null) {
				if (!(child instanceof Element))
					break;
			    // Every element goes to the same writer. The fragments are therefore joined with
			    // no separator other than the indentation the transformer adds.
			    xformer.transform(new DOMSource(child), new StreamResult(sw));
			    child = child.getNextSibling();	
			}
			
			// return what's been written to the string buffer, after pruning
			// leading & trailing white space characters.
			return sw.toString().trim();
        }
        else
			return new String(); //empty string
    }    

    /**
     * This method converts an xml template expression to valid xml. Xml 
     * template expressions are valid java expressions that can be inserted into 
     * exit code.
     * 
     * @param expression The xml template expression to be converted.
     * @return The xml template, or null if the expression is null or cannot
     *          be read.
     */
    public static String expressionToXML(String expression) {
    	// The result is only as good as the pattern matching on "< and >". An expression that was
    	// not produced by toXMLExpression may come out as text that is not XML.
    	String method = "expressionToXML(String expression)"; //$NON-NLS-1$		
		
		if (expression != null) {
			/*
			 * first, remove quotes inserted before <
			 * Change "< to <
			 * Change + "< to <
			 * Any other "< remains unchanged
			 */
			BufferedReader reader = new BufferedReader(new StringReader(expression));
			String line = null;
			String xml = new String();
			try {
				// First pass, one line at a time. A quote that opens a tag ("< or + "<) is removed
				// only when the nearest non-blank character before it is '+' or the start of the
				// line. Example: x + "<a> becomes x <a>, while a"<b keeps its quote. Every line
				// gets a '\n' appended, including the last one.
				while ((line = reader.readLine()) != null) {					
					int fromIndex = 0;
					int index1 = line.indexOf("\"<", fromIndex); //$NON-NLS-1$
					int index0 = index1;
					char c = '\0';
					boolean bReplace = true; // true if we're replacing '"<' with '<'
					while (index1 != -1) {
						index0 = index1;
						bReplace = true;
						// find the next non-blank character that precedes the quote 
						for (int i = index1 - 1; i >= 0; i--) {
							c = line.charAt(i);
							if (!Character.isWhitespace(c)) {
								if (c == '+')
									index0 = i;
								else
									// this expression doesn't require replacing
									bReplace = false;
								break;
							}
						}
						if (bReplace) // drop the quote (and a preceding '+')
							xml += line.substring(fromIndex, index0)  + "<";//$NON-NLS-1$
						else // keep '"<' unchanged
							xml += line.substring(fromIndex, index0 + 2); // include '"<'

						// find '"<' again
						fromIndex = index1 + 2; // "< is 2 characters
						index1 = line.indexOf("\"<", fromIndex); //$NON-NLS-1$					
					}
					xml += line.substring(fromIndex) + "\n"; // add new line //$NON-NLS-1$					
				}
				expression = xml;				
			} 
			catch (Exception ex) {
				logger.throwing(m_className, method, ex);
				return null;
			}
			
			/*
			 * Change >" to >
			 * Change >"+ to >
			 * Any other >" remains unchanged
			 * NOTE: expression is changed to include changes made above
			 */
			try {			
				xml = new String();
				reader = new BufferedReader(new StringReader(expression));
				// Second pass over the result of the first. A quote that closes a tag (>" or >"+)
				// is removed only when the nearest non-blank character after it is '+' or the end
				// of the line. When there is a '+', it is skipped as well.
				while ((line = reader.readLine()) != null) {
					int fromIndex = 0;
					int index1 = line.indexOf(">\"", fromIndex); //$NON-NLS-1$		
					int index0 = index1;
					char c = '\0';
					boolean bReplace = true; // true if we're replacing '>"' with '>'
					while (index0 != -1) {
						index1 = index0 + 2;
						bReplace = true;
						// find the next non-blank character that follows the quote
						for (int i = index0 + 2; i < line.length(); i++) {
							c = line.charAt(i);
							if (!Character.isWhitespace(c)) {
								index1 = i;
								if (c == '+')
									index1 += 1;								
								else									
									// this expression doesn't require replacing
									bReplace = false;
								break;
							}
						}
						if (bReplace) // drop the quote (and a following '+')
							xml += line.substring(fromIndex, index0)  + ">";//$NON-NLS-1$
						else // keep '>"' unchanged
							xml += line.substring(fromIndex, index0 + 2);
									
						// find '>"' again
						fromIndex = index1;
						index0 = line.indexOf(">\"", fromIndex); //$NON-NLS-1$					
					}
					xml += line.substring(fromIndex) + "\n"; // add new line //$NON-NLS-1$
				}				
			} 
			catch (Exception ex) {
				logger.throwing(WSTemplateBase.class.getSimpleName(), method, ex);
				return null;
			}
			// The quotes that were doubled when the expression was built are turned back into
			// single quotes. This has to run last, after both passes, so that the pair "" is never
			// taken for a tag quote.
			xml = replaceAll(xml, "\"\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			
			return xml;			
		}
		else
			return null;
	}

    /**
     * This method converts an XML string to a DOM Document.
     * 
     * @param xml The valid XML string.
     * @return The XML as a DOM Document.
     */
	public static Document xmlToDocument(String xml) {
		Document doc = null;
    	String method = "xmlToDocument(Strng xml)"; //$NON-NLS-1$
		
		// make sure we have an xml string
		if (xml == null) {
			return null;
		}
		
		try {
			// add a root tag if necessary
			String s = ""; //$NON-NLS-1$
			// Input that already has an XML declaration is parsed as it is. Any other input is
			// wrapped in tempRoot so that several sibling fragments form one document. Newlines
			// are removed before wrapping, which also takes them out of text values.
			int idx = xml.indexOf("<?xml"); //$NON-NLS-1$
			if (idx != -1) {
				s = xml; // no need to add a root tag
			} 
			else {
				String rootElementName = "tempRoot"; //$NON-NLS-1$
				// If the text already contains <tempRoot>, s stays empty and the parse of that
				// empty string fails. The failure is logged, and null is returned.
				if (xml.indexOf("<" + rootElementName + ">") == -1) { //$NON-NLS-1$ //$NON-NLS-2$
					s = "<" + rootElementName + ">"  //$NON-NLS-1$ //$NON-NLS-2$
						+ replaceAll(xml,  "\n", "") //$NON-NLS-1$ //$NON-NLS-2$
						+ "</" + rootElementName + ">"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
        	
			// Any parse failure is caught as a Throwable and logged, so callers get null rather
			// than an exception.
			doc = XMLHelper.parseDocumentViaDOM(new InputSource(new StringReader(s)),
        		null, null, 
				false,
				false);
		}
		catch(Throwable t) {				
			logger.throwing(WSTemplateBase.class.getSimpleName(), method, t);
		}		
		return doc;
	}	

    /**
     * This method converts a Document to an XML String.
     * 
     * @param doc The document object to be converted to a String.
     * @return The Document as an XML String.
     * @throws Exception
     */
	public static String docToString(Document doc) throws Exception {
		String method = "docToString(Document doc)"; //$NON-NLS-1$
		String retVal = ""; //$NON-NLS-1$
		
		if (doc != null) {
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        ByteArrayOutputStream os = new ByteArrayOutputStream(1024); 
	        Transformer xformer = transformerFactory.newTransformer();
	        xformer.setOutputProperty(OutputKeys.ENCODING, DefaultEncoding);
	        xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
	        xformer.transform(new DOMSource(doc), new StreamResult(os));
	        retVal = os.toString(DefaultEncoding);
	        os.close();
		}
		return retVal;
	}
    
    /** 
     * Replace all occurrences of search string with replace string.
     * 
     * @param s             String to be modified.
     * @param reges         String to be replaced.
     * @param replacement   String to replace with.
     * 
     * @return String with replaced values.
     */
    static String replaceAll(String s, String reges, String replacement) {
        if (s == null)
            return null;
    
        // The output is built in chunks. A new StringBuffer is started once the current one passes
        // 100000 characters, and the chunks are joined at the end. The search always moves forward
        // past each match, so text in a replacement is never matched again.
        Vector returnStrings = new Vector();
        StringBuffer returnString = new StringBuffer();
        returnStrings.add(returnString);
        int index0 = 0;
        // If the search string is not found, the loop does not run and the result equals s.
        int index1 = s.indexOf(reges, index0);
        while (index1 != -1) {
            returnString.append(s.substring(index0, index1) + replacement);
            index0 = index1 + reges.length();
            index1 = s.indexOf(reges, index0);
            if (returnString.length() > 100000) {
                returnString = new StringBuffer();
                returnStrings.add(returnString);
            }
        }
    
        returnString.append(s.substring(index0));
    
        returnString = new StringBuffer();
        for (int i = 0; i < returnStrings.size(); i++) {
            returnString.append((StringBuffer) returnStrings.elementAt(i));
        }
    
        returnStrings.clear();
    
        return returnString.toString();
    }

    // special characters used to "encode" typename hints in code that is inserted
    // with the XML template.
    private static String s_leadingTypeNameCode = "###"; //$NON-NLS-1$
    /**
     * These markers are put around type-name hints by encodeTypeName. toXML and toXMLTemplate
     * remove them from their output, and docToExpression turns them into expression joins. The
     * literals used in addExpressionMarks and in the docToExpression rewrites must stay the same
     * as these values.
     */
    private static String s_trailingTypeNameCode = "~~~$]]"; //$NON-NLS-1$

    /**
     * Helper method for docToExpression(). This method compensates for XML 
     * character data anomalies by inserting identifiers before and after text
     * nodes.
     * 
     * @param node Element or ProcessingInstruction node whose XML character
     *              data is to be parsed.
     */   
    private static void addExpressionMarks(Node node) {
        if (node != null) {
        	// Every text node in the subtree is wrapped in the markers, at any depth. This changes
        	// the document in place.
        	if (node.getNodeType() == Node.TEXT_NODE) {
        		// Add marks around all text nodes.
        		node.setNodeValue("###" + node.getNodeValue() + "~~~$]]"); //$NON-NLS-1$ //$NON-NLS-2$ 
        	}
        	// iterate through all children and add marks around text nodes
        	NodeList list = node.getChildNodes();
        	for (int i = 0; i < list.getLength(); i++) {
        		addExpressionMarks(list.item(i));
        	}
        }
    }
    
    /**
     * Helper method for toXMLExpression(). This method is passed a document and converts
     * the document to a string that can be used as a Java expression. The expression
     * can be pasted into segment exit code to add user-specified values with run-time 
     * variable data.
     * 
     * @param doc DOM document to be converted to a Java string expression.
     * @return Expression usable by code to populate parameters with run-time data.
     */
    private static String docToExpression(Document doc) throws Exception {
    	String expression = null;
        if (doc != null) {
        	String template = elementToString(doc);
            
            // The rewrites below run in a fixed order, and each one relies on the one before.
            // Quotes are doubled first, so that quotes from the XML text are not taken for the
            // ones added around tags. Worked example: a text node marked as "###v~~~$]]" gives the
            // template <a>###v~~~$]]</a>. After the '<' and '>' steps it reads
            // "<a>"+###v~~~$]]"</a>"+ and after the marker steps it reads "<a>"+ _v +"</a>"+
            expression = replaceAll(template, "\"", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$
            expression = replaceAll(expression, "<", "\"<"); //$NON-NLS-1$ //$NON-NLS-2$
            expression = replaceAll(expression, ">", ">\"+"); //$NON-NLS-1$ //$NON-NLS-2$
            // The trailing marker ends in "$]]", and the '>' rewrite has already put a quote after
            // it. This joins the value to the next tag with '+'. Moving this step before the '>'
            // step would leave the marker in place.
            expression = replaceAll(expression, "$]]\"", "+\""); //$NON-NLS-1$ //$NON-NLS-2$
            // A text value that follows a tag becomes a term written as " _" plus the marked text,
            // joined with '+'.
            expression = replaceAll(expression, "+###", "+ _"); //$NON-NLS-1$ //$NON-NLS-2$
            // These two steps deal with a marked value that sits next to a doubled quote from the
            // original text. The quote is closed before the value is joined and opened again after
            // it.
            expression = replaceAll(expression, "\"\"###", "\"\"\"+ _"); //$NON-NLS-1$ //$NON-NLS-2$
            expression = replaceAll(expression, "~~~+\"\"", " +\"\"\""); //$NON-NLS-1$ //$NON-NLS-2$
            // Any remaining trailing marker text is reduced to a single space.
            expression = replaceAll(expression, "~~~", " "); //$NON-NLS-1$ //$NON-NLS-2$
            // keep everything from the first '<' up to the last '+'
            int iFirst = expression.indexOf("<"); //$NON-NLS-1$
            int iLast = expression.lastIndexOf("+"); //$NON-NLS-1$
            expression = "\"" + expression.substring(iFirst, iLast); //$NON-NLS-1$
        }           
        return expression;
    }
    
    /**
     * This method returns the parameter list as an array of WSParams. WSMember 
     * objects are set up to construct WSParams in the initMembers() method of
     * a derived class.
     * 
     * @return WSParam array corresponding to the WSMembers of the derived class.
     */
	public WSParam[] getParamList() {
		// initMembers runs again on every call, so each call sees whatever m_members holds after
		// it.
		initMembers();		
    	
		WSParam[] parmListArray = null;
		if (m_members != null && m_members.length > 0) {
	    	Vector paramList = new Vector();
	    	WSParam param = null;
	    	for (int i = 0; i < m_members.length; i++ ) {
	    		if (m_members[i] != null) {
	    			// Null members are skipped. A null param from addToParamList is still added to
	    			// the list, and the callers below skip it.
	    			param = m_members[i].addToParamList(null);
	    			if (m_members[i].getPartName() != null && param != null)
	    				param.setPartName(m_members[i].getPartName());
	    			paramList.add(param);
	    		}
	    	}
	    	// Returns null, not an empty array, when there are no members or none of them give a
	    	// param.
	    	if (paramList != null && paramList.size() > 0) {
			    parmListArray = new WSParam[paramList.size()];
				paramList.toArray(parmListArray);
				paramList.removeAllElements();
			}
		}
		return parmListArray;
	}

    /**
     * Get a flat version of the given parameter list. Nested parameters are
     * included in-line (flattened).
     * 
     * @param params The parameters to be flattened.
     * @return The flattened parameter array, or null if there are no parameters.
     */
	static WSParam[] toFlatParamList(WSParam[] params) {
		if (params != null && params.length != 0) {
			WSParam param = null;
	    	Vector list = new Vector();
	    	Vector subList = new Vector();
	    	for (int i = 0; i < params.length; i++) {
	    		if (params[i] != null) {
	    			param = params[i];
	    			// The list returned by getFlatParamList is emptied after it has been copied.
	    			// This assumes the param does not keep a reference to that same list for later
	    			// use.
	    			subList = param.getFlatParamList();
	    			if (subList != null && subList.size() > 0) {
	    				list.addAll(subList);
	    			}
	    			subList.removeAllElements();
	    		}
	    	}
	    	if (list != null && list.size() > 0) {
	    		WSParam[] paramList = new WSParam[list.size()];
	            list.toArray(paramList);
	            list.removeAllElements();
	            return paramList;
	    	}
		}
		return null;
	}
	
    /**
     * Get a flat, version of the parameter list. If the list contains any 
     * WSSequences or WSChoices, they parameters will be included in-line (flattened). 
     * 
     * @return Array of WSParams corresponding to the WSMembers of the derived 
     *          class. Any WSSequence or WSChoice parameters in the original list
     *          will have been unrolled (flattened).
     */
	WSParam[] getFlatParamList() {
		WSParam[] paramList = getParamList();
		if (paramList != null && paramList.length != 0) {
			WSParam param = null;
	    	Vector list = new Vector();
	    	Vector subList = new Vector();
	    	for (int i = 0; i < paramList.length; i++) {
	    		if (paramList[i] != null) {
	    			param = paramList[i];
	    			subList = param.getFlatParamList();
	    			if (subList != null && subList.size() > 0) {
	    				list.addAll(subList);
	    			}
	    			subList.removeAllElements();
	    			// The slots of the fresh array from getParamList are cleared as they are
	    			// consumed. Nothing else holds that array.
	    			paramList[i] = null;
	    		}
	    	}
	    	paramList = null;
	    	param = null;
	    	if (list != null && list.size() > 0) {
	    		WSParam[] flatParamList = new WSParam[list.size()];
	            list.toArray(flatParamList);
	            list.removeAllElements();
	            return flatParamList;
	    	}
		}
		return null;
	}
	
    /**
     * Order the parameters by part name, following the order given in
     * paramOrdering. Parameters whose part name is not listed are appended
     * after the ordered ones; parameters without a part name are dropped.
     * 
     * @param params The parameters to be ordered.
     * @param paramOrdering The part names in the desired order.
     * @return The ordered parameters, params itself if no ordering is given,
     *          or null if no parameter remains.
     */
    protected static WSParam[] orderParameters(WSParam[] params, String[] paramOrdering) {
    	// With no ordering, the input array is returned as it is, nulls and unnamed params
    	// included. An empty params array is returned unchanged as well.
    	if (paramOrdering == null || paramOrdering.length == 0)
    		return params;
    	
    	if (params == null || params.length <= 0)
    		return null;
    	
    	// Slot j holds the param whose part name matches paramOrdering[j]. If two params share a
    	// part name, the later one overwrites the earlier. Params without a part name are dropped
    	// here.
    	WSParam[] paramList = new WSParam[paramOrdering.length];
    	Vector v = new Vector();
    	boolean bFound;
    	for(int i = 0; i < params.length; i++) {
    		if (params[i] != null && params[i].getPartName() != null) {
    			bFound = false;
    			for(int j = 0; j < paramOrdering.length; j++) {
    				if (paramOrdering[j] != null && params[i].getPartName() != null &&
    				    StringUtils.compare(paramOrdering[j], params[i].getPartName()) == 0) {
    					paramList[j] = params[i];
    					bFound = true;
    					break;
    				}
    			}
    			// Params whose part name is not listed keep their relative input order and are
    			// appended after the ordered ones.
    			if (!bFound)
    				v.add(params[i]);
    		}
    	}

    	Vector vector = new Vector();
    	for(int i = 0; i < paramList.length; i++) {
    		if (paramList[i] != null)
    			vector.add(paramList[i]);
    	}
    	if (v.size() >0)
    		vector.addAll(v);
    	    			
    	if (vector.size() > 0) {
		    paramList = new WSParam[vector.size()];
			vector.toArray(paramList);
			vector.removeAllElements();
			return paramList;
		}    	
    	else
    		return null;
    }    
    
    /**
     * This method is used to generate a template XML Document representing the parameters
     * of the derived class.
     * 
     * @return A templated XML Document, or null if there are no parameters.
     */
    protected Document paramsToTemplateDocument(int bindingStyle, String[] paramOrdering) {
    	Document doc = null;
		WSParam[] params = getParamList();
		if (params == null || params.length <= 0)
			return null;
		
		// get the ordered parameters
        params = orderParameters(params, paramOrdering);
    	if (params == null || params.length <= 0)
    		return null;
    	
        try {
        	// If no builder can be created, the error is logged and the method returns null.
        	doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch(ParserConfigurationException ex) {
			logger.throwing(m_className, "paramsToTemplateDocument", ex); //$NON-NLS-1$
        }
        if (doc != null) {
	        // Create the root DOM node.
	        Element root = null;
	        String name = getTemplateRootName();
	        root = doc.createElement(name);
	        doc.appendChild(root);
	        
			for (int i = 0; i < params.length; i++ ) {
				if (params[i] != null) {
					// add other nodes and attribute
					params[i].addTemplateElement(doc, root, bindingStyle);
				}
			}
			params = null;	        
	        return doc;
        }
        
        return null;
    }    
    
    /**
     * This method is used to generate + return a populated, valid 
     * XML Document representing the parameters of the derived class
     * (set using the WSTemplateBase.populateParameters() method or 
     * populate() method of the derived class.)
     * 
     * @return A Document containing the user specific data.
     */
    private Document paramsToDocument(int bindingStyle, String[] paramOrdering) {
    	Document doc = null;
		WSParam[] params = getParamList();
		if (params == null || params.length <= 0)
			return null;
		
		// get the ordered parameters
        params = orderParameters(params, paramOrdering);
    	if (params == null || params.length <= 0)
    		return null;
    	
        try {
        	doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch(ParserConfigurationException ex) {
			logger.throwing(m_className, "paramsToDocument", ex); //$NON-NLS-1$
        }
        if (doc != null) {
	        // Create the root DOM node.
	        Element root = null;
	        String name = getTemplateRootName();
	        root = doc.createElement(name);
	        doc.appendChild(root);
	        
			for (int i = 0; i < params.length; i++ ) {
				if (params[i] != null) {
					// add other nodes and attribute
					root.appendChild(params[i].createElement(doc, bindingStyle));
				}
			}
			
	        return doc;
        }
        
        return null;
    }    

    /**
     * Reset each parameter. This method will use the 
     * WSParam.reset() method for each WSParam known to this WSTemplateBase 
     * instance.
     */
	private void resetParameters() {
		WSParam[] params = getParamList();
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++ ) {
				if (params[i] != null)
					params[i].reset();
			}
			params = null;
		}
	}

	/**
	 * This method is used to get the parameter list as a String.
	 * 
	 * @return The parameter list as a String, if parameters exist.
	 */
    public String paramsToString() {
		WSParam[] params = getParamList();
		if (params != null && params.length > 0) {
			String s = new String();
			for (int i = 0; i < params.length; i++ ) {
				if (params[i] != null)
					s += params[i].toString();
			}
			params = null;
			return s;
		}
		else
			return null;
    }
	
    /**
     * This method will populate the parameters with values returned from an 
     * expression (for example, using xm templates and expressions).
     * <br><br>
     * This method works by first resetting the parameter list before populating
     * the parameters with data from the expression.
     * 
     * @param expression The expression used to populate the parameters.
     */
    public void populateParameters(String expression) {
    	// All params are reset first, so a param with no matching part node keeps its reset value.
    	resetParameters();
    		
		WSParam[] parameters = getParamList();
        if (expression != null && parameters != null) {        	
	        String xml = expressionToXML(expression);
	        if (xml != null) {
	        	Document doc = xmlToDocument(xml);
	            // The nodes are looked up by name. A param takes the first part node whose name
	            // matches exactly, and any further nodes with that name are ignored.
	            Node[] parts = WSParam.getPartNodes(doc);
	            String name = null;
	            Node node = null;
				if (parameters != null && parameters.length > 0 &&
					parts != null && parts.length > 0) {
					WSParam param = null;
					for (int i = 0; i < parameters.length; i++ ) {
						param = parameters[i];
						if (param == null)
							continue; 	// if the parameter is not used, skip over it (no value
									// for corresponding node, so nothing to set).
					
						// check against each name in the node list
						// of the parts we've found.
						for (int j = 0; j < parts.length; j++ ) {
							if (StringUtils.compare(param.getName(), parts[j].getNodeName()) == 0) {
								param.populate(parts[j]);
								break;
							}
						}
					}
				}
            }
        }
		parameters = null;
    }

   /**
    * Reset all parameters.
    * This method will sequentially iterate through each parameter list entry and
    * then call the WSParam.reset() method for each parameter.
    */
    public void removeAllParameters() {
		WSParam[] params = getParamList();
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++ ) {
				if (params[i] != null)
					params[i].reset();
			}
		}
		params = null;    	
    }
    
    /**
     * Get a string representation of all members and their values.
     *
     * @return String representation of all members and their values.
     */
	@Override
	public String toString() {
		String s = new String();
		s += "$$$$$$$$$$$$$$$$$$$$$ Members: $$$$$$$$$$$$$$$$$$$$$$$$$\n"; //$NON-NLS-1$

		if (m_members != null && m_members.length > 0) {
			s += "Member count: " + m_members.length + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		    for (int i = 0; i < m_members.length; i++) {
				s += "member[" + i + "]\n"; //$NON-NLS-1$ //$NON-NLS-2$
				// A null member entry would throw here, unlike in the other loops, which skip null
				// entries.
				s += m_members[i].toString();
		    }
		}
		else
			s += "Member count: 0\n"; //$NON-NLS-1$
		
		return s;
	}

    /**
     * This method returns a String containing a populated XML document
     * representing the parameters of this template.
     * 
     * @return String containing an XML document representing this template, or
     *          null if an error occurs.
     */
    public String toXML() {
        return toXML(TEMPLATE_NO_BINDING, null);
    }
    
    /**
     * This method returns a String containing a populated XML document
     * representing the parameters of this template.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return The XML with populated template values.
     */
    public String toXML(String[] paramOrdering) {
        return toXML(TEMPLATE_NO_BINDING, paramOrdering);
    }
    
    /**
     * This method returns a String containing a populated XML document
     * representing the parameters of this template.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return The XML with populated template values.
     */
    public String toXML(int bindingStyle, String[] paramOrdering) {
    	String method = "toXML(int bindingStyle, paramOrdering)"; //$NON-NLS-1$
    	
    	// A null doc gives an empty string from elementToString, not null.
    	Document doc = paramsToDocument(bindingStyle, paramOrdering);
    	try {
    		String s = elementToString(doc);
    		// The type-name markers are removed so that the returned XML holds only the plain
    		// values.
    		s = replaceAll(s, s_leadingTypeNameCode, ""); //$NON-NLS-1$
    		s = replaceAll(s, s_trailingTypeNameCode, ""); //$NON-NLS-1$
    		return s;
    	}
    	catch(Exception ex) {
			logger.throwing(m_className, method, ex);
			return null;
    	}
    }
    
    /**
     * This method returns a String containing an XML template representing the 
     * parameters of this template.
     * 
     * @return String containing a java expression representing an XML template.
     */
    public String toXMLExpression() {
        return toXMLExpression(TEMPLATE_NO_BINDING, null);
    }
    
    /**
     * This method returns a String containing an XML template representing the 
     * parameters of this template.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return String containing a java expression representing an XML template.
     */
    public String toXMLExpression(String[] paramOrdering) {
        return toXMLExpression(TEMPLATE_NO_BINDING, paramOrdering);
    }
    
    /**
     * This method returns a String containing an XML template representing the 
     * parameters of this template.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return String containing a java expression representing an XML template.
     */
    public String toXMLExpression(int bindingStyle, String[] paramOrdering) {
    	String method = "toXMLExpression(int bindingStyle, paramOrdering)"; //$NON-NLS-1$
    	
    	// docToExpression returns null when no document could be built.
    	Document doc = paramsToDocument(bindingStyle, paramOrdering);    	
    	try {
    		return docToExpression(doc);
    	}
    	catch(Exception ex) {
			logger.throwing(m_className, method, ex);
			return null;
    	}
    }

    /**
     * This method returns a String containing a template of the parameters
     * of this class.
     * 
     * @return String containing a template of the the parameters of this 
     *          class.
     */
    public String toXMLTemplate() {
        return toXMLTemplate(TEMPLATE_NO_BINDING, null);
    }
    
    /**
     * This method returns a String containing a template of the parameters
     * of this class.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return String containing a template of the parameters of this 
     *          class.
     */
    public String toXMLTemplate(String[] paramOrdering) {
        return toXMLTemplate(TEMPLATE_NO_BINDING, paramOrdering);
    }
    
    /**
     * This method returns a String containing a template of the parameters
     * of this class.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return String containing a template of the parameters of this 
     *          class.
     */
    public String toXMLTemplate(int bindingStyle, String[] paramOrdering) {
    	String method = "toXMLTemplate(int bindingStyle, paramOrdering)"; //$NON-NLS-1$
    	
    	Document doc = paramsToTemplateDocument(bindingStyle, paramOrdering);
    	try {
    		String s = elementToString(doc);
    		s = replaceAll(s, s_leadingTypeNameCode, ""); //$NON-NLS-1$
    		s = replaceAll(s, s_trailingTypeNameCode, ""); //$NON-NLS-1$
    		return s;
    	}
    	catch(Exception ex) {
			logger.throwing(m_className, method, ex);
			return null;
    	}
    }

    /**
     * This method returns a String containing a java expression of the
     * template of the parameters of this class.
     * 
     * @return String containing a java expression of the template of the
     *          parameters of this class.
     */
    public String toXMLTemplateExpression() {
        return toXMLTemplateExpression(TEMPLATE_NO_BINDING, null);
    }
    
    /**
     * This method returns a String containing a java expression of the
     * template of the parameters of this class.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return String containing a java expression of the template of the
     *          parameters of this class.
     */
    public String toXMLTemplateExpression(String[] paramOrdering) {
        return toXMLTemplateExpression(TEMPLATE_NO_BINDING, paramOrdering);
    }
    
    /**
     * This method returns a String containing a java expression of the
     * template of the parameters of this class.
     * 
     * @param paramOrdering Order of the parameters in the string returned.
     * @return String containing a java expression of the template of the
     *          parameters of this class.
     */
    public String toXMLTemplateExpression(int bindingStyle, String[] paramOrdering) {
    	String method = "toXMLTemplateExpression(int bindingStyle, paramOrdering)"; //$NON-NLS-1$
    	
    	Document doc = paramsToTemplateDocument(bindingStyle, paramOrdering);
    	try {
    		return docToExpression(doc);
    	}
    	catch(Exception ex) {
			logger.throwing(m_className, method, ex);
			return null;
    	}
    }
    
    
    /**
     * The hint is wrapped in the same markers that toXML and toXMLTemplate remove.
     */
    static String encodeTypeName(String typename) {
        return s_leadingTypeNameCode + typename + s_trailingTypeNameCode;
    }

} // end WSTemplateBase class
