package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * An item of a library as the library service sends it to its clients: a document, folder or
 * stored search value.
 */
public interface BasicIDMItem extends Serializable
{
}
