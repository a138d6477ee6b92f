package filenet.ws.utils;

import filenet.pe.ceutils.ConnectionPoints;
import filenet.vw.api.VWException;
import filenet.vw.base.JVMSystemConstantsEnum;
import filenet.vw.base.StringUtils;
import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;
import filenet.vw.base.util.Base64;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.ws.api.WSTemplateBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.wsdl.WSDLException;

import org.apache.axis.Constants;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class retrieves the WSDL file for Web Services with all of its referenced XSD files.
 * The WSDL file will have all of the references in the import and include references changed to
 * point to local files on the client machine.
 */
public class WSWSDLRetriever
{
   // Source control keyword accessors.
   public static String _get_FILE_DATE()
   {
      return "$Date:   10 Sep 2008 10:04:28  $";
   }

   public static String _get_FILE_AUTHOR()
   {
      return "$Author:   jdoe  $";
   }

   public static String _get_FILE_REVISION()
   {
      return "$Revision:   1.1  $";
   }

   protected static Logger logger = Logger.getLogger( "filenet.ws.utils" );
   protected final static String m_className = "WSWSDLRetriever";
   private static final String PARAM_USEBASICAUTH = "useBasicAuth";

   private Vector m_localFiles = null;
   private File m_localFileDir = null;
   
   private Hashtable m_retrievedFiles = new Hashtable();
   private Hashtable m_fileNames = new Hashtable();
   
   private String m_wsdlURI = null;
   private String m_filePath = null;

   /**
    * This is the constructor that must be called for this class. The parameter is
    * the URI to the location of the WSDL file.
    * 
    * @param wsdlURI The URI for the location of the WSDL file.
    */
   
   public WSWSDLRetriever( String wsdlURI ){

      m_wsdlURI = wsdlURI;
   }
   
   /**
    *  This method will retrieve the WSDL file for the given URI and
    *  copy it along with all of the references that it imports or
    *  includes onto the local client machine.
    *  
    *  @param user The user to access the URI.
    *  @param pw The password for the user.
    */ 
   public String retrieve( String user, String pw )
                           throws VWException, WSDLException, Exception
   {      
      // check if we have already run retrieve
      // if file paths are set, do not run retrieve again
      
      if (m_filePath == null)
      {      
         m_localFiles = new Vector();
         
         String path = this.retrieveWSDL( user, pw );
        
         File wsdlFile = new File( path );
         // The local path is returned as an ASCII-encoded file: URI.
         m_filePath = wsdlFile.toURI().toASCIIString();
      }
         
      return m_filePath;
   }
   
   /**
    *  This method will remove the temporary files that this
    *  class has retrieved.
    */ 
   public void cleanup(){
  
      if( m_localFiles == null )
      {
          return;
      }
      
      Object obj = null;
      
      for( int i=0; i<m_localFiles.size(); i++ )
      {
          obj = m_localFiles.get( i );
         
          if( obj != null )
          {
              if( obj instanceof File )
              {
                 ((File)obj).delete();
              }
          }
      }
      
      // Files are deleted before the directory, because the directory can only be removed once it
      // is empty.
      m_localFiles.clear();
      m_localFiles = null;
      
      if( m_localFileDir != null )
      {
          m_localFileDir.delete();
      }
      
      m_localFileDir = null;
      
      // Resetting the path, together with clearing both maps, lets a later retrieve fetch
      // everything again.
      m_filePath = null;
      
      if (m_retrievedFiles != null)
      {
          m_retrievedFiles.clear();
      }
      
      if (m_fileNames != null)
      {
          m_fileNames.clear();
      }
   }
   
