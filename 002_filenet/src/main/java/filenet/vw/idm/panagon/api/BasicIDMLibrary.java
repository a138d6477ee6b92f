package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * A library of the neighborhood as the library service sends it, with the remote library object
 * that does the work.
 */
public class BasicIDMLibrary implements Serializable
{
	/**
	 * Same serialVersionUID as the other api classes.
	 */
	static final private long serialVersionUID = 7440L;

	public String id = null;
	public String label = null;
	public int sysType = 0;
	public String systemVersion = null;
	public boolean hasROSupport = false;
	public boolean useNWCred = false;
	/**
	 * The remote library that does the work; the constructor stores every value unchecked.
	 */
	public IFnIDMLibrary lib = null;

	public BasicIDMLibrary(String id, String label, int sysType, String systemVersion, boolean hasROSupport,
			boolean useNWCred, IFnIDMLibrary lib)
	{
		this.id = id;
		this.label = label;
		this.sysType = sysType;
		this.systemVersion = systemVersion;
		this.hasROSupport = hasROSupport;
		this.useNWCred = useNWCred;
		this.lib = lib;
	}
}
