/*
 * Stand-in for the process server of the deployment on the cluster: joins the cluster stand-in
 * with a ProcessServerStandIn (seed peserver.xml) on the host of the content server's route, where
 * the process client finds the process server of a connection point (on the CE URI's host).
 * Other stand-ins (the navigator's workflow transfer) reach its region as the WorkflowSystem.
 */
package standin.peserver;

import filenet.vw.api.VWTransferResult;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.cluster.WorkflowSystem;

public class ClusterProcessServer implements WorkflowSystem
{
	private PEConfiguration conf;

	@Override
	public void join(ClusterStandIn cluster) throws Exception
	{
		String host = null;
		for (JSONObject route : cluster.select("Route", null))
		{
			if (route.getJSONObject("metadata").getString("name").endsWith("-cpe-stateless-route"))
				host = route.getJSONObject("spec").getString("host");
		}
		if (host == null)
			return;
		String baseURL = "https://" + host + (cluster.port() == 443 ? "" : ":" + cluster.port());
		conf = PEConfiguration.fromDefaultSeed();
		new ProcessServerStandIn(conf, baseURL, cluster::addHandler);
	}

	@Override
	public String transferWorkflow(String connectionPoint, String xml)
	{
		if (conf == null || !conf.getConnectionPoint().equals(connectionPoint))
			throw new IllegalArgumentException("There is no process server at connection point " + connectionPoint + ".");
		VWTransferResult result = conf.transferWorkflow(xml);
		if (!result.success())
			throw new IllegalArgumentException(String.join(" ", result.getErrors()));
		return result.getVersion();
	}

	@Override
	public List<String> transferredWorkflows(String connectionPoint)
	{
		return conf != null && conf.getConnectionPoint().equals(connectionPoint) ? conf.getWorkflows() : Collections.<String>emptyList();
	}
}
