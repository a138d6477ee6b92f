/*
 * Provides static XML helpers: building DOM documents from input sources, strings and files with
 * external entities switched off, escaping and unescaping the XML special characters plus tab,
 * newline and carriage return, serialising a DOM to UTF-8 bytes, and running a SAX parse whose
 * outcome is reduced to a 1 or 0 flag. The string and file loaders both call the five-argument
 * parseDocumentViaDOM with validation and namespaces off, and they return null instead of
 * throwing. A main method runs the hex dump, file parsing and serialisation paths on the files
 * named on the command line.
 */
package filenet.vw.base;

import filenet.vw.api.VWException;
import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;


public class XMLHelper
{
	/**
	 * Shared by all methods; failures are recorded through throwing() with m_className as the
	 * source class.
	 */
	protected static Logger logger = Logger.getLogger("filenet.vw.base");
	protected static final String m_className = "XMLHelper";


	
    public static String _get_FILE_DATE() { return "$Date:   09 Oct 2007 12:09:50  $"; }
    public static String _get_FILE_AUTHOR() { return "$Author:   devuser  $"; }
    public static String _get_FILE_REVISION() { return "$Revision:   1.16  $"; }

	/**
	 * Delegates with namespace awareness on; the five-argument overload handles failures.
	 */
	public static Document parseDocumentViaDOM(InputSource inputSource, 
												EntityResolver entityHandler,
												ErrorHandler errorHandler, 
												boolean doValidateScheme) throws IOException, SAXException, 
												  VWException, NumberFormatException 
	{
		return parseDocumentViaDOM(inputSource, entityHandler, errorHandler, doValidateScheme, true);
	}

	/**
	 * Builds a fresh factory on each call, so settings never carry over between callers. Setup
	 * failures become a NoDOMParser VWException. Parse failures become ParserException, carrying
	 * the line number, for a SAXParseException, or XMLParseError for anything else. The underlying
	 * message is logged at INFO and is not put into the exception. A null inputSource returns
	 * null, but only after the builder is created, so a broken parser setup still throws.
	 */
	public static Document parseDocumentViaDOM(InputSource inputSource, 
												EntityResolver entityHandler,
												ErrorHandler errorHandler, 
												boolean doValidateScheme, 
												boolean doNamespaces) throws IOException, SAXException, 
												  VWException, NumberFormatException
	{
		final String m_method = "parseDocumentViaDOM";
		DocumentBuilderFactory dbf = null;
		DocumentBuilder parser = null;

		try
		{
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(doNamespaces);
			
			// keep external entities from being resolved
			dbf.setAttribute("http://xml.org/sax/features/external-general-entities", false);
			dbf.setAttribute("http://xml.org/sax/features/external-parameter-entities", false);
			// Validation is switched on in the factory before the parser is built, so it applies
			// to this parser.
			if (doValidateScheme)
			{
				dbf.setValidating(true);
			}
		
			parser = dbf.newDocumentBuilder();
			if(inputSource == null)
			{
				return null;
			}			
		}
		catch (Exception e)
		{	
			logger.throwing(m_className, m_method, e);
			throw new VWException("filenet.vw.base.XMLHelper.NoDOMParser", "Failed to get a document parser. {0}", 
					e.getLocalizedMessage());
		}

		try
		{
			// A null handler leaves the builder's default in place.
			if (entityHandler != null)
			{
				parser.setEntityResolver(entityHandler);
			}

			if (errorHandler != null)
			{
				parser.setErrorHandler(errorHandler);
			}

			Document doc = parser.parse(inputSource);

			return doc;
		}
		catch (SAXParseException ex)
		{
			logger.throwing(m_className, m_method, ex);
			logger.log(Level.INFO, "Failed to get a document parser.\n"+ex.getLocalizedMessage());
			throw new VWException("filenet.vw.base.XMLHelper.ParserException", "Parse error (line {0}). {1}", 
					Integer.toString(ex.getLineNumber()), "");
		}
		catch (Throwable t)
		{    
			logger.throwing(m_className, m_method, t);
			logger.log(Level.INFO, "Failed to get a document parser.\n"+t.getLocalizedMessage());
			throw new VWException("filenet.vw.base.XMLHelper.XMLParseError", "Failed to parse. {0}", "");
		}
	}


