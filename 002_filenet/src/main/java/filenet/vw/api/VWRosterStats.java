package filenet.vw.api;

import java.io.Serializable;

/**
 * Statistics of a roster over a period, as the process server computes them.
 */
public class VWRosterStats implements Serializable
{
	private static final long serialVersionUID = 1L;
}
