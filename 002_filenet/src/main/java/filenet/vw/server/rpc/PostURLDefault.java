/*
 * Posts calls to an HTTP or HTTPS endpoint. postString sends a text body and returns the text
 * reply. postObjects fills in default timeouts and hands off to postHttpObjects, which serializes
 * an Object array, reads an Object array back through an input filter and checks it against a
 * status header. The constructor parses the URL and query once; the protocol flag, Basic-auth flag
 * and cookie mode it sets are read by the later calls. With Basic auth over HTTPS,
 * setupBasicAuthentication takes cookies, credentials or both from the shared cookie store, and
 * returned cookies are stored after the request body is sent. Otherwise, a bearer header can be
 * taken from the container identity instead.
 */
package filenet.vw.server.rpc;

import com.fentanix.apiimpl.util.AuthToken;
import com.fentanix.apiimpl.util.ConfigValueLookup;
import com.fentanix.apiimpl.util.J2EEUtil;
import com.fentanix.apiimpl.wsi.ClientOperation;
import com.fentanix.apiimpl.wsi.Security;

import filenet.pe.ejb.client.PERPCProxyBase;
import filenet.vw.api.VWException;
import filenet.vw.base.JVMSystemConstants;
import filenet.vw.base.StringUtils;
import filenet.vw.base.logging.HTTPUtils;
import filenet.vw.base.logging.Logger;
import filenet.vw.base.util.Base64;
import filenet.vw.toolkit.utils.VWBuildStamp;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

final class PostURLDefault extends BasePostURL
{
	static final String m_className = "PostURLDefault";
	private static final String PARAM_USEBASICAUTH = "useBasicAuth";
	private static final String PARAM_COOKIEMODE = "cookieMode";
	private static final String AUTH_TOKEN_REALM_HDR = "auth-token-realm";
    /**
     * Cookies in this store are keyed by user name and by the connection's URL in the calls below.
     */
    private final HttpCookieStore cookieStore = HttpCookieStore.getCookieStore();
    protected static final Logger rpcLogger = Logger.getLogger("filenet.pe.rpc.only");
    private String url;
	/**
	 * Set from the URL protocol in the constructor; it stays false if the URL cannot be parsed.
	 */
	private boolean isHttps = false;
	/**
	 * Only used when the connection is an HttpsURLConnection; over plain HTTP no Basic header or
	 * cookies are sent.
	 */
	private boolean useBasicAuth = false;
	// Whether to make an extra read on the response stream before closing it.
	boolean tlsExtraReadObject = true;
	/**
	 * EXCLUSIVE sends stored cookies instead of Basic credentials when any exist, BOTH sends
	 * cookies and credentials, NEVER sends only credentials and neither stores nor removes
	 * cookies.
	 */
	enum CookieMode {
	    EXCLUSIVE,
	    BOTH,
	    NEVER
	}
    /**
     * Used when the query has no cookieMode value or one that parseCookieMode does not recognise.
     */
    private CookieMode cookieMode = CookieMode.BOTH;
    /**
     * Holds the last reply from postString, including exception text when the post failed.
     */
    private String response;
    
	/**
	 * Any failure here, such as a malformed URL, is swallowed and leaves isHttps, useBasicAuth,
	 * cookieMode and tlsExtraReadObject at their defaults; the URL string is still kept and only
	 * fails when a post builds a URL from it.
	 */
	public PostURLDefault(String url, String query)
	{
	    this.url = url;
	    try {
            URL u = new URL(url);
            String p = u.getProtocol();
            this.isHttps = ((p != null) && p.toLowerCase().equals("https"));
            if (query != null) {
                // Our query keys and values are all in ASCII so we do not need to provide encoding. Just use the default.
                Properties q = StringUtils.parseQueryString(query);
                String queryValue = (String) q.get(PARAM_USEBASICAUTH);
                if (queryValue != null) {
                    queryValue = queryValue.trim();
                    // Only "true" or "yes", in any case, turn Basic auth on; any other value turns
                    // it off, e.g. "1" gives false.
                    useBasicAuth = queryValue.equalsIgnoreCase("true") || queryValue.equalsIgnoreCase("yes");
                }
                queryValue = (String) q.get(PARAM_COOKIEMODE);
                if (queryValue != null) {
                    parseCookieMode(queryValue.trim());
                }
            }
            
            // Read even when there is no query; the system property overrides the field's default,
            // and true is used when the property is absent.
            tlsExtraReadObject = JVMSystemConstants.GetBooleanPrivilegedSystemPropertyWithDefault("filenet.pe.stream.extraread", true);
            rpcLogger.debug("tlsExtraReadObject:" + (tlsExtraReadObject ? "true" : "false"));	        
	    }
	    catch (Exception e) {
	        
	    }
	}
	
