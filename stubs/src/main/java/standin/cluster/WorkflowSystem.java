/*
 * Stand-in joint (no outside code): the process server stand-in as other stand-ins of the cluster
 * reach it. The navigator stand-in's workflow transfer hands a workflow definition to it through
 * this; standin.peserver.ClusterProcessServer implements it over its region.
 */
package standin.cluster;

import java.util.List;

public interface WorkflowSystem extends ClusterStandIn.Component {

	/** Transfers the workflow definition (XML) to the region of the connection point: its workflow identifier; the server's errors as an IllegalArgumentException. */
	String transferWorkflow(String connectionPoint, String xml);

	/** The XML of the workflows transferred to the region of the connection point (none for another). */
	List<String> transferredWorkflows(String connectionPoint);
}