   /**
    *  This method will retrieve the WSDL file for the given URI and
    *  copy it along with all of the references that it imports or
    *  includes onto the local client machine.
    *  
    *  @param user The user to access the URI.
    *  @param pw The password for the user.
    *  @return The path of the WSDL file on this machine.
    */ 
   protected String retrieveWSDL( String user, String pw ) throws VWException
   {
      // Returns early when a path has already been produced, so an earlier result is not
      // overwritten.
      if( m_filePath != null )
      {
         return m_filePath;
      }

      String m_method = "retrieveWSDL: " + m_wsdlURI;
      String path = null;
      
      m_localFiles = new Vector();
      
      try
      {
         // Test to see if the wsdl file location was found.
         
         if( m_wsdlURI == null || m_wsdlURI.trim().length() == 0 )
         {
            // A blank URI yields null without creating a directory.
            return null;
         }

         // Create a temp file to use for the directory of retrieved files.

         File fTempDir = File.createTempFile( "wsrr", null );
         // The temp file is created only to obtain a unique name. It is deleted at once, and that
         // name is reused below as a directory under java.io.tmpdir.
         String sTempFile = fTempDir.getName();
         fTempDir.delete();

         // Try retrieving temporary directory location that we will use
         // to store retrieved files in.

         String tempdir = System.getProperty( "java.io.tmpdir" );
         
         if( tempdir.endsWith( "/" ) == false && tempdir.endsWith( "\\" ) == false )
         {
            tempdir = tempdir + System.getProperty( "file.separator" );
         }
         
         tempdir = tempdir + sTempFile;

         File dir = new File( tempdir );
         
         // A leftover directory with the same name is emptied first, because File.delete only
         // removes an empty directory. Only plain files one level deep are deleted, so nested
         // subdirectories would keep it from being removed.
         if( dir.exists() )
         {
            if( dir.isDirectory() )
            {
               File[] files = dir.listFiles();
                
               if( files != null )
               {
                  for( int i=0;i<files.length;i++ )
                  {
                     files[ i ].delete();
                  }
               }
            }

            dir.delete();
         }
         
         dir.mkdirs();
         // The directory is marked for deletion at JVM exit. Its files are also marked when
         // written and registered in m_localFiles, so cleanup can remove them sooner.
         dir.deleteOnExit();
         
         m_localFileDir = dir;
         
         URL context = null;
         
         // Build URL data structure for the given wsdl file location.

         try
         {
            context = new URL( m_wsdlURI );
         }
         catch( Exception e )
         {
            // A URI that does not parse as a URL is treated as a local file path and converted to
            // a file: URL. This reassigns m_wsdlURI, so the name generated below comes from the
            // converted form.
            m_wsdlURI = ( new File( m_wsdlURI ) ).toURL().toString();
            context = new URL( m_wsdlURI );
         }
         
         // Retrieve the wsdl file and build a Document from it.
         
         Document doc = getDocument( context, user, pw );
         
         // Parse the imports and includes from the wsdl file.
         
         path = retrieveImportsAndIncludes( context, doc, dir, generateFileNameFromLocation( m_wsdlURI ) );
      }
      catch( Exception ex )
      {
         logger.throwing( m_className, m_method, ex );
         // Every failure reaches the caller as a VWException wrapping the cause.
         throw new VWException( ex );
      }      
      
      return path;
   }
   
