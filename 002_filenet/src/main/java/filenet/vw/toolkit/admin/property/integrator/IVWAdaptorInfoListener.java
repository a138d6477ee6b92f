package filenet.vw.toolkit.admin.property.integrator;

/**
 * Told when the adaptor info of a component queue changes (for example its queue definition is
 * replaced), so a page can reload what it shows.
 */
public interface IVWAdaptorInfoListener
{
	/**
	 * Called after the new definition is stored, so the getters already return it.
	 */
	void adaptorInfoChanged();
}
