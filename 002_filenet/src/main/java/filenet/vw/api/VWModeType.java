package filenet.vw.api;

/**
 * The direction of a parameter: passed in, passed out, or both.
 */
public final class VWModeType
{
	public static final int MODE_TYPE_IN = 1;
	public static final int MODE_TYPE_OUT = 2;
	public static final int MODE_TYPE_IN_OUT = 3;

	/**
	 * Indexed by mode - 1, so the order must follow the constants: MODE_TYPE_OUT (2) gives "out".
	 */
	private static final String[] NAMES = { "in", "out", "inout" };

	private VWModeType()
	{
	}

	public static boolean isValid(int mode)
	{
		// Relies on the three constants being consecutive.
		return mode >= MODE_TYPE_IN && mode <= MODE_TYPE_IN_OUT;
	}

	/**
	 * "in", "out" or "inout"; null for a mode that is not valid.
	 */
	public static String typeToString(int mode)
	{
		return isValid(mode) ? NAMES[mode - 1] : null;
	}
}