   /**
    *  This method will parse and retrieve the imports and includes from
    *  the given document and update them to point to the new location
    *  on this machine.
    *  
    *  @param context Context URL for the imports and includes.
    *  @param doc The Document to be parsed for imports and includes.
    *  @param dir The local directory to store the imported or included
    *             files in.
    *  @param fileName The file name for this document.
    */ 
   protected String retrieveImportsAndIncludes( URL context, Document doc, File dir, String fileName ) throws VWException
   {
      FileOutputStream outStream = null;
      String m_method = "retrieveImportsAndIncludes";
      
      String path = null;
      
      if( doc == null || dir == null )
      {
         return path;
      }
      
      try
      {
         try
         {
            String target = null;
            Node node = null;
            
            // Loop twice, first for 'import' elements then the second time for 
            // 'include' elements.
            
            for( int loop=0; loop<2; loop++ )
            {
               // Imports are rewritten before includes. Both passes work on the same document
               // before it is written.
               if( loop == 0 )
               {
                    target = "import";
               }
               else
               {
                   target = "include";
               }
               
               // Get a list of all the elements with the current 'target'
               // value.

               NodeList nodeList = doc.getElementsByTagNameNS( "*", target );
               
               for( int i=0;i<nodeList.getLength(); i++ )
               {
                  node = nodeList.item( i );
                  
                  if( node != null )
                  {
                     Node namespaceNode = null;
                     String namespace = null;
                     
                     NamedNodeMap attributes = node.getAttributes();
                     
                     if( attributes != null )
                     {
                        namespaceNode = attributes.getNamedItem( "namespace" );
                        
                        if( namespaceNode != null )
                        {
                           namespace = namespaceNode.getNodeValue(); 
                        }
                     }

                     // If a known namespace then skip over retrieving the schema 
                     // for it.
                     
                     if (namespace != null && isKnownNamespace( namespace ))
                        continue;
                     
                     // Find the import or include reference node.
                     
                     attributes = node.getAttributes();
                     // schemaLocation is the XSD attribute, and location is the WSDL import
                     // attribute. When both are present, schemaLocation is used.
                     Node fileNode = attributes.getNamedItem( "schemaLocation" );

                     if( fileNode == null )
                     {
                         fileNode = attributes.getNamedItem( "location" );
                     }

                     if( fileNode != null )
                     {
                        // Build a URL that points to the location of the import or include.
                     
                        String location = fileNode.getNodeValue();
                        // Relative locations resolve against the document that contains them, not
                        // against the top WSDL.
                        URL locationURL = getURL( context, location ); 
                     
                        String urlLocation = locationURL.toString();
                        String aFileName = null;
                     
                        // The map is keyed by the resolved absolute URL. A file referenced from
                        // several documents is fetched only once and gets one local name. Because
                        // the entry is stored before the recursive call, circular imports end
                        // instead of recursing forever.
                        if (m_retrievedFiles.containsKey(urlLocation))
                        {
                           aFileName = (String) m_retrievedFiles.get(urlLocation);
                        }
                        else
                        {
                           // The local name comes from the raw attribute text, not the resolved
                           // URL. Two different relative paths that resolve to the same URL still
                           // share the name stored in the map.
                           aFileName = generateFileNameFromLocation( location );
                           m_retrievedFiles.put(urlLocation, aFileName);
                           
                           // Get the file located at the URL and build a Document
                           // data structure from it.
                           
                           Document aDoc = getDocument( locationURL, null, null );

                           // Retrieve any nested imports and/or includes.
                     
                           retrieveImportsAndIncludes( locationURL, aDoc, dir, aFileName );
                        }
                     
                        // Change the existing node's value to point to the new location
                        // of the import or include.
                     
                        fileNode.setNodeValue( aFileName );
                     }
                  }
               }
            }
         }
         catch( Exception ex )
         {
            logger.throwing( m_className, m_method, ex );
            VWException vwex = new VWException( ex );
            throw vwex;
         }			
         
         // Now that the document's imports and includes point to new locations,
         // write the Document data into a local file.
         
         String strContent = WSTemplateBase.docToString( doc );  
         // The document is written as UTF-8 bytes.
         byte[] content = strContent.getBytes( StringUtils.CHARSET_UTF8 );
         
         path = dir.getPath();
         
         // Write out the WSDL or XSD file to the local machine.
         
         if( path.endsWith( "/" ) == false && path.endsWith( "\\" ) == false )
         {
             // The file name is added after the directory path with the platform separator.
             path = path + System.getProperty("file.separator") + fileName;
         }
         
         File file = new File( path );
         file.deleteOnExit();
         
         outStream = new FileOutputStream( file );
         outStream.write( content );
         outStream.close();
         outStream = null;
         
         // The file is registered so that cleanup deletes it.
         m_localFiles.add( file );
      }
      catch(VWException vwex)
      {
          throw vwex;
      }
      catch(Exception ex)
      {
          logger.throwing( m_className, m_method, ex );
          throw new VWException( ex );
      }
      finally
      {
         if( outStream != null )
         {
            try
            {
               outStream.close();
            }
            catch( Exception e )
            {
            }
         }
      }
         
      return path;
   }
   
  /**
   * Get a file name from inside a location path
   * 
   * @param location
   *          The URI to get the name of the file from.
   */
   protected String getNameFromLocation( String location )
   {
      int index = location.lastIndexOf( "\\" );
      
      if (index != -1)
         index += 1;
      
      int index2 = location.lastIndexOf( "/" );

      if (index2 != -1)
         index2 += 1;
      
      if (index2 > index)
      index = index2;
      
      if (index != -1)
         location = location.substring( index );
      
      // remove any query information for connection point locations
      //
      index =  location.indexOf("?");
      if (index != -1)
      {
         location = location.substring(0,index);
      }
            
      return location;
   }
   