	/**
	 * Matching ignores case; unrecognised values, e.g. "always", leave cookieMode unchanged.
	 */
	private void parseCookieMode(String mode) {
	    if (mode.equalsIgnoreCase("both")) {
	        cookieMode = CookieMode.BOTH;
	    }
	    else if (mode.equalsIgnoreCase("exclusive")) {
	        cookieMode = CookieMode.EXCLUSIVE;
	    }
	    else if (mode.equalsIgnoreCase("never")) {
	        cookieMode = CookieMode.NEVER;
	    }
	}
	
    public String getUrl() {
        return url;
    }
	
	public String getResponse() {
	    return response;
	}

	/**
	 * Sends contents plus a line terminator as UTF-8 and joins the reply lines with "\n" without a
	 * trailing one, e.g. a reply "a\nb\n" becomes "a\nb". On failure it does not throw: the
	 * exception description is appended after any lines already read, so callers always get text
	 * back.
	 */
	public String postString(String contents)
	{
	    StringBuffer buf = new StringBuffer();
	    HttpURLConnection conn = null;
	    BufferedReader data = null;
	    boolean firstTime = true;
	    InputStream connInStream = null;
	    PrintStream outStream = null;
	    OutputStream connOutStream = null;
	    try {
	        URL theURL = new URL(url);
            conn = (HttpURLConnection) theURL.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
	        conn.connect();
	        connOutStream = conn.getOutputStream();
	        outStream = new PrintStream(connOutStream, true, "UTF-8");
	        outStream.println(contents);
	        // Closing the request stream ends the body before getInputStream asks for the reply.
	        connOutStream.close();
	        // Nulled so the finally block does not close the stream a second time.
	        connOutStream = null;
	        outStream.close();
	        outStream = null;
	        // Retrieve the response from the servlet.
	        connInStream = conn.getInputStream();
	        data = new BufferedReader(new InputStreamReader(connInStream, StringUtils.CHARSET_UTF8));
	        String line;
	        while ((line = data.readLine()) != null) {
	            if (!firstTime) {
	                buf.append("\n");
	            }
	            firstTime = false;
	            buf.append(line);
	        }
	    }
        catch (Exception ioEx) {
        	// The converted exception is only printed to standard error; the text returned is
        	// built from the original exception.
        	Exception ex = SerializationUtils.getHttpServerErrorEx(ioEx, conn);
        	ex.printStackTrace();
            buf.append(VWException.DescribeThrowableCompletely(ioEx));
        }
        finally {
	        if (connOutStream != null) {
	            try {
	                connOutStream.close();
	            }
	            catch(Exception e) { }
	        }
	        connOutStream = null;
	        if (connInStream != null) {
	            try {
	                connInStream.close();
	            }
	            catch(Exception e) { }
	        }
	        connInStream = null;
	        if (data != null){
                try {
                    data.close();
                }
                catch (Exception e) { }
            }
	    }
        response = buf.toString();
		return response;
 	}
	
	@Override
	public Object postObjects(String rpcName,
            Object[] contents,
            int connectTimeout,
            int readTimeout,
            int chunkSize,
            String userAgent,
            int version,
            Map<String, String> b64headers)
	{
		// A zero connect timeout is replaced by the system property value, 180000 ms when unset,
		// and a zero read timeout then copies the connect timeout, so with neither given both
		// become 180000; negative values pass through and are later not applied.
		if (connectTimeout == 0) {
			connectTimeout = (int) JVMSystemConstants.GetLongPrivilegedSystemPropertyWithDefault(
					"filenet.vw.api.rpc.timeout", 180000L);
		}
		if (readTimeout == 0) {
			readTimeout = connectTimeout;
		}
		// chunkSize unused
		return postHttpObjects(rpcName, contents, connectTimeout, readTimeout,
				chunkSize, userAgent, version, b64headers);	
	}
	
	/**
	 * Sets the Authorization header to the token's value as given and adds the realm header only
	 * when a realm exists; the log line masks the header value.
	 */
	private final void setupBearerAuthentication(HttpURLConnection http, String httpAuthHeader, String realm) throws Exception {

	    rpcLogger.debug(
	    		"setupBearerAuthentication: AuthToken HTTP header [Authorization: ****], "
	    				+ AUTH_TOKEN_REALM_HDR + ": " + String.valueOf(realm));

        http.setRequestProperty("Authorization", httpAuthHeader);
	    if (realm != null) {
	        http.setRequestProperty(AUTH_TOKEN_REALM_HDR, realm);
	    }
	}
	
