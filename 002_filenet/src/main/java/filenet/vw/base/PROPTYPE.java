package filenet.vw.base;

/**
 * Value types of the JVM properties described by JVMSystemConstantsEnum.
 */
enum PROPTYPE
{
	/**
	 * Package-private; used only within filenet.vw.base.
	 */
	STRING, BOOLEAN, LONG, INTEGER;
}