  /**
   * Generate a unique file name from the last section of the location to use
   * when storing the contents stored at that location.
   * 
   * @param location
   *          The URI to generate the local file name from.
   */
   protected String generateFileNameFromLocation( String location )
   {
      // The same location always maps to the same local name for the life of this object, until
      // cleanup clears the map.
      String fileName = (String) m_fileNames.get( location );
      
      if (fileName != null)
         return fileName;
      
      fileName = getNameFromLocation( location );
      int i = 0;
      
      // This checks the names already in use, not the keys, so two different locations never share
      // a local file. The counter is appended cumulatively: "a.xsd" becomes "a.xsd0", then
      // "a.xsd01" if that is also taken.
      while ( m_fileNames.contains( fileName ) )
      {
         fileName = fileName + Integer.toString( i );
         i++;
      }
      
      m_fileNames.put( location, fileName );
      
      return fileName;
   }
   
  /**
   * Get an XML Document from the given URL. If the user name and password
   * are provide, then attempt to query the resource using the credentials.
   * 
   * @param url
   *          The URL to retrieve the Document from.
   * @param userName 
   *          The user name
   * @param password
   *          The password.
   *          
   * @return Returns the Document.
   */
   protected static Document getDocument(URL url, String userName, String password) throws Exception
   {
      String m_method = "getDocument:" + url;
      Document doc = null;

      String protocol = url.getProtocol().toLowerCase();

      // handle local files
      if (protocol.compareTo("file") == 0)
      {
        // parse from local URL location
        //
        doc = XMLUtils.newDocument( url.toString() );
      }
      else
      {
         // open connection to resource
         URLConnection conn = null;
         conn = url.openConnection();

         // set the authorization information on the connection if not null
         try
         {
            // Explicit credentials are sent only when the FILENET_PE_WS_ENABLE_BASICAUTH setting
            // is on. Otherwise no Authorization header is added for them.
            if (userName != null && password != null)
            {
               if (checkBasicAuthForPO())
               {
                  String authStr = userName + ":" + password;
                  String encodedAuthStr = Base64.encode(authStr.getBytes("UTF-8"));
                  conn.setRequestProperty("Authorization", "Basic " + encodedAuthStr);
   
                  if (logger.isFinest())
                  {
                     logger.finest(m_className, "getDocument", "connection set with userName=" + userName);
                  }
               }
            }
            else
            {
               // try to get the default id/pw for doing BACSoC scenario
               String ceurl = null, user = null, pw = null;
               // With no explicit credentials, the default identity from the IDM properties is
               // used. It is used only when the default CE URI asks for useBasicAuth and the
               // setting is on.
               try
               {
                  ceurl = ConnectionPoints.getDefaultCEURI();
                  user = (String) VWIDMBaseFactory.instance().getProperties().getProperty("name");
                  pw = (String) VWIDMBaseFactory.instance().getProperties().getProperty("pw");
               }
               catch (Throwable t)
               {
                  if (logger.isFinest())
                  {
                     logger.log(Level.FINEST,m_className, "getDocument", "may ignore this if not running BACSoC", t);
                  }
               }
               if (ceurl != null && user != null && pw != null && needAuth(ceurl))
               {
                  String authStr = user + ":" + pw;
                  String encodedAuthStr = Base64.encode(authStr.getBytes("UTF-8"));
                  conn.setRequestProperty("Authorization", "Basic " + encodedAuthStr);
                  if (logger.isFinest())
                  {
                     logger.finest(m_className, "getDocument", "connection set with user=" + user);
                  }
               }
            }
         }
         catch (Throwable t)
         {
            if (logger.isFinest())
            {
               logger.log(Level.FINEST,m_className, "getDocument", "fail to set connect property", t);
            }
         }

         // connect & create document from input stream
         conn.connect();
         // Network documents are parsed from the connection stream after any Authorization header
         // has been set.
         doc = XMLUtils.newDocument( conn.getInputStream() );
      }

      return doc;    
   }
 
