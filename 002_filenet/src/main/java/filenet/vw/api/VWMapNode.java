package filenet.vw.api;

/**
 * A node of a workflow map: a step, a system (compound) step, or another node that routes
 * connect.
 */
public interface VWMapNode
{
	/**
	 * Nodes are found by id, not by name: VWMapDefinition.getStep matches getStepId, and
	 * createStep numbers new steps past the highest id.
	 */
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

	/**
	 * The names of the node's attributes, in the order they were added.
	 */
	public String[] getAttributeNames();

	/**
	 * The field type (VWFieldType) of the named attribute, or 0 when the node has no such attribute.
	 */
	public int getAttributeType(String name);

	/**
	 * The workflow fields the named attribute takes its values from, or null when the node has no
	 * such attribute.
	 */
	public String[] getAttributeFields(String name);

	/**
	 * Adds the named attribute, or changes its type and fields when the node has it already.
	 */
	public void setAttribute(String name, int type, String[] fields);

	/**
	 * Removes the named attribute.
	 */
	public void deleteAttribute(String name);
}
