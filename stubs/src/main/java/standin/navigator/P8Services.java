/*
 * Stand-in for the repository services of the document web client (.../jaxrs/p8/<service>) as the
 * program's navigator clients call them. A repository configuration of the navigator stand-in
 * names an object store; the services work on that object store of the content repository
 * stand-in (com.fentanix.api over its in-memory repository in this JVM), as the repository user
 * of the "navigator" data section, so what they show and change is the repository's own state.
 */
package standin.navigator;

import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.RepositoryObject;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.UserContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
			case "getItemByPath":
				answer = inObjectStore(repository, os -> {
					RepositoryObject item = "Folder".equals(params.get("type")) ? os.fetch(Folder.class, params.get("path")) : os.fetch(Document.class, params.get("path"));
					return new JSONObject().put("rows", new JSONArray().put(row(item)));
				});
				break;
			case "getTransferedWorkflows":
				answer = inObjectStore(repository, os -> {
					Element definition = workflowDefinition(os.fetch(Document.class, params.get("docid")));
					String workClass = definition.getAttribute("workClass");
					JSONArray items = new JSONArray();
					NodeList maps = definition.getElementsByTagName("map");
					for (int i = 0; i < maps.getLength(); i++) {
						String name = ((Element) maps.item(i)).getAttribute("name");
						items.put(new JSONObject().put("authoredName", name).put("name", name));
					}
					return new JSONObject().put("workclass_name", workClass).put("workclass_name_exists", transferred.containsKey(regionKey(repository, workClass)))
							.put("items", items);
				});
				break;
			case "transferWorkflow":
				answer = inObjectStore(repository, os -> {
					Document document = os.fetch(Document.class, params.get("docid"));
					Element definition = workflowDefinition(document);
					String workClass = params.get("workclass_name");
					if (!workClass.equals(definition.getAttribute("workClass"))) {
						return NavigatorStandIn.error("2010", "The workflow definition " + document.get_Name() + " has no work class " + workClass + ".");
					}
					transferred.put(regionKey(repository, workClass), new JSONObject().put("workClass", workClass).put("document", document.get_PathName())
							.put("connectionPoint", repository.optString("connectionPoint")));
					return NavigatorStandIn.message("The workflow " + workClass + " was transferred.").put("workclass_name", workClass);
				});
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

	/** Workflows transferred to the workflow system, by connection point and work class name. */
	final Map<String, JSONObject> transferred = new ConcurrentHashMap<>();

	private static String regionKey(JSONObject repository, String workClass) {
		return repository.optString("connectionPoint") + "/" + workClass;
	}

	/** A folder or document as a row of a navigator listing. */
	private static JSONObject row(RepositoryObject item) {
		String name = item instanceof Folder ? ((Folder) item).get_FolderName() : ((Document) item).get_Name();
		return new JSONObject().put("id", item.get_Id().toString()).put("name", name).put("template", item.getClassName());
	}

	/** The root element of a workflow definition document's content. */
	private static Element workflowDefinition(Document document) {
		try (InputStream in = document.accessContentStream(0)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "The content of " + document.get_Name() + " is no workflow definition: " + e);
		}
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
