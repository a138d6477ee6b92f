package filenet.vw.api;

import java.io.Serializable;

/**
 * The description of a step processor (the application that opens a step) known to the process server.
 */
public class VWStepProcessorInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
}
