/*
 * Collects the outcome of one validation run and acts as the SAX ErrorHandler that the schema
 * factory and validator report to. Each callback formats its message with the current phase,
 * system id, line and column; warnings are only logged, while errors and fatal errors also clear
 * the valid flag and append the text to the error list. The validator sets the phase before
 * instance validation and reads the outcome through toString, getValid and getErrors.
 */
package filenet.ws.utils;

import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WSSchemaValidatorResult implements Serializable, ErrorHandler {

	protected static final Logger logger = Logger.getLogger("filenet.ws.utils");
 	protected final static String m_className = "WSSchemaValidatorResult";
	
	static final long serialVersionUID = -4691568558795114892L;

	private String[] m_schemaIds;
	private  String m_instanceId;
	/**
	 * Starts true and nothing shown sets it back to true, so a single error makes the whole result
	 * invalid.
	 */
	private boolean valid = true;
	private String phase = "Schema";   // Parsing phase: "Schema" or "Instance"
	/**
	 * Formatted message strings in the order they were reported.
	 */
	private ArrayList errors = new ArrayList();
	
	/**
	 * Warnings are logged only; they neither change validity nor appear in getErrors.
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException 
	{
        final String m_method = "warning";
        String s = (new VWString(
                "filenet.ws.utils.WSSchemaValidatorResult.warning",
                "[{0} Warning] {1}: line {2}, column {3}, {4}"))
        .toString(new Object[] { phase,
                                 exception.getSystemId(),
                                 Integer.toString(exception.getLineNumber()),
                                 Integer.toString(exception.getColumnNumber()),
                                 exception.getLocalizedMessage() });
        logger.warning(m_className, m_method, s);
    }

    @Override
    public void error(SAXParseException exception) throws SAXException 
    {
        final String m_method = "error";
        String s = (new VWString(
                "filenet.ws.utils.WSSchemaValidatorResult.error",
                "[{0} Error] {1}: line {2}, column {3}, {4}"))
        .toString(new Object[] { phase,
                                 exception.getSystemId(),
                                 Integer.toString(exception.getLineNumber()),
                                 Integer.toString(exception.getColumnNumber()),
                                 exception.getLocalizedMessage() });
        logger.warning(m_className, m_method, s);
        setValid(false);
        addError(s);
        
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException 
    {
        final String m_method = "fatalError";
        String s = (new VWString(
                "filenet.ws.utils.WSSchemaValidatorResult.fatalError",
                "[Unrecoverable {0} Error] {1}: line {2}, column {3}, {4}"))
        .toString(new Object[] { phase,
                                 exception.getSystemId(),
                                 Integer.toString(exception.getLineNumber()),
                                 Integer.toString(exception.getColumnNumber()),
                                 exception.getLocalizedMessage() });
        logger.warning(m_className, m_method, s);
        setValid(false);
        addError(s);
        
        throw (exception);
    }
	
	
	/**
	 * Placeholder ids keep toString from failing on a null array; this constructor is reachable
	 * only inside the class.
	 */
	private WSSchemaValidatorResult(){
		m_schemaIds = new String[]{"noValues"};
		m_instanceId = "noValue";
	}
	
	public boolean getValid(){
		return valid;
	}
	
	public WSSchemaValidatorResult(String[] schemaIds, String instanceId){
		m_schemaIds = schemaIds;
		m_instanceId = instanceId;
	}
	
	public String[] getErrors(){
		// toArray fills a new array, so callers cannot change the stored list through it.
		return (String[]) errors.toArray(new String[0]);
	}
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer("\nSchema Validator Result: for ");
		buf.append(m_instanceId);
		buf.append("\nSchema Ids=");
		// Each id is followed by a newline; errors are numbered from 0, so two errors print as "0
		// : ..." and "1 : ...".
		for (int i = 0; i < m_schemaIds.length; i++){
			buf.append(m_schemaIds[i]).append("\n");
		}
		buf.append("IS ");
		if (valid){
			buf.append("VALID.\n");
		}else{
			buf.append("INVALID.  Errors: \n");
			Iterator iter = errors.iterator();
			if (iter != null){
				int i = 0;
				for(;iter.hasNext();i++){
					buf.append(i).append(" : ").append(iter.next()).append("\n");
				}				
			}
		}		
		return buf.toString();
	}

	protected void setPhase(String p){
		this.phase = p;
	}
	
	protected void setValid(boolean b){
		this.valid = b;
	}
	
	protected void addError(String s){
		this.errors.add(s);
	}
}
