package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * A document class as the library service sends it: its name and property descriptions.
 */
public class BasicIDMDocClass implements Serializable
{
	static final private long serialVersionUID = 7440L;

	/**
	 * All fields stay null until the library service fills them.
	 */
	public String id = null;
	public String name = null;
	public BasicIDMPropertyDescription[] propDescs = null;
}
