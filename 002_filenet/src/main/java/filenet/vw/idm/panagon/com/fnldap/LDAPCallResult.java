package filenet.vw.idm.panagon.com.fnldap;

/**
 * The result of an LDAP call of the native library: whether it succeeded, and the token or the
 * library credentials it gave.
 */
public class LDAPCallResult
{
	/**
	 * These fields are set only in the constructor and have no setters, so a result never changes
	 * after the native call.
	 */
	private boolean m_ok;
	private Object m_token;
	private String m_name;
	private String m_pw;

	// called from JNI code.
	protected LDAPCallResult(boolean ok, Object token, String name, String pw)
	{
		m_ok = ok;
		m_token = token;
		m_name = name;
		m_pw = pw;
	}

	public boolean isOK()
	{
		return m_ok;
	}

	public Object getToken()
	{
		return m_token;
	}

	public String getName()
	{
		return m_name;
	}

	public String getPW()
	{
		return m_pw;
	}
}
