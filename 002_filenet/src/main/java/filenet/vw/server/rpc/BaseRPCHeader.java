/*
 * Carries an RPC caller's identity, locale, host and protocol version across serialization, with
 * the credentials held as a Base64 or AES token. setToken builds the token, and getUserName and
 * getPw decode it on demand through extract. The password and description fields are transient, so
 * a deserialized header carries only the token and rebuilds the password from it on first use. The
 * static checks compare client and server protocol versions and throw a VWException on any
 * mismatch.
 */
package filenet.vw.server.rpc;

import filenet.vw.api.VWException;
import filenet.vw.base.StringUtils;
import filenet.vw.base.VWAuthItem;
import filenet.vw.base.VWConvertAES;
import filenet.vw.base.util.Base64;
import filenet.vw.toolkit.utils.VWBuildStamp;

import java.io.Serializable;
import java.util.Locale;

public abstract class BaseRPCHeader implements Serializable
{
	public static final long serialVersionUID = 2L;
	
	public final String buildVersion = VWBuildStamp.buildLine;
	
	public int version;
	
	public String clientHostIp;
	public String clientHostName;
	public String guid;
	
	public Locale clientLocale;
	
	public String tenantId = null;

    private String userName = null;	
	public String realm;
	private String tk = null;
	private boolean encrypted = false;    // false means Base64 token, true means AES token

	/**
	 * These are never serialized, so a received header starts with both null.
	 */
	private transient String pw = null;
	private transient String desc = null;
	public String toString()
	{
		// Built on the first call and cached, so later changes to userName or locale do not show
		// here.
		if (desc == null)
			desc = userName + ":" + clientHostIp + ":" + clientLocale;
		return desc;
	}

	public String getTk()
	{
		return tk;
	}
	// convert header, tk to userName and pw
	private void extract()
	{
		if (tk == null)
			return;
		
		// Decryption errors are rethrown unchecked, and a null result is treated as unreadable
		// credentials.
		if(encrypted)
		{
			VWConvertAES dec= new VWConvertAES();
			VWAuthItem item= null;
			try{
				item= dec.getDString(tk);
			}
			catch(Exception e){
				throw new RuntimeException(e);
			}
			if(item == null)
				throw new IllegalArgumentException("Invalid header, unable to decrypt credentials");
			userName = item.getName();
			pw = item.getPassword();		
		}
		else
		{
			// token is base64 of base64(userName) + ":" + base64(password)
			String s = new String(Base64.decode(tk), StringUtils.CHARSET_UTF8);
			// The first colon splits the encoded user name from the encoded password.
			int delimIndex = s.indexOf(':');
			if (delimIndex == -1)
				throw new IllegalArgumentException("Invalid header, unable to retrieve credentials");
			userName = new String(Base64.decode(s.substring(0, delimIndex)), StringUtils.CHARSET_UTF8);
			pw = new String(Base64.decode(s.substring(delimIndex + 1)), StringUtils.CHARSET_UTF8);
		}
	}
	public synchronized String getUserName()
	{
		// A name given to the constructor or to setUserName is returned without reading the token.
		if (userName==null)
			extract();
		return userName;
	}
	
	public synchronized void setUserName(String username)
	{
		this.userName = username;
	}
	
	public synchronized String getPw()
	{
		// When a token exists, extract also overwrites userName with the name in the token,
		// replacing any name that was set separately.
		if (pw==null)
			extract();
		return pw;
	}
	public void setToken(String _username, String _pw, boolean encrypted)
	{
		this.encrypted = encrypted;
		if(!encrypted)
		{
			// For user "a" and password "b", the token is the Base64 of Base64("a") + ":" +
			// Base64("b"), and extract reverses these steps.
			tk = Base64.encode((Base64.encode(_username.getBytes(StringUtils.CHARSET_UTF8)) + ":" + Base64.encode(_pw.getBytes(StringUtils.CHARSET_UTF8))).getBytes(StringUtils.CHARSET_UTF8));	
		}
		else
		{
			VWConvertAES enc= new VWConvertAES();
			try{
				// Each call uses a fresh converter set to its defaults, and extract likewise makes
				// its own converter for decryption.
				enc.setUseDefault();
				tk= enc.getEString(_username, _pw);	
			}
			catch(Exception e){
				throw (e instanceof VWException) ? (VWException) e : new RuntimeException(e);
			}
		}
		
	}	

	public BaseRPCHeader()
	{}

	/**
	 * constructor with instance fields; host address and name are taken from the local host
	 * 
	 * @param _version RPC version
	 * @param _guid guid string
	 * @param _clientLocale desired locale
	 * @param _userName User name string
	 * @param _realm Realm name string
	 */
	public BaseRPCHeader(int _version, String _guid, 
						 Locale _clientLocale, String _userName, String _realm)
	{
		this.version = _version;
		this.clientHostIp = HostName.getLocalHostAddress();
		this.clientHostName = HostName.getLocalHostName();
		this.guid = _guid;
		this.clientLocale = _clientLocale;
		this.userName = _userName;
		this.realm = _realm;
	}
	
	public String getRPCVersionInfo()
	{
		// Version 5 gives "5:::" followed by the build line.
		return version + ":::" + buildVersion;
	}
	
    public static void CheckClientVersion(int clientVersion, String clientBuild, int serverVersion, Throwable root)
   	{
	   	// Versions appear in hex in the message, so client 32 and server 33 show as "20" and "21".
	   	// A null build shows as NOBUILD, and root, when given, becomes the cause.
	   	if ((clientVersion != serverVersion))
	   	{
	   		VWException e = new VWException("client.version.mismatched", 
           						"Client version ({0} {1}) is not matched with Server ({2} {3}).", 
           						new Object[] {Integer.toHexString(clientVersion), clientBuild == null ? "NOBUILD" : clientBuild, 
           										Integer.toHexString(serverVersion), VWBuildStamp.buildLine});
	   		if (root != null)
	   	   		e.setCause(root);
	   		throw e;
	   	}

   	}

   	public static void CheckServerVersion(int serverVersion, String serverBuild, int clientVersion, Throwable root)
   	{
      	// Mirrors CheckClientVersion from the client side: the local build line fills the client
      	// slot and serverBuild fills the server slot.
      	if (clientVersion != serverVersion)
      	{
      		VWException e = new VWException("client.version.mismatched", 
									"Client version ({0} {1}) is not matched with Server ({2} {3}).", 
									new Object[] {Integer.toHexString(clientVersion), VWBuildStamp.buildLine, 
													Integer.toHexString(serverVersion), serverBuild == null ? "NOBUILD" : serverBuild});
      		if (root != null)
      			e.setCause(root);
      		throw e;
      	}
   	}
}
