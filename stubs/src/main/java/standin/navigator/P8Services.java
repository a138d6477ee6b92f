/*
 * Stand-in for the repository services of the content navigator (.../jaxrs/p8/<service>) as the
 * program's navigator clients call them. A repository configuration of the navigator stand-in
 * names an object store; the services work on that object store of the content repository
 * stand-in (com.fentanix.api over its in-memory repository in this JVM), as the repository user
 * of the "navigator" data section, so what they show and change is the repository's own state.
 */
package standin.navigator;

import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.UserContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

class P8Services {

	private final NavigatorStandIn navigator;
	private final Connection connection;

	P8Services(NavigatorStandIn navigator) {
		this.navigator = navigator;
		this.connection = Factory.Connection.getConnection(navigator.data.optString("repositoryUri", "standin://repository"));
	}

	void handle(HttpExchange exchange, String service, Map<String, String> params) throws IOException {
		JSONObject repository = navigator.config("RepositoryConfig").get(String.valueOf(params.get("repositoryId")));
		if (repository == null) {
			NavigatorStandIn.send(exchange, NavigatorStandIn.error("2001", "The repository " + params.get("repositoryId") + " does not exist."));
			return;
		}
		JSONObject answer;
		try {
			switch (service) {
			case "logon":
				answer = inObjectStore(repository, os -> new JSONObject().put("repositoryId", repository.getString("id"))
						.put("objectStoreName", os.get_DisplayName()).put("userId", navigator.data.optString("repositoryUser")));
				break;
			default:
				ClusterStandIn.send(exchange, 404, new JSONObject().put("message", "Unknown service p8/" + service));
				return;
			}
		} catch (EngineRuntimeException e) {
			answer = NavigatorStandIn.error("2000", e.getMessage());
		}
		NavigatorStandIn.send(exchange, answer);
	}

	/** The workflow connection points of the repository's domain, as "name:region". */
	JSONArray connectionPoints(JSONObject repository) {
		return inObjectStore(repository, os -> {
			JSONArray result = new JSONArray();
			for (PEConnectionPoint point : os.get_Domain().get_PEConnectionPoints()) {
				result.put(point.get_Name() + ":" + point.get_IsolatedRegion().get_IsolatedRegionNumber());
			}
			return result;
		});
	}

	/** Runs work on the object store of the repository, as the repository user. */
	private <T> T inObjectStore(JSONObject repository, Function<ObjectStore, T> work) {
		UserContext.get().pushSubject(UserContext.createSubject(connection, navigator.data.optString("repositoryUser"), navigator.data.optString("repositoryPassword"), null));
		try {
			ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(connection, null, null), repository.getString("objectStore"), null);
			return work.apply(os);
		} finally {
			UserContext.get().popSubject();
		}
	}
}
