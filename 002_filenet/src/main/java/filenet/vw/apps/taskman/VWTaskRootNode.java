package filenet.vw.apps.taskman;

/**
 * The root of the task manager's tree.
 */
public class VWTaskRootNode extends VWTaskBaseNode
{
	private static final long serialVersionUID = 1L;

	/**
	 * The node's name, passed to VWTaskBaseNode.
	 */
	public VWTaskRootNode(String name) throws Exception
	{
		super(name);
	}
}
