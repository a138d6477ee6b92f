/*
 * Stand-in for the repository services of the document web client (.../jaxrs/p8/<service>) as the
 * program's navigator clients call them. A repository configuration of the navigator stand-in
 * names an object store; the services work on that object store of the content repository
 * stand-in (com.fentanix.api over its in-memory repository in this JVM), as the repository user
 * of the "navigator" data section, so what they show and change is the repository's own state.
 * Workflows are transferred to, and looked up in, the process server stand-in of the cluster
 * (standin.cluster.WorkflowSystem) at the repository configuration's connection point.
 */
package standin.navigator;

import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.admin.PropertyDefinition;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.RepositoryObject;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.constants.AccessType;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.constants.SecurityPrincipalType;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.security.AccessPermission;
import com.fentanix.api.security.User;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.UserContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.cluster.ClusterStandIn;
import standin.cluster.WorkflowSystem;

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
					return new JSONObject().put("workclass_name", workClass).put("workclass_name_exists", transferredWorkClasses(repository).contains(workClass))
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
					WorkflowSystem system = navigator.cluster.component(WorkflowSystem.class);
					try {
						if (system == null) {
							throw new IllegalArgumentException("There is no process server.");
						}
						system.transferWorkflow(connectionPointName(repository), workflowXML(document));
					} catch (IllegalArgumentException e) {
						return NavigatorStandIn.error("2011", "The workflow " + workClass + " was not transferred: " + e.getMessage());
					}
					return NavigatorStandIn.message("The workflow " + workClass + " was transferred.").put("workclass_name", workClass);
				});
				break;
			case "getDirectories":
				// The stub always answers with this one fixed directory of repository users and
				// groups, whatever the repository configuration says, while the web client's own
				// service lists the directories its repository is set up with.
				answer = new JSONObject().put("directories", new JSONArray().put(new JSONObject().put("id", "repository").put("symbolicName", "repository")
						.put("name", "Repository users and groups").put("principalCategory", "users")));
				break;
			case "findUsers":
			case "findGroups":
				answer = inObjectStore(repository, os -> {
					JSONArray items = new JSONArray();
					// The stub treats the search string as one exact principal name: it returns
					// that single user or group, or an empty list when the fetch fails. The web
					// client's own search matches names against the string and can return many
					// principals.
					String name = params.get("searchString");
					try {
						if ("findUsers".equals(service)) {
							User user = Factory.User.fetchInstance(connection, name, null);
							items.put(principal(name, user.get_DisplayName()));
						} else {
							Factory.Group.fetchInstance(connection, name, null);
							items.put(principal(name, name));
						}
					} catch (EngineRuntimeException notFound) {
						// no match: an empty list
					}
					return NavigatorStandIn.message(items.length() + " found").put("items", items);
				});
				break;
			case "getRedactionRoles":
				answer = NavigatorStandIn.message("Roles").put("roles", new JSONArray(redaction(repository, "roles").values()));
				break;
			case "addRedactionRole":
			case "updateRedactionRole": {
				JSONObject role = new JSONObject(params.get("role"));
				Map<String, JSONObject> roles = redaction(repository, "roles");
				if ("addRedactionRole".equals(service)) {
					if (byName(roles, role.getString("name")) != null) {
						answer = NavigatorStandIn.error("2020", "The redaction role " + role.getString("name") + " exists already.");
						break;
					}
					role.put("id", UUID.randomUUID().toString());
				} else if (!roles.containsKey(role.optString("id"))) {
					answer = NavigatorStandIn.error("2021", "The redaction role " + role.optString("id") + " does not exist.");
					break;
				}
				JSONArray assignees = new JSONArray();
				for (Object o : role.optJSONArray("assignees", new JSONArray())) {
					JSONObject a = (JSONObject) o;
					assignees.put(new JSONObject().put("name", a.getString("name")).put("displayName", a.optString("displayName")).put("id", a.optString("id"))
							.put("shortName", a.getString("name")).put("accessType", a.optInt("access", a.optInt("accessType", 1)))
							.put("principalType", a.has("isGroup") ? (a.getBoolean("isGroup") ? 2 : 1) : a.optInt("principalType", 1)));
				}
				role.put("assignees", assignees);
				roles.put(role.getString("id"), role);
				setPermissions(repository, params);
				answer = NavigatorStandIn.message("The redaction role " + role.getString("name") + " was saved.").put("roles", new JSONArray().put(role));
				break;
			}
			case "deleteRedactionRole":
				answer = redaction(repository, "roles").remove(params.get("id")) == null ? NavigatorStandIn.error("2021", "The redaction role " + params.get("id") + " does not exist.")
						: NavigatorStandIn.message("The redaction role was deleted.");
				break;
			case "getRedactionPolicies":
				answer = NavigatorStandIn.message("Policies").put("policies", new JSONArray(redaction(repository, "policies").values()));
				break;
			case "addRedactionPolicy":
			case "updateRedactionPolicy": {
				Map<String, JSONObject> policies = redaction(repository, "policies");
				String id = params.get("id");
				if ("addRedactionPolicy".equals(service)) {
					if (byName(policies, params.get("name")) != null) {
						answer = NavigatorStandIn.error("2030", "The redaction policy " + params.get("name") + " exists already.");
						break;
					}
					id = UUID.randomUUID().toString();
				} else if (!policies.containsKey(id)) {
					answer = NavigatorStandIn.error("2031", "The redaction policy " + id + " does not exist.");
					break;
				}
				JSONArray editors = new JSONArray();
				JSONArray viewers = new JSONArray();
				for (Object roleId : new JSONArray(params.get("roles"))) {
					JSONObject role = redaction(repository, "roles").get(String.valueOf(roleId));
					if (role == null) {
						answer = NavigatorStandIn.error("2021", "The redaction role " + roleId + " does not exist.");
						NavigatorStandIn.send(exchange, answer);
						return;
					}
					(role.getInt("type") == 4 ? editors : viewers).put(role);
				}
				JSONArray reasons = new JSONArray();
				for (Object reasonId : new JSONArray(params.get("reasons"))) {
					JSONObject reason = navigator.config("RedactionReasonConfig").get(String.valueOf(reasonId));
					if (reason == null) {
						answer = NavigatorStandIn.error("2022", "The redaction reason " + reasonId + " does not exist.");
						NavigatorStandIn.send(exchange, answer);
						return;
					}
					reasons.put(reason);
				}
				JSONObject policy = new JSONObject().put("id", id).put("name", params.get("name")).put("description", params.getOrDefault("description", ""))
						.put("redactionEditors", editors).put("redactionViewers", viewers).put("redactionReasons", reasons);
				policies.put(id, policy);
				answer = NavigatorStandIn.message("The redaction policy " + policy.getString("name") + " was saved.").put("policies", new JSONArray().put(policy));
				break;
			}
			case "deleteRedactionPolicy":
				answer = redaction(repository, "policies").remove(params.get("id")) == null ? NavigatorStandIn.error("2031", "The redaction policy " + params.get("id") + " does not exist.")
						: NavigatorStandIn.message("The redaction policy was deleted.");
				break;
			case "getEntryTemplates":
				answer = inObjectStore(repository, os -> {
					JSONArray rows = new JSONArray();
					for (RepositoryObject template : os.query("EntryTemplate", true)) {
						rows.put(entryTemplateRow((Document) template));
					}
					return new JSONObject().put("rows", rows);
				});
				break;
			case "getContentClasses":
				answer = inObjectStore(repository, os -> {
					JSONArray items = new JSONArray();
					for (ClassDefinition cd : os.get_ClassDefinitions()) {
						if (os.isSubclass(cd.get_SymbolicName(), "Document")) {
							items.put(contentClass(cd));
						}
					}
					return new JSONObject().put("repositoryId", repository.getString("id")).put("num_templates", items.length())
							.put("parentclass", contentClass(os.findClass("Document")).put("repositoryId", "Document"))
							.put("datastore", new JSONObject().put("identifier", "template_name").put("label", "template_label").put("items", items));
				});
				break;
			case "openContentClass":
				answer = inObjectStore(repository, os -> {
					ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, params.get("template_name"), null);
					JSONArray criterias = new JSONArray();
					for (PropertyDefinition pd : cd.get_PropertyDefinitions()) {
						PropertyTemplate pt = pd.get_PropertyTemplate();
						criterias.put(new JSONObject().put("name", pt.get_SymbolicName()).put("label", pt.get_DisplayName())
								.put("description", pt.get_DescriptiveText() == null ? "" : pt.get_DescriptiveText())
								.put("dataType", "xs:" + DATATYPES.get(pt.get_DataType())).put("cardinality", String.valueOf(pt.get_Cardinality()))
								.put("required", Boolean.TRUE.equals(pt.get_IsValueRequired())).put("hidden", Boolean.TRUE.equals(pt.get_IsHidden()))
								.put("readOnly", Boolean.TRUE.equals(pt.get_IsReadOnly())).put("system", false));
					}
					return contentClass(cd).put("criterias", criterias);
				});
				break;
			case "getDefaultInstancePermissions":
				answer = inObjectStore(repository, os -> {
					JSONArray permissions = new JSONArray();
					for (AccessPermission permission : os.findClass(params.get("template_name")).get_DefaultInstancePermissions()) {
						permissions.put(permission(permission));
					}
					return new JSONObject().put("defaultInstancePermissions", permissions);
				});
				break;
			case "addEntryTemplate":
				answer = inObjectStore(repository, os -> {
					JSONObject template = new JSONObject(params.get("json_post"));
					for (RepositoryObject existing : os.query("EntryTemplate", true)) {
						if (((Document) existing).get_Name().equals(template.getString("name"))) {
							return NavigatorStandIn.error("2040", "The entry template " + template.getString("name") + " exists already.");
						}
					}
					Document document = Factory.Document.createInstance(os, "EntryTemplate");
					document.set_DocumentTitle(template.getString("name"));
					document.set_MimeType("application/json");
					document.setContent(template.toString().getBytes(StandardCharsets.UTF_8));
					document.file(template.isNull("folder") || !template.has("folder") ? os.get_RootFolder() : os.fetch(Folder.class, template.getString("folder")));
					document.save(RefreshMode.REFRESH);
					checkedOut.add(document.get_Id().toString());
					return NavigatorStandIn.message("The entry template " + template.getString("name") + " was added.").put("rows", new JSONArray().put(entryTemplateRow(document)));
				});
				break;
			case "unlockItems":
				answer = inObjectStore(repository, os -> {
					Document document = os.fetch(Document.class, params.get("docid"));
					checkedOut.remove(params.get("docid"));
					return NavigatorStandIn.message("The item " + document.get_Name() + " was unlocked.").put("rows", new JSONArray().put(entryTemplateRow(document)));
				});
				break;
			case "deleteItems":
				answer = inObjectStore(repository, os -> {
					Document document = os.fetch(Document.class, params.get("docid"));
					String id = document.get_Id().toString();
					document.delete();
					document.save(RefreshMode.REFRESH);
					checkedOut.remove(id);
					return NavigatorStandIn.message("The selected item was deleted.").put("deletedItemIds", new JSONArray().put(id))
							.put("deletedItemVsIds", new JSONArray().put(new JSONObject().put(id, id)));
				});
				break;
			case "openItem":
				answer = inObjectStore(repository, os -> {
					Document document = os.fetch(Document.class, params.get("docid"));
					JSONObject template = entryTemplateRow(document);
					JSONArray criterias = new JSONArray();
					for (String name : new String[] { "DocumentTitle", "EntryTemplateDescription", "IcnClassName", "IcnWorkflowName", "ComponentBindingLabel",
							"IgnoreRedirect", "EntryTemplateObjectStoreName", "EntryTemplateLaunchedWorkflowNumber", "EntryTemplateId", "ClbSecurityController",
							"ClbSensitiveContent", "TargetObjectType", "TargetObjectClassId", "TargetObjectStoreName" }) {
						Object value = "DocumentTitle".equals(name) ? document.get_Name()
								: "EntryTemplateDescription".equals(name) ? template.optString("description", null) : null;
						// Only DocumentTitle and EntryTemplateDescription get values here; the
						// stub answers every other listed property with a null value rather than
						// one read from the document.
						criterias.put(new JSONObject().put("name", name).put("label", name).put("dataType", "xs:string").put("values", value == null ? JSONObject.NULL : value));
					}
					return new JSONObject().put("id", document.get_Id().toString()).put("name", document.get_Name()).put("criterias", criterias);
				});
				break;
			case "getPermissions":
				answer = inObjectStore(repository, os -> {
					JSONArray acl = new JSONArray();
					for (AccessPermission permission : os.fetch(Document.class, params.get("docid")).get_Permissions()) {
						acl.put(permission(permission));
					}
					return new JSONObject().put("acl", acl);
				});
				break;
			case "editAttributes":
				answer = inObjectStore(repository, os -> {
					Document document = os.fetch(Document.class, params.get("docid"));
					JSONObject edit = new JSONArray(params.get("json_post")).getJSONObject(0);
					for (Object o : edit.optJSONArray("criterias", new JSONArray())) {
						JSONObject criteria = (JSONObject) o;
						if ("DocumentTitle".equals(criteria.getString("name")) && !criteria.optString("value").isEmpty()) {
							document.set_DocumentTitle(criteria.getString("value"));
						}
					}
					if (edit.optJSONArray("acl") != null) {
						document.get_Permissions().clear();
						for (Object o : edit.getJSONArray("acl")) {
							JSONObject entry = (JSONObject) o;
							AccessPermission permission = Factory.AccessPermission.createInstance();
							permission.set_GranteeName(entry.getString("granteeName"));
							permission.set_AccessType(entry.optInt("accessType", 1) == 2 ? AccessType.DENY : AccessType.ALLOW);
							permission.set_AccessMask(entry.optInt("accessMask"));
							permission.set_InheritableDepth(entry.optInt("inheritableDepth"));
							document.get_Permissions().add(permission);
						}
					}
					document.save(RefreshMode.REFRESH);
					return NavigatorStandIn.message("The attributes of " + document.get_Name() + " were saved.").put("rows", new JSONArray().put(entryTemplateRow(document)));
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

	/** Redaction roles and policies by repository configuration, kind ("roles", "policies") and id. */
	private final Map<String, Map<String, JSONObject>> redactions = new ConcurrentHashMap<>();

	Map<String, JSONObject> redaction(JSONObject repository, String kind) {
		return redactions.computeIfAbsent(repository.getString("id") + "/" + kind, k -> new LinkedHashMap<>());
	}

	private static JSONObject byName(Map<String, JSONObject> items, String name) {
		for (JSONObject item : items.values()) {
			if (item.getString("name").equals(name)) {
				return item;
			}
		}
		return null;
	}

	/** The redaction permissions that came along with a role, kept on the repository configuration. */
	private static void setPermissions(JSONObject repository, Map<String, String> params) {
		if (params.get("redactionPermissions") != null) {
			repository.put("redactionPermissions", new JSONArray(params.get("redactionPermissions")));
		}
		if (params.get("redactionPolicyPermissions") != null) {
			repository.put("redactionPolicyPermissions", new JSONArray(params.get("redactionPolicyPermissions")));
		}
	}

	/** The navigator's data types of the repository's property types. */
	private static final Map<TypeID, String> DATATYPES = Map.of(TypeID.BINARY, "base64Binary", TypeID.BOOLEAN, "boolean", TypeID.DATE, "timestamp",
			TypeID.DOUBLE, "double", TypeID.GUID, "guid", TypeID.LONG, "integer", TypeID.OBJECT, "object", TypeID.STRING, "string");

	/** A class of the repository as the navigator lists it among the content classes. */
	private static JSONObject contentClass(ClassDefinition cd) {
		return new JSONObject().put("template_name", cd.get_SymbolicName()).put("template_label", cd.get_DisplayName())
				.put("template_desc", cd.get_DescriptiveText() == null ? cd.get_DisplayName() : cd.get_DescriptiveText())
				.put("parentClassId", cd.get_SuperclassDefinition() == null ? "" : cd.get_SuperclassDefinition().get_SymbolicName())
				.put("allowsInstances", true).put("textSearchable", Boolean.TRUE.equals(cd.get_IsCBREnabled()));
	}

	/** A user or group of the repository as the directory search lists it. */
	private static JSONObject principal(String name, String displayName) {
		return new JSONObject().put("name", name).put("shortName", name).put("displayName", displayName).put("id", name)
				.put("distinguishedName", name);
	}

	/** The connection point name of the repository configuration's workflow connection point ("name:region"). */
	private static String connectionPointName(JSONObject repository) {
		String point = repository.optString("connectionPoint");
		return point.contains(":") ? point.substring(0, point.indexOf(':')) : point;
	}

	/** The work classes of the workflows transferred to the process server stand-in at the repository's connection point. */
	private java.util.Set<String> transferredWorkClasses(JSONObject repository) {
		java.util.Set<String> workClasses = new java.util.HashSet<>();
		WorkflowSystem system = navigator.cluster.component(WorkflowSystem.class);
		if (system != null) {
			for (String xml : system.transferredWorkflows(connectionPointName(repository))) {
				try {
					workClasses.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
							.getDocumentElement().getAttribute("workClass"));
				} catch (Exception e) {
					// a workflow transferred otherwise, of no work class
				}
			}
		}
		return workClasses;
	}

	/** Entry templates added and not yet unlocked (they stay checked out after the add). */
	private final java.util.Set<String> checkedOut = ConcurrentHashMap.newKeySet();

	/** An access permission of the repository as the navigator lists it. */
	private static JSONObject permission(AccessPermission permission) {
		String grantee = permission.get_GranteeName();
		return new JSONObject().put("id", grantee).put("granteeName", grantee).put("displayName", grantee)
				.put("accessType", permission.get_AccessType() == AccessType.DENY ? 2 : 1).put("accessMask", permission.get_AccessMask())
				.put("granteeType", permission.get_GranteeType() == SecurityPrincipalType.GROUP ? 2001 : 2000)
				.put("inheritableDepth", permission.get_InheritableDepth() == null ? 0 : permission.get_InheritableDepth());
	}

	/** An entry template document as a row of the navigator: its stored template with the document's identity. */
	private JSONObject entryTemplateRow(Document document) {
		JSONObject row;
		try (InputStream in = document.accessContentStream(0)) {
			String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			row = content.trim().startsWith("{") ? new JSONObject(content) : new JSONObject();
		} catch (IOException e) {
			row = new JSONObject();
		}
		String id = document.get_Id().toString();
		return row.put("id", id).put("vsId", id).put("name", document.get_Name()).put("template", document.getClassName())
				.put("currentVersion", true).put("locked", checkedOut.contains(id))
				.put("objectStoreName", document.getObjectStore().get_SymbolicName()).put("objectStoreDisplayName", document.getObjectStore().get_DisplayName());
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

	/** The workflow definition document's content (XML). */
	private static String workflowXML(Document document) {
		try (InputStream in = document.accessContentStream(0)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "The content of " + document.get_Name() + " could not be read: " + e);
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
		return asRepositoryUser(connection -> {
			ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(connection, null, null), repository.getString("objectStore"), null);
			return work.apply(os);
		});
	}

	/** Runs work on the connection to the repository, as the repository user. */
	<T> T asRepositoryUser(Function<Connection, T> work) {
		UserContext.get().pushSubject(UserContext.createSubject(connection, navigator.data.optString("repositoryUser"), navigator.data.optString("repositoryPassword"), null));
		try {
			return work.apply(connection);
		} finally {
			UserContext.get().popSubject();
		}
	}
}
