/*
 * Keeps HTTP cookies per user name in one static map of CookieManager instances, shared by every
 * caller through the single instance from getCookieStore. storeReturnedCookies files a response's
 * cookie headers under the user and sets each stored cookie's max age to the configured value.
 * getCookieString then builds a Cookie header value for a URI, and removeStoredCookies drops that
 * URI's cookies, along with the user's manager once it holds none. Store and remove return at once
 * for a null user name.
 */
package filenet.vw.server.rpc;

import com.fentanix.apiimpl.util.ConfigValueLookup;

import filenet.vw.base.logging.Logger;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HttpCookieStore
{
	private final static Logger logger = Logger.getLogger("filenet.pe.rpc.only");

	private static final ConcurrentHashMap<String, CookieManager> cookieJar =
		new ConcurrentHashMap<String, CookieManager>();
	
	private static final HttpCookieStore cookieStore = new HttpCookieStore();
	
	/**
	 * Read in seconds, because it feeds HttpCookie.setMaxAge; it is 600 when the setting is
	 * absent.
	 */
	private static final long HTTP_COOKIE_EXPIRATION =
		ConfigValueLookup.getValueAsInt("FileNet.WSI.HttpCookieMaxAge", 600);
	
	private HttpCookieStore()
	{
		// private constructor.
	}
	
	final void storeReturnedCookies(String userName,
			URLConnection httpConn)
		throws Exception
	{
		if (userName == null)
			return;
		
		Map<String, List<String>> responseHeaders =  httpConn.getHeaderFields();
		if (responseHeaders.isEmpty())
			return;
		
		logger.debug("Storing cookies for user: \""+userName+
				"\" from URL: \""+httpConn.getURL()+"\".");

		CookieManager cookieManager = cookieJar.get(userName);
		if (cookieManager == null)
		{
			CookieManager newCookieManager = new CookieManager();
			do
			{
				// putIfAbsent returns null when it inserts, so the first pass loops once more and
				// the second pass returns the manager it just stored. If another thread stored one
				// first, that one is used and newCookieManager is dropped.
				cookieManager = cookieJar.putIfAbsent(userName, newCookieManager);
				if (cookieManager != null)
					break;
			} while(true);
		}
		
		URI uri = httpConn.getURL().toURI();
		// The CookieManager parses the cookie headers in the response map and files them under
		// this URI.
		cookieManager.put(uri, responseHeaders);
		
		CookieStore cookieStore = cookieManager.getCookieStore();
		if (cookieStore != null)
		{
			List<HttpCookie> cookies = cookieStore.getCookies();
			// Walks from the end and skips any index that is no longer present, rather than
			// failing.
			for (int i = cookies.size() - 1; i >= 0; i--)
			{
				HttpCookie cookie = null;
				try
				{
					cookie = cookies.get(i);
				} catch (IndexOutOfBoundsException ex)
				{
					continue;
				}
				
				long maxAge = cookie.getMaxAge();
				// Every cookie in the store, including those from earlier responses, gets the
				// configured max age, replacing what the server sent.
				if (maxAge != HTTP_COOKIE_EXPIRATION)
					cookie.setMaxAge(HTTP_COOKIE_EXPIRATION);
	
				if (logger.isDebugEnabled())
				{
					logger.debug("Found cookie to store with name: \""+cookie.getName()+
							"\", domain: \""+cookie.getDomain()+"\", path: \""+cookie.getPath()+
							"\", max age: \""+cookie.getMaxAge()+"\", version: "+
							"\""+cookie.getVersion()+"\", port list: \""+cookie.getPortlist()+
							"\", discard: \""+cookie.getDiscard()+"\", secure: \""+
							cookie.getSecure()+"\", comment: \""+cookie.getComment()+
							"\", comment URL: \""+cookie.getCommentURL()+"\".");
				}
			}
		}
	}
	
    final void removeStoredCookies(
    		String userName,
    		URLConnection httpConn)
		throws Exception
	{
    	if (userName == null)
    		return;
    	
    	CookieManager cookieManager = cookieJar.get(userName);
    	if (cookieManager == null)
    		return;
    	
    	URI uri = httpConn.getURL().toURI();
		CookieStore cookieStore = cookieManager.getCookieStore();

		// copy first, so the store can be modified while iterating
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		// Only cookies that match this URI are removed, so cookies for other URIs keep the user's
		// manager in the map.
		cookies.addAll(cookieStore.get(uri));
		for (HttpCookie cookie : cookies)
		{
			cookieStore.remove(uri, cookie);
		}
		
		if (cookieStore.getCookies().isEmpty())
			cookieJar.remove(userName);
	}
	

	/**
	 * CookieManager.get needs a map of request headers; this empty, unmodifiable one adds none.
	 */
	private static final Map<String, List<String>> dummyMap =
			Collections.unmodifiableMap(new HashMap<String, List<String>>());
	
    final String getCookieString(String userName, URI uri)
	{
		// Stays null when the user has no cookie manager.
		String allCookieStr = null;
		StringBuffer allCookieStrBuf = new StringBuffer();
		
    	CookieManager cookieManager = cookieJar.get(userName);
    	if (cookieManager != null)
    	{
    		try
    		{
    			Map<String, List<String>> cookieMap = cookieManager.get(uri, dummyMap);
    			List<String> cookieList = cookieMap.get("Cookie");
    			for (String cookieInfo : cookieList)
    			{
    				if (allCookieStrBuf.length() > 0)
    					allCookieStrBuf.append("; ");
    				
    				// Anything after the first semicolon in an entry is cut off, so the entries
    				// "A=1" and "B=2;x" join as "A=1; B=2".
    				int index = cookieInfo.indexOf(';');
    				if (index > 0)
    					cookieInfo = cookieInfo.substring(0, index);

    				allCookieStrBuf.append(cookieInfo);
    			}
    		} catch (IOException ex)
    		{
    			// ignored
    		}
    		
    		// An empty string means the user has a manager but the cookie list was empty or the
    		// lookup threw IOException.
    		allCookieStr = allCookieStrBuf.toString();
    		logger.debug("Retrieved cookie string of length: "+allCookieStr.length());
    	}
	
        return allCookieStr;
	}
	
	public static final HttpCookieStore getCookieStore()
    {
		return cookieStore;
    }
}
