package filenet.vw.idm.toolkit;

/**
 * The contents of a container item, as fetched from its library.
 */
public class IVWIDMContents
{
}
