/*
 * Validates XML instance text against one or more XML Schema documents, with a command-line entry
 * that loads inputs either from a WSDL definition or from files. validate compiles all schema
 * strings into one Schema with a WSSchemaValidatorResult as error handler, switches that result's
 * phase to "Instance", then validates the instance string with the same handler, so every message
 * lands in one result object. main picks a mode from its arguments, gathers file contents through
 * getParameters, getContentsFromFiles and readFile, calls validate and prints each result. Any
 * exception from compilation or validation is caught and returned as an invalid result rather than
 * thrown.
 */
package filenet.ws.utils;

import filenet.vw.base.StringUtils;
import filenet.vw.base.VWCommandLineArgsEx;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;
import filenet.ws.api.WSDefinition;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

/**
 * Test class.
 * This class is used to validate an XML instance against a set of XML schemas.  If a WSDL is specified then the schemas
 * of that WSDL definition are used.  Otherwise the specified schema files are used.
 */
public class WSSchemaValidator 
{	
	protected static final Logger logger = Logger.getLogger("filenet.ws.utils");
 	protected final static String m_className = "WSSchemaValidator";

	/**
	 * Validates an xml instance and sets a result object.
	 * @param schemaIds Schema identifiers
	 * @param instanceId Instance name or identifier
	 * @param schemas The XMLSchema
	 * @param instance The XML instance doc
	 * @return Result
	 */
	public static WSSchemaValidatorResult validate(String[] schemaIds, String instanceId, String[] schemas, String instance) 
	{
		final String m_method = "validate";
		logger.entering(m_className, m_method);
		// A null schema array counts as zero schemas, so the id array built below is empty in that
		// case and the result can still print.
		int nSchemas = schemas == null ? 0 : schemas.length;
		// When no ids are given, positional ids are made: three schemas give {"0","1","2"}, which
		// the result later prints under "Schema Ids".
		if (schemaIds == null){
			schemaIds = new String[nSchemas];
			for (int i = 0; i < nSchemas; i++){
				schemaIds[i] = Integer.toString(i);
			}
		}
		WSSchemaValidatorResult res = new WSSchemaValidatorResult(schemaIds, instanceId);
		try 
		{
			// The ids are built before this check so the null-schema result still holds an id
			// array for toString.
			if (schemas == null){
				res.setValid(false);
				String errorString = (new VWString("filenet.ws.utils.WSSchemaValidator.NullSchema",
					   "Null schema.")).toString();
				res.addError(errorString);
				return res;
			}
			Source[] schemaSources = new Source[nSchemas];
			// Each schema string becomes its own reader-based StreamSource with no system id set.
			for (int i = 0; i < nSchemas; i++){
				schemaSources[i] = getSource(schemas[i]);
			}
			// Create a schema factory
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			// The result receives schema compile messages while its phase is still the default
			// "Schema"; an error marks it invalid, and a fatal error is rethrown and ends in the
			// catch below.
			schemaFactory.setErrorHandler(res);
			// An empty value for ACCESS_EXTERNAL_DTD forbids fetching external DTDs while
			// compiling; the validator gets the same setting below.
			schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			// Use the schema factory to compile the schema
			Schema schema = schemaFactory.newSchema(schemaSources);

			// With no instance text (null or only whitespace) only the schemas are checked, so the
			// result reflects compile errors alone.
			if (instance == null || instance.trim().length() == 0){
				return res;
			}
			if (logger.isLoggable(Level.FINEST))logger.finest(m_className, m_method, "Instance=" + instance);
			
			// Create a Validator object, which can be used to validate
			// an instance document
			Validator validator = schema.newValidator();
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			// The phase must change before validation so that handler messages are tagged as
			// instance messages rather than schema messages.
			res.setPhase("Instance");
			validator.setErrorHandler(res);

			// Validate the instance document
			Source instanceSource = getSource(instance);
			validator.validate(instanceSource);
			
		} 
		catch (Exception e) 
		{
			// Any exception lands here, including a SAXParseException rethrown by fatalError; in
			// that case the result holds both the handler's message and this one.
			logger.throwing(m_className, m_method, e);
			res.setValid(false);
			String errorString = (new VWString("filenet.ws.utils.WSSchemaValidator.ParserFeaturesFailure",
					   "Failed to set parser features: {0}")).toString(e.getMessage());
			res.addError(errorString);
			return res;
		}
		finally{logger.exiting(m_className, m_method);}
		return res;
	}

	/**
	 * A fresh source is made for each string, since reading consumes the StringReader.
	 */
	private static Source getSource(String src){
		StringReader reader = new StringReader(src);
		StreamSource source = new StreamSource(reader);
		return source;
	}
	
