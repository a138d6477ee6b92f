package filenet.vw.base.solution;

import java.io.Serializable;

/**
 * A solution file together with the context it belongs to.
 */
public class SolutionFileWrapper implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SolutionContextInfo m_contextInfo;

	public SolutionFileWrapper(SolutionContextInfo contextInfo)
	{
		// Kept as given and may be null; the getter returns the same object.
		m_contextInfo = contextInfo;
	}

	public SolutionContextInfo getSolutionContextInfo()
	{
		return m_contextInfo;
	}
}
