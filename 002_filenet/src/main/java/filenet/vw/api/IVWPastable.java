package filenet.vw.api;

/**
 * Marks a definition that can be pasted.
 */
public interface IVWPastable
{
	// marker interface only
}