	/**
	 * Schema whose GetBNQuote element allows at most one optional sISBN child.
	 */
	private static String[] testSchema1() throws Exception
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<xsd:schema elementFormDefault=\"qualified\"");
		buf.append(" targetNamespace=\"http://www.fentanix.com/process/p8-3x/2004/WF1/BNSchema\"");
		buf.append(" xmlns:tns=\"http://www.fentanix.com/process/p8-3x/2004/WF1/BNSchema\" ");
		buf.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		buf.append("    <xsd:element name=\"GetBNQuote\">");
		buf.append("        <xsd:complexType>");
		buf.append("            <xsd:sequence>");
		buf.append("                <xsd:element maxOccurs=\"1\" minOccurs=\"0\" name=\"sISBN\" type=\"xsd:string\"/>");
		buf.append("            </xsd:sequence>");
		buf.append("        </xsd:complexType>");
		buf.append("    </xsd:element>");
		buf.append("</xsd:schema>");
		return new String [] { buf.toString() };
	}
	
	private static String[] testSchema2() throws Exception
 	{
		return new String [] { WSConstants.getDefaultWSConstants().P8BPM_SCHEMA_REPLYHEADER };		
	}

	
	/**
	 * Holds two sISBN children, so checked against testSchema1 it breaks maxOccurs="1" and
	 * validation reports an instance error.
	 */
	private static String testInstance1() throws Exception
 	{
		StringBuffer buf = new StringBuffer();
		buf.append("<GetBNQuote xmlns=\"http://www.fentanix.com/process/p8-3x/2004/WF1/BNSchema\">");
		buf.append("    <sISBN>string</sISBN>");
		buf.append("    <sISBN>string2</sISBN>");
		buf.append("</GetBNQuote>");
		return buf.toString();
	}

	private static String testInstance2() throws Exception
 	{
		StringBuffer buf = new StringBuffer();
		buf.append("<ReplyHeader xmlns=\"").append(WSConstants.getDefaultWSConstants().P8BPM_NS_GENERIC).append("\">\n");
		buf.append("    <MessageID xmlns=\"").append("http://schemas.xmlsoap.org/ws/2003/03/addressing").append("\">\n");
		buf.append("        anyURI");
		buf.append("    </MessageID>");
		buf.append("    <ReplyTo xmlns=\"").append("http://schemas.xmlsoap.org/ws/2003/03/addressing").append("\">\n");
		buf.append("        <Address>");
		buf.append("            anyURI");
		buf.append("        </Address>");
		buf.append("        <ReferenceProperties><replySOAPHeader>abc</replySOAPHeader>");
		buf.append("        </ReferenceProperties>");
		buf.append("        <PortType>");
		buf.append("            QName");
		buf.append("        </PortType>");
		buf.append("        <ServiceName>");
		buf.append("            QName");
		buf.append("        </ServiceName>");
		buf.append("    </ReplyTo>");
		buf.append("</ReplyHeader>");
		return buf.toString();
	}
	
	private static void reportRes(WSSchemaValidatorResult res){
		System.out.println(res);		
	}
	
	/**
	 * Main entry point.
	 * @param args CLAs
	 */
	public static void main( String[] args )
	{
		WSSchemaValidatorResult res = null;		
		try
		{			
			// With no arguments the program prints and exits at once.
			if (args.length == 0){
				System.out.println("DONE.");
				System.exit(0);
			}
			else{
				System.out.println("Got to work..");
			}
			VWCommandLineArgsEx c = new VWCommandLineArgsEx(args);
			// printUsage ends the process itself, so /h never reaches the validation block below.
			if(c.isPresent("h"))
			{
				printUsage();
			}
			{
				String inputFile = c.getParameter("inputfile");
				// The input file's parameters replace the command-line ones entirely; nothing else
				// from the original line is read after this.
				if( inputFile != null){
					c = new VWCommandLineArgsEx(inputFile, false);
				}
				String wsdl = c.getParameter("wsdl");
				long startTime = System.currentTimeMillis();
				// WSDL mode: the definition's schemas are validated together, their target
				// namespaces serve as ids, and /op names the instance, defaulting to "Instance".
				// Without /in the instance is null, so only the schemas are compiled.
				if( wsdl != null)
				{
					String inputMsg = null;
		    		String inputMsgFile = c.getParameter("in");
		    		if(inputMsgFile != null)
		    		{
						inputMsg = new String(readFile(inputMsgFile), StringUtils.CHARSET_UTF8);
		    		}
		    		c.list(System.out);
					WSDefinition def = new WSDefinition(wsdl);
				    String[] schemaTNSs = def.getSchemasTNS();
					System.out.println("SCHEMA TargetNamespaces=");
					System.out.println(Logger.asString(schemaTNSs));
					String[] schemas = def.getSchemas();
					System.out.println("SCHEMAS=");
					System.out.println(Logger.asString(schemas));
					res = WSSchemaValidator.validate(schemaTNSs, c.getParameter("op", "Instance"), schemas, inputMsg);
					reportRes(res);
		    		System.out.println("Took: " + (System.currentTimeMillis() - startTime) + " ms");
		    		// Exiting here keeps the file mode below from running.
		    		System.exit(0);
				}
				// File mode: each instance file is validated in turn against all schema files, and
				// the schema file names become the schema ids.
				String[] instanceFiles = getParameters(c, "i", "XML instance");
				String[] schemaFiles = getParameters(c, "s", "XML Schema");

				String[] instanceFileContents = getContentsFromFiles(instanceFiles, "XML instance");
				String[] schemaFileContents = getContentsFromFiles(schemaFiles, "XML schema");
				
				// validate
				int nInstances = instanceFileContents.length;
				for (int i = 0; i < nInstances; i++){
					res = validate(schemaFiles, instanceFiles[i], schemaFileContents, instanceFileContents[i]);
					reportRes(res);
				}
				System.out.println("Took: " + (System.currentTimeMillis() - startTime) + " ms");
			}
		}
		catch(Exception e)
		{
			// Failures, such as a missing parameter thrown by getParameters, print the trace and
			// then the usage, and printUsage exits.
			e.printStackTrace();
			printUsage();			
		}
		System.exit(0);
	}
	
	private static String[] getParameters(VWCommandLineArgsEx c, String type, String typeDesc) throws Exception {
		String[] schemaFiles = null;
		// A count parameter named "n" plus the type selects the numbered form: /ns 2 reads s1 and
		// s2. A missing or zero count falls back to the single /s parameter, and any absent name
		// throws with that name in the message.
		int nSchemas = c.getIntParameter("n" + type, 0);
		if (nSchemas == 0){
			String s = c.getParameter(type);
			if (s == null){
				throw new Exception("Missing " + typeDesc);
			}
			schemaFiles = new String[1];
			schemaFiles[0] = s;
		}
		else{
			schemaFiles = new String[nSchemas];
			for (int i = 1; i <= nSchemas; i++){
				String paramName = type + Integer.toString(i);
				String s = c.getParameter(paramName);		
				schemaFiles[i-1] = s;
				if (s == null){
					throw new Exception("Missing " + paramName + " for " + typeDesc);
				}					
			}			
		}
		return schemaFiles;
	}	
	
	private static String[] getContentsFromFiles(String[] files, String typeDesc) throws Exception {
		// An empty or null list throws, which main turns into a usage message.
		if (files == null || files.length == 0){
			throw new Exception ("No " + typeDesc);
		}
		
		int nItems = files.length;
		String[] res = new String[nItems];
		for (int i = 0; i < nItems; i++){
			res[i] = new String(readFile(files[i]), StringUtils.CHARSET_UTF8);
		}
		return res;
	}
	
	private static byte[] readFile(String fileName) throws Exception
	{
	 	File  fileInfo = null;
		BufferedInputStream inStream = null;
	 	byte[] contents = null;
	 	try
	 	{
	 		
	 		fileInfo = new File(fileName);
	 		
	 		inStream = new BufferedInputStream(new FileInputStream(fileName));
	 		
	 		// The file length sizes the buffer and one read call is made into it; a zero-length
	 		// file skips this branch and the method returns null.
	 		int len = (int)(fileInfo.length());
	 		
	 		if(len > 0 ){
	 			contents = new byte[len];
	 			inStream.read(contents, 0, len);
	 			inStream.close();
	 			inStream = null;
	 			return contents;
	 		}
	 	}
	 	catch(Exception e){
	 		throw(e);
	 	}
	 	finally{
	 		// The stream is closed on every path; the success path nulls it first so it is closed
	 		// only once.
	 		if(inStream != null){
	 			inStream.close();
	 		}
	 		inStream = null;
	 	}
	 	return null;
	}//private static byte[] readFile(String fileName) throws Exception
	
	/**
	 * Lists the three argument forms and the inputfile alternative, then ends the process, so no
	 * caller continues after it.
	 */
	private static void printUsage(){
		System.out.println("Usage\n\t(1):    /wsdl WSDLFileNameorURL [/op operationName] [/in inputMsgFile]");
		System.out.println("\n\n\t(2):    /ni #ofXMLinstance /i1 XML_instance_filename1 ... /iN XML_instance_filenameN /ns #ofschemas /s1 schemafile1  ... /sN schemafileN." );
		System.out.println("\n\t(3):    /i XML_instance_fileName /s schema_filename" );
		System.out.println("   or:  /inputfile=parameterinputfile");
		System.exit(0);
		
	}
	
	
 }//class WSSchemaValidator