	/**
	 * Returns an empty namespace-aware document; main uses one as the target for createElement.
	 * Any factory failure is wrapped in CannotGetNewDOMDocument.
	 */
	public static Document newDocumentViaDOM() throws VWException
	{
		try
		{
			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);


			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			return doc;
		} catch (Exception e)
		{
			throw new VWException("filenet.vw.base.XMLHelper.CannotGetNewDOMDocument", "Failed to get a new DOM document. {0}", e.getLocalizedMessage());
		}
	}

	/**
	 * A first pass looks for any of the eight special characters and returns the input unchanged,
	 * without copying, when none is found; otherwise a second pass rebuilds the string. Example:
	 * a<b&c becomes a&lt;b&amp;c. Null yields an empty string.
	 */
	public static String toXMLString(String buf)
	{
		if (buf == null)
		{
			return "";
		}

		boolean specialChar = false;

		// The !specialChar test ends the scan at the first hit.
		for (int i = 0; i < buf.length() && !specialChar; i++)
		{
			switch (buf.charAt(i))
			{
				case '\t' :
				case '\n' :
				case '\r' :
				case '"' :
				case '&' :
				case '\'' :
				case '<' :
				case '>' :
					specialChar = true;
					break;

			}
		}

		if (!specialChar)
		{
			return buf;
		}

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < buf.length(); i++)
		{
			switch (buf.charAt(i))
			{
				// Tab, newline and carriage return become numeric references, so attribute values
				// keep them instead of having them normalised to spaces by a parser.
				case '\t' :
					sb.append("&#09;");

					break;

				case '\n' :
					sb.append("&#10;");

					break;

				case '\r' :
					sb.append("&#13;");

					break;

				case '"' :
					sb.append("&quot;");

					break;

				case '&' :
					sb.append("&amp;");

					break;

				case '\'' :
					sb.append("&apos;");

					break;

				case '<' :
					sb.append("&lt;");

					break;

				case '>' :
					sb.append("&gt;");

					break;

				default :
					sb.append(buf.charAt(i));
					break;
			}
		}

		return sb.toString();
	}
	
	/**
	 * The three tables are parallel: index k in XML_ENCODED_PATTERNS decodes to
	 * XML_ENCODED_CHARS[k] and is skipped using XML_ENCODED_LEN[k]. NPATTERNS must equal their
	 * length.
	 */
	private static final int NPATTERNS = 8;
	private static final String []XML_ENCODED_PATTERNS = { "&amp;", 
															"&gt;", 
															"&lt;", 
															"&quot;", 
															"&apos;", 
															"&#10;", 
															"&#13;",
															"&#09;" };
	// length of each pattern minus one; the loop increment covers the last character
	private static final int XML_ENCODED_LEN [] = { 4, 3, 3, 5, 5, 4, 4, 4 };
	private static char [] XML_ENCODED_CHARS = { '&', '>', '<', '"', '\'', 
														'\n', '\r', '\t' }; 
	
	/**
	 * Decodes the same eight entities that toXMLString produces, in one left-to-right pass, so
	 * decoded output is never rescanned: &amp;lt; yields &lt;, not <. An '&' that begins none of
	 * the patterns is copied through unchanged, as is every other character. Null yields an empty
	 * string.
	 */
	public static String convertXMLChars(String buf)
	{
		if (buf == null)
		{
			return "";
		}

		int i = 0;
		boolean foundIt = false;

		
		// Returns the original string when no pattern occurs anywhere in it; i++ advances inside
		// the condition.
		while (i <  NPATTERNS && !foundIt)
		{
			if ( buf.indexOf(XML_ENCODED_PATTERNS[i++]) != -1 )
			{
				foundIt = true;
			}
		}
		if (!foundIt)
		{
			return buf;
		}

		StringBuffer sb = new StringBuffer();

		
		for (int j = 0; j < buf.length(); j++)
		{
			if ( buf.charAt(j) == '&' )
			{
				boolean matched = false;
				for (int patternIndex = 0; patternIndex < NPATTERNS; patternIndex++)
				{
					if ( buf.startsWith(XML_ENCODED_PATTERNS[patternIndex], j) )
					{
						// Skips the rest of the matched entity: the lengths array holds each
						// pattern's length minus one, and the loop's j++ consumes the final ';'.
						// For example "&quot;" is 6 characters, j advances by 5 here and by 1 in
						// the loop.
						j += XML_ENCODED_LEN[patternIndex];
						sb.append (XML_ENCODED_CHARS [patternIndex]);
						matched = true;
						break;
					}
				}
				if (!matched)
				{
					sb.append('&');
				}
			}
			else
			{
				sb.append(buf.charAt(j));
			}
		}

		return sb.toString();
	}
	
	/**
	 * Returns the prefix including its colon, for example xsl:template gives xsl:. Null, empty and
	 * unprefixed names give an empty string.
	 */
	public static String getNamespaceFromNodeName(String nodeName)
	{
		String namespace = "";
		if (nodeName != null && nodeName.length() > 0)
		{
			int nIndex = nodeName.indexOf(":");
			if (nIndex != -1)
				namespace = nodeName.substring(0, nIndex + 1);
		}
		return namespace;
	}


	/**
	 * Serialises through an identity Transformer with UTF-8 output encoding into an in-memory
	 * buffer that starts at 1024 bytes and grows as needed. A null document yields null; a
	 * transform failure is logged and rethrown unchanged.
	 */
	public static byte [] DOMDocToUTF8ByteArray(Document doc) throws Exception
	{
		String method = "DOMDocToUTF8String";

		if (doc == null)
		{
			return null;
		}

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);

		try
		{
			Transformer xformer = transformerFactory.newTransformer();
			xformer.setOutputProperty ("encoding", "UTF-8" );    
			xformer.transform( new DOMSource(doc), new StreamResult(os));
		} 
		catch (Exception e)
		{
			logger.throwing(m_className, method, e);

			throw e;
		}
    
		byte [] retVal = os.toByteArray();
		os.close();

		return retVal;
	}

	/**
	 * Parses without validation or namespaces and returns null on null input or on any failure,
	 * which is only logged. Input containing an XML declaration is parsed as is. Otherwise it is
	 * wrapped in a tempRoot element with newlines removed, so several top-level elements form one
	 * document: <a/><b/> becomes <tempRoot><a/><b/></tempRoot>.
	 */
	public static Document XMLToDOMDOC(String xml)
	{
		String method = "XMLToDOMDOC";

		if(xml==null) return null;
		try
		{
	    String s = null;

	    int idx = xml.indexOf("<?xml");
	    if(idx != -1){
		s = xml;	
	    } else {
		String rootElementName = "tempRoot";
		if (xml.indexOf("<"+rootElementName+">") == -1){
		    s = "<"+rootElementName+">" +xml.replaceAll("\n","") + "</"+rootElementName+">";
		}
	    } 

	    Document doc = parseDocumentViaDOM(new InputSource(new StringReader(s)), null, null, false, false);

	    return doc;

		} catch (Throwable t) {
			logger.throwing(m_className, method, t);
		}

		return null;
	}

	/**
	 * Decodes the file as UTF-8 whatever encoding its declaration names, because the InputSource
	 * receives a character stream. Failures, including a missing file, are logged and give null.
	 */
	public static Document XMLFileToDOMDOC(String xmlFile)
	{
		String method = "XMLFileToDOMDOC";
		if((xmlFile==null)){return null;}

		try{

			Document doc = parseDocumentViaDOM( new InputSource(
						new InputStreamReader(
						new BufferedInputStream(new FileInputStream(xmlFile)),
						"UTF-8")), null, null, false, false);

			return doc;
		} 
		catch (Throwable t)
		{
			logger.throwing(m_className, method, t);
		}
		return null;
	}

	/**
	 * Formats the absolute value as upper-case hex, left-padded with zeros to eight digits, for
	 * the offset column of the hex dump; 16 gives 00000010.
	 */
	private static String To8HexString(int j)
	{
		j = Math.abs(j);
		String s = Integer.toHexString(j).toUpperCase();

		int n0s = 8 - s.length();

		if (n0s > 0)
		{
			StringBuffer buf = new StringBuffer();

			while (n0s-- > 0)
			{
				buf.append('0');
			}

			buf.append(s);

			s = buf.toString();
		}

		return s;
	}

	/**
	 * Writes 16 bytes per row: an eight-digit offset, a tab, each byte as two lower-case hex
	 * digits followed by a space, then a tab and that row's bytes decoded with the given encoding.
	 * Example: the bytes 0x61 0x0A give 00000000, tab, 61 0a, tab, then a. with the newline shown
	 * as '.'.
	 */
	public static String DisplayUTF8ArrayInHex(byte [] bArr, String encoding) throws Exception
	{
		byte [] b16Arr = new byte[16];
		StringBuffer buf = new StringBuffer();
		int i = 0;
		int j = 0;

		while (j < bArr.length)
		{
			if (i == 0) buf.append(To8HexString(j)).append("\t");

			// The mask maps bytes of 0x80 and up to 128..255, so they print as two hex digits
			// instead of a sign-extended int.
			int k = ((int) (bArr[j])) & 0xff;

			// Pads single-digit values, so 0x5 prints as 05.
			if (k <= 0xf) buf.append("0");

			buf.append(Integer.toHexString( k )).append(' ');      

			// control characters would break the text column
			if (k == 10 || k == 8 || k == 13 || k == 9)
			{
				b16Arr[i] = '.';
			}
			else
			{
				b16Arr[i] = bArr[j];
			}

			j++;
			i++;

			// Flushes the text column at a full row or at the end of the data. Only the first i
			// bytes of the reused buffer are decoded, so leftovers from the previous row never
			// appear.
			if (i == 16 || j == bArr.length)
			{
				String s16 = new String(b16Arr, 0, i, encoding);

				buf.append("\t").append(s16).append("\n");

				i = 0;
			}
		}

		return buf.toString();
	}

	private static byte [] getBytesFromFile(File f) throws Exception
	{
		long len = f.length();

		byte [] b = new byte[(int) len];
		FileInputStream in = new FileInputStream( f );

		in.read( b );
		in.close();

		return b;
	}

	/**
	 * Prints a framed hex dump of the raw file bytes, with the text column decoded as UTF-8.
	 */
	private static void examineFile(String fileName) throws Exception
	{
		String encoding = "UTF-8";
		byte [] b = getBytesFromFile(new File(fileName));

		System.out.println("------     " + fileName + "  --------------");
		System.out.println(DisplayUTF8ArrayInHex(b, encoding));
		System.out.println("-----------------------------------------");
	}

	/**
	 * Dumps each file's raw bytes, parses the file and dumps the reserialised bytes, so input and
	 * output can be compared. An exception on one file is printed and the loop moves on to the
	 * next. It then builds a string from a hand-made char array and dumps its UTF-8 form, first
	 * alone and then as an attribute value in a serialised document.
	 */
	public static void main(String [] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			try
			{
				examineFile(args[i]);

				System.out.println("PARSING " + args[i]);

				Document doc = XMLFileToDOMDOC(args[i]);

				if (doc != null) 
				{
					System.out.println(DisplayUTF8ArrayInHex(DOMDocToUTF8ByteArray(doc), "UTF-8"));
				}

			} catch (Exception e){ e.printStackTrace();}
		}

		System.out.println("------------- TRY AGAIN ------- ");

		try
		{
			char [] Test = new char[5];

			Test[0] = 0x61;
			Test[1] = 0xc3a5;
			Test[2] = 0xe280;
			Test[3] = 0xa0e2;
			Test[4] = 0x61;

			String ss = new String(Test);

			System.out.println(DisplayUTF8ArrayInHex(ss.getBytes("UTF-8"), "UTF-8"));

			Document testDom = newDocumentViaDOM();
			Element rootel = testDom.createElement("AAA");
			rootel.setAttribute("val1",ss);
			testDom.appendChild(rootel);
			rootel.appendChild(testDom.createTextNode("TEXT"));

			System.out.println(DisplayUTF8ArrayInHex(DOMDocToUTF8ByteArray(testDom), "UTF-8"));
		} catch (Exception e) { e.printStackTrace();}

	}
	
	
	
	/**
	 * Feature IDs passed to XMLReader.setFeature in SaxParser. The apache.org IDs depend on the
	 * implementation, and a parser that does not recognise one throws a SAXException subclass,
	 * which the catch below counts as an error.
	 */
	protected static final String LOAD_EXTERNAL_DTD_ID           = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	protected static final String NAMESPACES_FEATURE_ID           = "http://xml.org/sax/features/namespaces";
	protected static final String SCHEMA_VALIDATION_FEATURE_ID    = "http://apache.org/xml/features/validation/schema";
	protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";
	protected static final String NAMESPACE_PREFIX_FEATURE_ID     = "http://xml.org/sax/features/namespace-prefixes";
	protected static final String VALIDATION_FEATURE_ID           = "http://xml.org/sax/features/validation";
	protected static final String VALIDATION_DYNAMIC_FEATURE_ID   = "http://apache.org/xml/features/validation/dynamic";
	
	
	/**
	 * Parses pXMLStrIn with one SaxParseDBExecConnHandle serving as both content and error
	 * handler, and returns 1 for success or 0 for failure. Any exception during setup or parsing
	 * adds 4 to the error count and, when fRaiseException is 1, is rethrown wrapped in a
	 * VWException. The handler's own count is added afterwards, so any error it records also gives
	 * 0. A null string skips parsing and counts as success unless the handler reports errors.
	 */
	public static int SaxParser(String pXMLStrIn,
		    SaxParseDBExecConn pBase,
		    String pName,
		    int fMultiPartMsg,
		    int fRaiseException,
		    int isXMLStrInUTF8) throws VWException
	{
		String pXMLStr = pXMLStrIn;
		int errorCount = 0;
		boolean valScheme = false;
		boolean doNamespaces = false;
		boolean doSchema = false;
		boolean schemaFullChecking = false;
		boolean namespacePrefixes = false;

		SaxParseDBExecConnHandle handler = new SaxParseDBExecConnHandle(pBase, fRaiseException);

		BufferedReader reader = null;

		try
		{
			XMLReader parser = null;

			SAXParserFactory factory = SAXParserFactory.newInstance();
			parser = factory.newSAXParser().getXMLReader();

			parser.setFeature(LOAD_EXTERNAL_DTD_ID, false);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature(NAMESPACES_FEATURE_ID, doNamespaces); 
			parser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, doSchema); 
			parser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, schemaFullChecking); 
			parser.setFeature(NAMESPACE_PREFIX_FEATURE_ID, namespacePrefixes); 
			parser.setContentHandler(handler);
			parser.setErrorHandler(handler);
				
			handler.setSaxParser((fMultiPartMsg == 1) ? parser : null);
			
			// valScheme is fixed to false above, so validation is switched off on every call.
			if (!valScheme)
			{
				parser.setFeature(VALIDATION_FEATURE_ID, false);
			}
			else
			{
				parser.setFeature(VALIDATION_FEATURE_ID, true); 
				parser.setFeature(VALIDATION_DYNAMIC_FEATURE_ID, false);
			}

			if (pXMLStr != null)
			{
				reader = new BufferedReader(new StringReader(pXMLStrIn));
				parser.parse(new InputSource(reader));
			}
		}
		catch (SAXException ex)
		{
			errorCount += 4;

			if (fRaiseException == 1)
			{
				throw new VWException(ex);
			}
		}
		catch (Throwable t)
		{
			errorCount += 4;
			
			if (fRaiseException == 1)
			{
				throw new VWException(t);
			}

		}
		finally
		{
			// Runs whether parsing succeeded or threw, including when the exception is rethrown,
			// and ignores any failure while closing.
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (Exception e){}
			}
		}
		
		errorCount += handler.getErrorCount();
		
		return (errorCount > 0) ? 0 : 1;
	}
}