    /**
     * The user name and password come from the SOAP envelope's username token when one exists,
     * else from the RPC header; with no user name nothing is added. Whether Cookie, Authorization
     * or both are set depends on cookieMode and on whether the store holds cookies for that user
     * and URL.
     */
    private final void setupBasicAuthentication(HttpURLConnection http, BaseRPCHeader hdr) throws Exception {
        String cookieStr = null;
        String userName = null;
        Security sec = null;
        try {
        	sec = ClientOperation.getSoapEnvelopeSecurity();
        }
        catch (Throwable e) {
			// Ignore exceptions.
		}
        if ((sec != null) && (sec.UsernameToken != null)) {
            userName = sec.UsernameToken.Username;
        }
        else {
            userName = hdr.getUserName();
        }
        if (userName != null) {
            // Retrieve cookies and insert into the request.
            cookieStr = cookieStore.getCookieString(userName, http.getURL().toURI());
            boolean haveCookies = ((cookieStr != null) && (!cookieStr.isEmpty()));
            if (haveCookies) {
                if ((cookieMode == CookieMode.EXCLUSIVE) || (cookieMode == CookieMode.BOTH)) {
                    // Set cookie into request.
                    http.setRequestProperty("Cookie", cookieStr);
                    if (rpcLogger.isDebugEnabled()) {
                        rpcLogger.debug("Authorization: Cookie ****");
                        rpcLogger.debug("Authorization: Cookie " + (http.getRequestProperty("Cookie") != null ? "****" : "null"));
                    }
                }
            }
            // E.g. EXCLUSIVE with stored cookies skips this block; EXCLUSIVE without cookies, BOTH
            // and NEVER add credentials whenever a password is known.
            if ((cookieMode == CookieMode.NEVER) || (cookieMode == CookieMode.BOTH) ||
                (!haveCookies && (cookieMode == CookieMode.EXCLUSIVE))) {
                // Insert basic authentication; the credentials are encoded as UTF-8.
                String password;
                if ((sec != null) && (sec.UsernameToken != null)) {
                    password = sec.UsernameToken.Password;
                }
                else {
                    password = hdr.getPw();
                }
                if (password != null) {
                    String authStr = userName + ":" + password;
                    // The "user:password" pair is turned into UTF-8 bytes before Base64 encoding.
                    String encodedAuthStr = Base64.encode(authStr.getBytes("UTF-8"));
                    String authHeader = "Basic " + encodedAuthStr;
                    rpcLogger.debug("Authorization: Basic");
                    http.setRequestProperty("Authorization", authHeader);
                }
            }
            if (rpcLogger.isDebugEnabled()) {
                // Trace all request header key/value pairs.
                Map<String, java.util.List<String>> headerMap = http.getRequestProperties();
                for (Map.Entry<String, java.util.List<String>> e : headerMap.entrySet()) {
                    String key = e.getKey();
                    java.util.List<String> valueList = e.getValue();
                    String valueStr = "";
                    StringBuffer sb = new StringBuffer(valueStr);
                    if (valueList == null) {
                        sb.append("null");
                    }
                    else {
                        for (String s : valueList) {
                            if (sb.length() != 0) {
                                sb.append(", ");
                            }
                            sb.append(s);
                        }
                    }
                    valueStr = sb.toString();
                    // Credentials and cookies are not written to the log.
                    if ("Authorization".equalsIgnoreCase(key) || "Cookie".equalsIgnoreCase(key)) {
                        valueStr = "****";
                    }
                    rpcLogger.debug("Request Header: " + key + " = " + valueStr);
                }
            }
        }    
    }
	
