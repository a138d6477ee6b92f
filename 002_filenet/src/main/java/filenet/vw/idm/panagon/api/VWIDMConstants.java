package filenet.vw.idm.panagon.api;

/**
 * Constants of the library service.
 */
public interface VWIDMConstants
{
}
