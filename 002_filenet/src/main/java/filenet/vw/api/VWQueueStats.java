package filenet.vw.api;

import java.io.Serializable;

/**
 * Statistics of a queue over a period, as the process server computes them.
 */
public class VWQueueStats implements Serializable
{
	private static final long serialVersionUID = 1L;
}
