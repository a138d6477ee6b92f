package filenet.vw.api;

/**
 * A node of a workflow map: a step, a system (compound) step, or another node that routes
 * connect.
 */
public interface VWMapNode
{
	public String getName();

	/**
	 * The id of the node, unique in its map.
	 */
	public int getStepId();

	/**
	 * The map the node belongs to.
	 */
	public VWMapDefinition getMap();

	public String getDescription();

	public void setDescription(String description);

	public String getDocumentation();

	public void setDocumentation(String documentation);
}
