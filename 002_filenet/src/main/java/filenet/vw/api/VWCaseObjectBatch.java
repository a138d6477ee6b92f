package filenet.vw.api;

import java.io.Serializable;

/**
 * A batch of case objects updated together with the work items that are saved.
 */
public class VWCaseObjectBatch implements Serializable
{
	private static final long serialVersionUID = 1L;
}