    /**
     * Performs one request: it picks authentication, sets timeouts and headers, writes contents as
     * one serialized Object[], reads an Object[] reply and returns
     * SerializationUtils.checkResponse's result. When Basic auth over HTTPS applies, contents[0]
     * must be a BaseRPCHeader. A connect failure becomes a RuntimeException wrapping a
     * ConnectException that names the URL, and a VWException passes through unchanged. Other
     * failures are converted by getHttpServerErrorEx and wrapped in a RuntimeException.
     */
    private Object postHttpObjects(String rpcName,
            Object[] contents,
            int connectTimeout,
            int readTimeout,
            int chunkSize,
            String userAgent,
            int version,
            Map<String, String> b64headers)
	{
        String m_method = "postHttpObjects:" + rpcName;
		HttpURLConnection conn = null;
		ObjectOutputStream os = null;
		ObjectInputStream ins = null;
		OutputStream connOutStream = null;
		InputStream connInStream = null;

		try {
            if (rpcLogger.isFinest()) {
                rpcLogger.finest(m_className, m_method, "Enter");
            }		    
            URL theURL = new URL(url);
            conn = (HttpURLConnection)theURL.openConnection();

			boolean autoDetectAuthToken = false;

            boolean autoDetectLTPA = ConfigValueLookup.getValueAsBoolean("FileNet.WSI.AutoDetectLTPAToken", false);
            if(!autoDetectLTPA) {
            	// AuthToken detection is only consulted when LTPA detection is off.
            	autoDetectAuthToken = ConfigValueLookup.getValueAsBoolean("com.fentanix.authentication.wsi.AutoDetectAuthToken", false);
            }

            if (rpcLogger.isFinest()) {
                rpcLogger.finest(m_className, m_method, " Returned values LTPA:  "+autoDetectLTPA+" :: AuthToken:"+autoDetectAuthToken);
            }

            // Basic auth takes priority: when it applies, the container identity is not checked
            // for a token at all.
            if (useBasicAuth && (conn instanceof HttpsURLConnection)) {
                try {
                    BaseRPCHeader hdr = ((BaseRPCHeader)contents[0]);
                    setupBasicAuthentication(conn, hdr);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw e;
                }
            }
            // If configured, retrieve the Java EE container identity, if possible, and if it contains
            // an AuthToken instance, extract the Authorization header from it and use it.
            else if (autoDetectAuthToken) {
            	com.fentanix.apiimpl.util.AuthToken authToken = J2EEUtil.getInstance().getAuthTokenFromSubject();
            	rpcLogger.debug("setupBasicAuthentictation: Got AuthToken: " + authToken);
            	if (authToken != null && authToken.usesHttpAuthHeader()) {
            		setupBearerAuthentication(conn, authToken.getHttpAuthHeader(), authToken.getRealm());
            	}
            }			
            if (isHttps) {
            }
            try {
	            // Only positive timeouts are applied; zero or negative values keep the
	            // connection's own defaults.
	            if (connectTimeout > 0) {
	            	conn.setConnectTimeout(connectTimeout);
	            }
	            if (readTimeout > 0) {
	            	conn.setReadTimeout(readTimeout);
	            }
	            // A non-positive chunk length makes HttpURLConnection use its default chunk size,
	            // so the body is streamed rather than buffered to learn its length.
	            conn.setChunkedStreamingMode(-1);
            }
            catch (Throwable t) {
            	// Ignore failures to set timeouts or streaming mode.
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("Date", SerializationUtils.HTTPGMTDate(new Date()));
            conn.setRequestProperty("Content-Type", "application/binary");

            conn.setRequestProperty("X-FNP8PE-API", rpcName);
            conn.setRequestProperty("X-FNP8PE-APIVER", Integer.toString(version));
            conn.setRequestProperty("X-FNP8PE-APIBUILD", VWBuildStamp.buildLine);
            // Caller headers are set after the fixed ones and the headers map after those, so a
            // later source replaces an earlier value for the same header name.
            if (b64headers != null) {
	            Set<String> keys = b64headers.keySet();
	            for (String s : keys) {
	            	conn.setRequestProperty(s, b64headers.get(s));
	            }
            }
            if (headers != null) {
	            Set<String> keys = headers.keySet();
            	for (String s : keys) {
            		conn.setRequestProperty(s, headers.get(s));
            	}
            }
            conn.setDoOutput(true);
            conn.setUseCaches(false);

			long startTime = System.nanoTime();
			
			//
            //Send request to servlet
			conn.connect();
			//
	        
			long elapsed = System.nanoTime() - startTime;
			// Stats get whole milliseconds, e.g. 12,345,678 ns is recorded as 12, while the timing
			// message gets the unconverted value.
			RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats("PostURLDefault.postHttpObjects.connect", elapsed / 1000000L);
			PERPCProxyBase.writeTimingMessage("http:connect", elapsed);

			// writing request
			startTime = System.nanoTime();
			
            connOutStream = conn.getOutputStream();
            os = new ObjectOutputStream(connOutStream);
            // Write the contents array as a single object.
            os.writeObject(contents);
            // Flushing and closing here completes the body before the response is requested.
            connOutStream.flush();
            connOutStream.close();
            // Nulled so the finally block does not flush a stream that is already closed.
            connOutStream = null;
            
			elapsed = System.nanoTime() - startTime;
			RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats("PostURLDefault.postHttpObjects.send", elapsed / 1000000L);
            PERPCProxyBase.writeTimingMessage("http:send", elapsed);

			// response
			startTime = System.nanoTime();
			
			// Store the cookies returned by the server for this user.
            if (useBasicAuth && (conn instanceof HttpsURLConnection) && (cookieMode != CookieMode.NEVER)) {
                String userName = null;
                Security sec = null;
                try {
                    sec = ClientOperation.getSoapEnvelopeSecurity();
                }
                catch (Throwable e) {
                    // Ignore exceptions, use our own header.
                }
                if ((sec != null) && (sec.UsernameToken != null)) {
                    userName = sec.UsernameToken.Username;
                }
                else {
                    BaseRPCHeader hdr = ((BaseRPCHeader)contents[0]);
                    userName = hdr.getUserName();
                }
                cookieStore.storeReturnedCookies(userName, conn);
            }
            
            connInStream = conn.getInputStream();
            ins = new ObjectInputStream(connInStream);
            // Classes that RPC_CLASSES does not accept are rejected while the reply is
            // deserialized.
            ins.setObjectInputFilter(BasePostURL.RPC_CLASSES);

            Object[] o = (Object[])ins.readObject();

			elapsed = System.nanoTime() - startTime;
			RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats("PostURLDefault.postHttpObjects.receive", elapsed / 1000000L);
            PERPCProxyBase.writeTimingMessage("http:receive", elapsed);

			// Without an X-PE-RPCCode header the code stays 200; a non-numeric value makes
			// parseInt throw, and the general handler below wraps that exception.
			int			sCode = 200;
			String s = conn.getHeaderField("X-PE-RPCCode");
			if (s != null)
				sCode = Integer.parseInt(s);

			return SerializationUtils.checkResponse(rpcName, sCode, o);
        }
        catch (ConnectException cex)
        {
            // The new exception's message is the URL, and it keeps the original stack trace.
            ConnectException c = new ConnectException(url);
            c.setStackTrace(cex.getStackTrace());
            throw new RuntimeException(c);
        }
        catch (VWException ex) {
            throw ex;
        }
		catch (Exception ioEx) {
			// On HttpRetryException the user's stored cookies are removed through the cookie store
			// before the exception is wrapped; failures while doing so are logged and ignored.
			if (ioEx instanceof HttpRetryException) {
	            if (useBasicAuth && (conn instanceof HttpsURLConnection) && (cookieMode != CookieMode.NEVER)) {
	                String userName = null;
	                Security sec = null;
	                try {
	                    sec = ClientOperation.getSoapEnvelopeSecurity();
	                }
	                catch (Throwable t) {
	                    rpcLogger.debug("Exception on retrieving userName, ignored: " + t);
	                }
	                if ((sec != null) && (sec.UsernameToken != null)) {
	                    userName = sec.UsernameToken.Username;
	                }
	                else {
	                    BaseRPCHeader hdr = ((BaseRPCHeader)contents[0]);
	                    userName = hdr.getUserName();
	                }
	                try {
	                    cookieStore.removeStoredCookies(userName, conn);
	                }
	                catch (Exception e) {
	                    rpcLogger.debug("Exception on removing stored cookie, ignored: " + e);
	                }
	            }
			}
			throw new RuntimeException(SerializationUtils.getHttpServerErrorEx(ioEx, conn));
		}
		finally {
			
			// Response headers are traced on every path out of the method, including failures.
			HTTPUtils.traceHTTPResponseHeaders(url, conn, "PostURLDefault", rpcName);
						
			if (ins != null) {
	            // EOF, I/O and class-not-found errors from the extra read are caught, so the
	            // stream is still closed afterwards.
	            if (tlsExtraReadObject) {
	                try {
	                    // make an extra call to client ObjectInputStream. 
	                    // If the response does not have more, it should return
	                    Object[] os1 = (Object[])ins.readObject();
	                }
	                catch (EOFException e) {
	                    // ignore.
	                }
	                catch (IOException e) {
	                    rpcLogger.debug("IOException on extra readObject, ignored");
	                }
	                catch (ClassNotFoundException e) {
	                    rpcLogger.debug("ClassNotFoundException on on extra readObject, ignored");
	                }	                
	            }
			    try {
			        ins.close();
			    }
			    catch(Exception e) { }
			}
			if (os != null) {
			    try {
			        os.close();
			    }
			    catch(Exception e) { }
			}
			// The stream is non-null here only when a failure came before it was closed above, and
			// it is flushed but not closed.
			if (connOutStream != null) {
			    try {
			        connOutStream.flush();
			    }
			    catch(Exception e) { }
			}
			if (connInStream != null) {
			    try {
			        connInStream.close();
			    }
			    catch(Exception e) { }
			}
	        if (rpcLogger.isFinest()) {
	            rpcLogger.finest(m_className, m_method, "Exit");
	        }
		}	
	}
}
