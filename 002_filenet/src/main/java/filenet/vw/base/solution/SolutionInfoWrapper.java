package filenet.vw.base.solution;

import java.io.Serializable;

/**
 * The files of a solution together with the context they belong to.
 */
public class SolutionInfoWrapper implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SolutionContextInfo m_contextInfo;

	public SolutionInfoWrapper(SolutionContextInfo contextInfo)
	{
		// Kept as given and may be null; the getter returns the same object.
		m_contextInfo = contextInfo;
	}

	public SolutionContextInfo getSolutionContextInfo()
	{
		return m_contextInfo;
	}
}
