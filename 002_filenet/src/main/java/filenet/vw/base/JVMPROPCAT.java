/*
 * Declares a package-private enum of seven property categories.
 */
package filenet.vw.base;

enum JVMPROPCAT 
{
	SYSTEM, CMv1, CMv2, GENERAL, API, INTERNAL, POWS;
}
