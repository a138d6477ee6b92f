package filenet.vw.base;

import java.io.Serializable;

/**
 * The settings of an upgrade of a process store configuration.
 */
public class PEUpgradeProperties implements Serializable
{
	/**
	 * Fixed so the serialised form stays readable as long as the class keeps its shape.
	 */
	private static final long serialVersionUID = 1L;
}
