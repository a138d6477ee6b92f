package filenet.vw.base.solution;

import java.io.Serializable;

/**
 * Says which solution file a solution file call is about and through which API it goes.
 */
public class SolutionFileContextInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** API use type of the content engine API alone (no case management classes). */
	public static final int API_USE_CE = 1;

	private final int m_apiUseType;

	/**
	 * @param apiUseType API_USE_CE (1) for the content engine API alone; other values try the case
	 *                   management API first
	 */
	public SolutionFileContextInfo(int apiUseType)
	{
		// Any int is kept as given; no value is checked against API_USE_CE here.
		m_apiUseType = apiUseType;
	}

	public int getApiUseType()
	{
		return m_apiUseType;
	}
}
