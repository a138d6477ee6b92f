package filenet.vw.base;

/**
 * A user name and password, as decrypted from a credential token.
 */
public class VWAuthItem
{
	private final String m_name;
	private final String m_password;

	/**
	 * Both values are kept as given and never change afterwards.
	 */
	public VWAuthItem(String name, String password)
	{
		m_name = name;
		m_password = password;
	}

	public String getName()
	{
		return m_name;
	}

	public String getPassword()
	{
		return m_password;
	}
}
