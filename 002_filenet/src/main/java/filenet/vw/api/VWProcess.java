package filenet.vw.api;

import java.io.Serializable;

/**
 * A workflow in progress (a process) as the process server returns it.
 */
public class VWProcess implements Serializable
{
	private static final long serialVersionUID = 1L;
}
