/*
 * Stand-in for the process server of the deployment on the cluster: joins the cluster stand-in
 * with a ProcessServerStandIn (seed peserver.xml) on the host of the content server's route, where
 * the process client finds the process server of a connection point (on the CE URI's host).
 */
package standin.peserver;

import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class ClusterProcessServer implements ClusterStandIn.Component
{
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
		new ProcessServerStandIn(PEConfiguration.fromDefaultSeed(), baseURL, cluster::addHandler);
	}
}
