package filenet.vw.toolkit.utils;

import filenet.vw.base.VWCommandLineArgsEx;

/**
 * The options given to a screen application on its command line ("/name value",
 * "/name=value" or a bare "/flag"), read as VWCommandLineArgsEx reads them.
 */
public class VWCommandLineArgs extends VWCommandLineArgsEx
{
	public VWCommandLineArgs(String[] args)
	{
		// All parsing is done in VWCommandLineArgsEx.
		super(args);
	}
}
