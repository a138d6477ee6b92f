package filenet.vw.api;

/**
 * An error reported by the process server: besides the keyed text it carries the server's error
 * tuple (the numeric error code) and the server's description of the cause.
 */
public class VWServerException extends VWException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so the tuple is null when the server gave none.
	 */
	private Long m_tuple;
	private String m_causeDescription;

	/**
	 * @param key              message key
	 * @param defaultText      default text, with {0} for the cause description
	 * @param tuple            the server's error tuple
	 * @param causeDescription the server's description of the cause
	 */
	public VWServerException(String key, String defaultText, Long tuple, String causeDescription)
	{
		// The cause description fills the {0} of the default text and is also kept on its own for
		// getCauseDescription.
		super(key, defaultText, causeDescription);
		m_tuple = tuple;
		m_causeDescription = causeDescription;
	}

	public Long getTuple()
	{
		return m_tuple;
	}

	public String getCauseDescription()
	{
		return m_causeDescription;
	}
}