   /**
    *   This method determines whether the schema those referenced by a namespace needs to be 
    *   retrieved or not.
    */
   public static boolean isKnownNamespace( String namespace )
   {
	  // References to the SOAP encoding, XML Schema, XML Schema instance or XML namespaces are
	  // left untouched and not downloaded.
	  if( Constants.isSOAP_ENC( namespace ) == true ){
		  return( true );		  
	  }
	  
	  if( Constants.isSchemaXSD( namespace ) == true ){
		  
		  return( true );		  
	  }
	  
	  if( Constants.isSchemaXSI( namespace ) == true ){  
		  
		  return( true );		  
	  }
	   
	  if( namespace.equals( "http://www.w3.org/XML/1998/namespace" ) == true ){
		  
		  return( true );		  
	  }
	  
	  return( false );
   }
   
   /* Method given the context url and the spec string creates a url object for the full url
   */
   private static URL getURL(URL contextURL, String spec) throws IOException {
      //fix for URLs that have reverse slashes, treat them as forward slashes
      String path = spec.replace( '\\', '/');
      
      URL url = null;   
      try 
      {
         //try to construct a URL from the context and the spec without fixing up
         url = new URL(contextURL, path);
         //if it's a file url, is valid against context and 
         // context is a file url do some fixup
         if (contextURL != null && 
               url.getProtocol().equals("file")  &&
               contextURL.getProtocol().equals("file"))
            url = getFileURL(contextURL, path);
      } 
      catch (MalformedURLException me) 
      {
    	  
         // A spec that cannot form a URL is treated as a file path relative to the context file's
         // directory.
         url = getFileURL( contextURL, path);
      } 

      return url;

   }
   /* 
    * Constructs a file url with a directory from the context url and a given path
    */
   private static URL getFileURL(URL contextURL, String path) throws IOException {
      if (contextURL != null)
      {
         String contextFileName = contextURL.getFile();
         URL parent = null;
         File parentFile = new File( contextFileName ).getParentFile();
         
         if( parentFile != null )
         {
            parent = parentFile.toURL();
         }
         
         if (parent != null) {
            return new URL( parent, path );
         }
      }
      
      //no context nor parent, so just do best effort with what was given
      return new URL("file", "", path);
      
   }
   
   /**
    * check the url string if it has the query parameter "useBasicAuth" set to
    * true, e.g.
    * 
    * http://server.example:port/wsdl?useBasicAuth=true
    * 
    * @param url
    * @return
    * @throws Exception
    */
   private static boolean needAuth( String url) throws Exception {
      URL u = new URL( url );
      
      boolean needAuth = false;
      
      String query = u.getQuery();
      if (query != null)
      {
         Properties q = StringUtils.parseQueryString(query);
         String queryValue = (String) q.get( PARAM_USEBASICAUTH );
         if (queryValue != null)
         {
            // check query parameters first
            queryValue = queryValue.trim();
            // The value is trimmed and compared ignoring case. Only "true" or "yes" enable it, so
            // "1" does not.
            needAuth = ( queryValue.equalsIgnoreCase("true") || queryValue.equalsIgnoreCase("yes") );
         }
      }
      
      // also require the FILENET_PE_WS_ENABLE_BASICAUTH setting
      boolean useBasicAuthForPO = checkBasicAuthForPO();
      
      // Both the query flag and the JVM setting must be true.
      return needAuth && useBasicAuthForPO;
      
   }

  /**
   * @return whether the FILENET_PE_WS_ENABLE_BASICAUTH setting enables basic auth
   */
   private static boolean checkBasicAuthForPO()
   {
      boolean useBasicAuthForPO = false;
      
      try
      {
         // Any failure reading the setting leaves basic auth disabled.
         useBasicAuthForPO = JVMSystemConstantsEnum.FILENET_PE_WS_ENABLE_BASICAUTH
               .getBooleanValue();
      }
      catch (Throwable t)
      {
         // ignore, no impact
         logger.fine(m_className, "needAuth", "problem to get FILENET_PE_WS_ENABLE_BASICAUTH flag");
      }
      
      return useBasicAuthForPO;
   }
}
