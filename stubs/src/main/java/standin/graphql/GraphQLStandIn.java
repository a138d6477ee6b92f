/*
 * Stand-in for the content GraphQL endpoint of the platform (POST /content-services-graphql/graphql
 * on the platform host, and the content download GET /content-services-graphql/content): joins the
 * cluster stand-in and answers the queries and mutations the program's GraphQL client sends (test
 * query, folder search and creation, document search by title, creation with content from a
 * multipart part, update of permissions, deletion) on the repository of the content API stand-in
 * (com.fentanix.api.core.InMemoryRepository of this JVM, the one the program's Java API works on
 * too). Callers log in with the platform's token or Basic auth of a repository user; every request
 * runs as that user. Errors come back as GraphQL "errors" with status 200, like the real endpoint.
 */
package standin.graphql;

import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.InMemoryRepository;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.RepositoryObject;
import com.fentanix.api.security.AccessPermission;
import com.fentanix.api.util.Id;
import com.fentanix.api.util.UserContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.security.auth.Subject;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.studio.Requests;

/**
 * Answers GraphQL POSTs by reading the query text with its own small parser, which resolves
 * variables while it reads arguments. Each top-level field then runs as the caller against the
 * repository in this JVM, and its result is cut down to the field's selection. There is no schema.
 * An unknown field or a missing selection is found only when that field runs, and the error covers
 * that field alone. A full GraphQL server validates the whole document first and runs none of it
 * when validation fails.
 */
public class GraphQLStandIn implements ClusterStandIn.Component {

	public static final String BASE = "/content-services-graphql";

	private ClusterStandIn cluster;

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		cluster.addHandler(BASE + "/graphql", this::graphql);
		cluster.addHandler(BASE + "/content", this::content);
	}

	// ------------------------------------------------------------------ HTTP

	/** The subject of the caller, or null after a 401 answer. */
	private Subject login(HttpExchange exchange) throws IOException {
		String[] basic = ClusterStandIn.basicAuth(exchange);
		String user = basic != null ? basic[0] : cluster.user(exchange);
		String password = basic != null ? basic[1] : user != null ? cluster.users().get(user) : null;
		try {
			return UserContext.createSubject(null, user, password, "GraphQL");
		} catch (RuntimeException e) {
			ClusterStandIn.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
			return null;
		}
	}

	private void graphql(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			ClusterStandIn.send(exchange, 405, new JSONObject().put("message", "Method not allowed"));
			return;
		}
		Subject subject = login(exchange);
		if (subject == null) return;
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, Part> parts = new HashMap<>();
		JSONObject request;
		if (type.startsWith("multipart/form-data")) {
			parts = Part.parse(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			Part operations = parts.get("operations");
			if (operations == null) {
				ClusterStandIn.send(exchange, 400, new JSONObject().put("message", "Multipart request without 'operations'"));
				return;
			}
			request = new JSONObject(new String(operations.content, StandardCharsets.UTF_8));
		} else {
			request = new JSONObject(new String(body, StandardCharsets.UTF_8));
		}
		Object vars = request.opt("variables");
		JSONObject variables = vars instanceof JSONObject ? (JSONObject) vars
				: vars instanceof String && !((String) vars).isBlank() ? new JSONObject((String) vars) : new JSONObject();
		JSONObject answer;
		UserContext.get().pushSubject(subject);
		try {
			answer = new Execution(parts).run(request.optString("query"), variables.toMap());
		} finally {
			UserContext.get().popSubject();
		}
		ClusterStandIn.send(exchange, 200, answer);
	}

	/** GET content?repositoryIdentifier=..&documentId=..: the document's content. */
	private void content(HttpExchange exchange) throws IOException {
		Subject subject = login(exchange);
		if (subject == null) return;
		Map<String, String> query = Requests.query(exchange);
		UserContext.get().pushSubject(subject);
		try {
			Document doc = Factory.Document.fetchInstance(store(query.get("repositoryIdentifier")), new Id(query.get("documentId")), null);
			byte[] bytes = doc.accessContentStream(0).readAllBytes();
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + doc.get_RetrievalName() + "\"");
			ClusterStandIn.send(exchange, 200, doc.get_MimeType() != null ? doc.get_MimeType() : "application/octet-stream", bytes);
		} catch (RuntimeException e) {
			ClusterStandIn.send(exchange, 404, new JSONObject().put("message", String.valueOf(e.getMessage())));
		} finally {
			UserContext.get().popSubject();
		}
	}

	private static ObjectStore store(String repositoryIdentifier) {
		Domain domain = InMemoryRepository.get(null).getDomain();
		return Factory.ObjectStore.fetchInstance(domain, repositoryIdentifier, null);
	}

	// ------------------------------------------------------------------ execution

	/** One request: runs each top-level field, collecting its data or its error. */
	private static final class Execution {
		private final Map<String, Part> parts;
		/** Download URLs are relative to the endpoint's base path. */
		private final String downloadBase = "/content";

		Execution(Map<String, Part> parts) {
			this.parts = parts;
		}

		JSONObject run(String query, Map<String, Object> variables) {
			JSONObject data = new JSONObject();
			JSONArray errors = new JSONArray();
			List<Field> fields;
			boolean mutation;
			try {
				// Only the first operation of the document is read, and any text after its
				// selection set is ignored. operationName is never consulted, so a document with
				// several operations cannot select one by name as GraphQL allows.
				Parser parser = new Parser(query, variables);
				mutation = parser.operationIsMutation();
				fields = parser.selectionSet();
			} catch (RuntimeException e) {
				return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", "Invalid syntax: " + e.getMessage())));
			}
			for (Field field : fields) {
				try {
					Object value = mutation ? mutate(field) : query(field);
					data.put(field.alias, render(value, field));
				} catch (RuntimeException e) {
					data.put(field.alias, JSONObject.NULL);
					errors.put(new JSONObject().put("message", String.valueOf(e.getMessage())).put("path", new JSONArray().put(field.alias)));
				}
			}
			JSONObject answer = new JSONObject().put("data", data);
			if (!errors.isEmpty()) answer.put("errors", errors);
			return answer;
		}

		private Object query(Field f) {
			switch (f.name) {
			case "repository": {
				ObjectStore os = store(f.string("identifier"));
				return map("id", os.get_Id().toString(), "name", os.get_DisplayName(), "symbolicName", os.get_SymbolicName());
			}
			case "folder":
				return view(Factory.Folder.fetchInstance(store(f.string("repositoryIdentifier")), identifier(f.string("identifier")), null));
			case "documents": {
				ObjectStore os = store(f.string("repositoryIdentifier"));
				String from = f.args.containsKey("from") ? f.string("from") : "Document";
				Where where = new Where(f.args.containsKey("where") ? f.string("where") : "");
				List<Object> docs = new ArrayList<>();
				for (RepositoryObject o : os.query(from, true)) {
					if (o instanceof Document && where.matches((Document) o)) docs.add(view(o));
				}
				return map("documents", docs);
			}
			default:
				throw new IllegalArgumentException("Field '" + f.name + "' in type 'Query' is undefined");
			}
		}

		private Object mutate(Field f) {
			ObjectStore os = store(f.string("repositoryIdentifier"));
			switch (f.name) {
			case "createFolder": {
				Map<?, ?> props = f.object("folderProperties");
				Folder folder = Factory.Folder.createInstance(os, f.args.containsKey("classIdentifier") ? f.string("classIdentifier") : "Folder");
				Map<?, ?> parent = (Map<?, ?>) props.get("parent");
				folder.set_Parent(Factory.Folder.fetchInstance(os, identifier(parent == null ? "/" : (String) parent.get("identifier")), null));
				folder.set_FolderName((String) props.get("name"));
				permissions(folder, props);
				folder.save(RefreshMode.REFRESH);
				return view(folder);
			}
			case "createDocument": {
				Map<?, ?> props = f.object("documentProperties");
				Document doc = Factory.Document.createInstance(os, f.args.containsKey("classIdentifier") ? f.string("classIdentifier") : "Document");
				doc.set_DocumentTitle((String) props.get("name"));
				Map<?, ?> elements = (Map<?, ?>) props.get("contentElements");
				List<?> replace = elements == null ? List.of() : (List<?>) elements.get("replace");
				if (!replace.isEmpty()) {
					Map<?, ?> element = (Map<?, ?>) replace.get(0);
					Map<?, ?> transfer = (Map<?, ?>) element.get("subContentTransfer");
					Part part = transfer == null ? null : parts.get(String.valueOf(transfer.get("content")));
					if (part == null) throw new IllegalArgumentException("No content part '" + (transfer == null ? null : transfer.get("content")) + "' in the request");
					doc.setContent(part.content);
					doc.set_RetrievalName(part.fileName);
					doc.set_MimeType((String) element.get("contentType"));
				}
				List<?> properties = props.get("properties") instanceof List ? (List<?>) props.get("properties") : List.of();
				for (Object p : properties) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>) p).entrySet()) {
						doc.getProperties().putObjectValue((String) e.getKey(), e.getValue());
					}
				}
				if (f.args.containsKey("fileInFolderIdentifier")) {
					doc.file(Factory.Folder.fetchInstance(os, identifier(f.string("fileInFolderIdentifier")), null));
				}
				permissions(doc, props);
				doc.save(RefreshMode.REFRESH);
				return view(doc);
			}
			case "updateDocument":
			case "updateFolder": {
				boolean isDoc = f.name.equals("updateDocument");
				RepositoryObject o = isDoc ? Factory.Document.fetchInstance(os, identifier(f.string("identifier")), null)
						: Factory.Folder.fetchInstance(os, identifier(f.string("identifier")), null);
				Map<?, ?> props = f.object(isDoc ? "documentProperties" : "folderProperties");
				if (props.containsKey("permissions")) o.get_Permissions().clear();
				permissions(o, props);
				o.save(RefreshMode.REFRESH);
				return view(o);
			}
			case "deleteDocument": {
				Document doc = Factory.Document.fetchInstance(os, identifier(f.string("identifier")), null);
				Object usn = f.args.get("updateSequenceNumber");
				if (usn != null && ((Number) usn).intValue() != doc.get_UpdateSequenceNumber()) {
					throw new IllegalStateException("The object " + doc.get_Id() + " was changed: update sequence number " + usn + " is not the current one ("
							+ doc.get_UpdateSequenceNumber() + ")");
				}
				Map<String, Object> view = view(doc);
				doc.delete();
				doc.save(RefreshMode.REFRESH);
				return view;
			}
			default:
				throw new IllegalArgumentException("Field '" + f.name + "' in type 'Mutation' is undefined");
			}
		}

		/** Adds the permissions {granteeName, accessMask} of the properties to the object. */
		private static void permissions(RepositoryObject o, Map<?, ?> props) {
			if (!(props.get("permissions") instanceof List)) return;
			for (Object p : (List<?>) props.get("permissions")) {
				Map<?, ?> perm = (Map<?, ?>) p;
				AccessPermission ap = Factory.AccessPermission.createInstance();
				ap.set_GranteeName((String) perm.get("granteeName"));
				ap.set_AccessMask(((Number) perm.get("accessMask")).intValue());
				o.get_Permissions().add(ap);
			}
		}

		/** A path stays a path; anything else is an Id. */
		private static Object identifier(String identifier) {
			return identifier.startsWith("{") ? new Id(identifier) : identifier;
		}

		private Map<String, Object> view(RepositoryObject o) {
			String repo = o.getObjectStore().get_SymbolicName();
			Map<String, Object> v = map("id", o.get_Id().toString(), "className", o.getClassName(), "updateSequenceNumber", o.get_UpdateSequenceNumber(),
					"dateLastModified", date(o), "objectReference", map("repositoryIdentifier", repo, "identifier", o.get_Id().toString()));
			if (o instanceof Folder) {
				Folder folder = (Folder) o;
				v.put("name", folder.get_Name());
				v.put("pathName", folder.get_PathName());
			} else if (o instanceof Document) {
				Document doc = (Document) o;
				v.put("name", doc.get_Name());
				v.put("mimeType", doc.get_MimeType());
				List<Object> folders = new ArrayList<>();
				if (doc.get_Parent() != null) folders.add(view(doc.get_Parent()));
				v.put("foldersFiledIn", map("folders", folders));
				v.put("contentElements", List.of(map("downloadUrl", downloadBase + "?repositoryIdentifier=" + repo + "&documentId=" + o.get_Id() + "&elementSequenceNumber=0",
						"retrievalName", doc.get_RetrievalName(), "contentType", doc.get_MimeType(), "contentSize", doc.get_ContentSize().longValue())));
			}
			return v;
		}

		private static String date(RepositoryObject o) {
			if (o.get_DateLastModified() == null) return null;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(o.get_DateLastModified());
		}

		/** The selected fields of a value; a field the value doesn't have is an error. */
		private static Object render(Object value, Field field) {
			if (value == null) return JSONObject.NULL;
			if (value instanceof List) {
				JSONArray array = new JSONArray();
				for (Object item : (List<?>) value) array.put(render(item, field));
				return array;
			}
			if (value instanceof Map) {
				if (field.selection == null) throw new IllegalArgumentException("Field '" + field.name + "' needs a selection of its fields");
				JSONObject result = new JSONObject();
				for (Field sub : field.selection) {
					if (!((Map<?, ?>) value).containsKey(sub.name)) throw new IllegalArgumentException("Field '" + sub.name + "' is undefined in '" + field.name + "'");
					result.put(sub.alias, render(((Map<?, ?>) value).get(sub.name), sub));
				}
				return result;
			}
			return value;
		}
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	// ------------------------------------------------------------------ where clause

	/** Conditions "Property = 'value'" or "Property LIKE 'pattern%'" joined by AND. */
	private static final class Where {
		private final List<String[]> conditions = new ArrayList<>();

		Where(String where) {
			for (String condition : where.trim().isEmpty() ? new String[0] : where.split("(?i)\\s+AND\\s+(?=(?:[^']*'[^']*')*[^']*$)")) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s*(\\w+)\\s*(=|LIKE)\\s*'((?:[^']|'')*)'\\s*").matcher(condition);
				if (!m.matches()) throw new IllegalArgumentException("Cannot read the condition '" + condition + "'");
				conditions.add(new String[] { m.group(1), m.group(2).toUpperCase(), m.group(3).replace("''", "'") });
			}
		}

		boolean matches(Document doc) {
			for (String[] c : conditions) {
				Object value = c[0].equalsIgnoreCase("DocumentTitle") ? doc.get_Name()
						: doc.getProperties().isPropertyPresent(c[0]) ? doc.getProperties().getObjectValue(c[0]) : null;
				String text = value == null ? null : value.toString();
				if (text == null) return false;
				if (c[1].equals("=") ? !text.equals(c[2]) : !text.matches(java.util.regex.Pattern.quote(c[2]).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"))) return false;
			}
			return true;
		}
	}

	// ------------------------------------------------------------------ GraphQL text

	/** A selected field with its arguments (variables resolved) and selection. */
	static final class Field {
		String alias;
		String name;
		Map<String, Object> args = new LinkedHashMap<>();
		List<Field> selection;

		String string(String arg) {
			Object value = args.get(arg);
			if (!(value instanceof String)) throw new IllegalArgumentException("Argument '" + arg + "' of '" + name + "' is missing or not a string");
			return (String) value;
		}

		Map<?, ?> object(String arg) {
			Object value = args.get(arg);
			if (!(value instanceof Map)) throw new IllegalArgumentException("Argument '" + arg + "' of '" + name + "' is missing or not an object");
			return (Map<?, ?>) value;
		}
	}

	/** Reads an executable document: one operation with its selection set. */
	static final class Parser {
		private final String s;
		private final Map<String, Object> variables;
		private int pos;

		Parser(String s, Map<String, Object> variables) {
			this.s = s;
			this.variables = variables;
		}

		/** Skips "query"/"mutation", an operation name and variable definitions. */
		boolean operationIsMutation() {
			skip();
			boolean mutation = false;
			if (peek() != '{') {
				String keyword = name();
				if (!keyword.equals("query") && !keyword.equals("mutation")) throw error("unknown operation type '" + keyword + "'");
				mutation = keyword.equals("mutation");
				skip();
				if (Character.isLetter(peek()) || peek() == '_') name();
				skip();
				// The variable definitions are skipped whole, so any default value they declare is
				// never used. A variable left out of "variables" fails in value() even when its
				// definition has a default, unlike GraphQL.
				if (peek() == '(') {
					int depth = 0;
					do {
						char c = s.charAt(pos++);
						if (c == '(') depth++;
						if (c == ')') depth--;
					} while (depth > 0);
				}
			}
			return mutation;
		}

		List<Field> selectionSet() {
			expect('{');
			List<Field> fields = new ArrayList<>();
			skip();
			// Only plain fields are read. A fragment spread, an inline fragment or a directive
			// makes name() throw, whereas GraphQL allows these in any selection set.
			while (peek() != '}') {
				Field f = new Field();
				f.alias = f.name = name();
				skip();
				if (peek() == ':') {
					pos++;
					skip();
					f.name = name();
					skip();
				}
				if (peek() == '(') {
					pos++;
					skip();
					while (peek() != ')') {
						String arg = name();
						skip();
						expect(':');
						f.args.put(arg, value());
						skip();
					}
					pos++;
					skip();
				}
				if (peek() == '{') f.selection = selectionSet();
				fields.add(f);
				skip();
			}
			pos++;
			return fields;
		}

		private Object value() {
			skip();
			char c = peek();
			if (c == '"') return string();
			if (c == '$') {
				pos++;
				String var = name();
				if (!variables.containsKey(var)) throw error("variable '$" + var + "' is not given");
				return variables.get(var);
			}
			if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<>();
				skip();
				while (peek() != ']') {
					list.add(value());
					skip();
				}
				pos++;
				return list;
			}
			if (c == '{') {
				pos++;
				Map<String, Object> object = new LinkedHashMap<>();
				skip();
				while (peek() != '}') {
					String key = name();
					skip();
					expect(':');
					object.put(key, value());
					skip();
				}
				pos++;
				return object;
			}
			if (c == '-' || Character.isDigit(c)) {
				int start = pos++;
				while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || ".eE+-".indexOf(s.charAt(pos)) >= 0)) pos++;
				String number = s.substring(start, pos);
				return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
			}
			String word = name();
			if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
			if (word.equals("null")) return null;
			return word; // enum value
		}

		private String string() {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length()) throw error("unterminated string");
				char c = s.charAt(pos++);
				if (c == '"') return sb.toString();
				// Block strings in triple quotes are not understood. An escape other than n, t, r
				// or u gives the escaped character itself, so backslash-b and backslash-f give the
				// letters b and f, not the backspace and form feed of GraphQL.
				if (c == '\\') {
					char e = s.charAt(pos++);
					switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
					default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		private String name() {
			int start = pos;
			while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) pos++;
			if (start == pos) throw error("a name was expected");
			return s.substring(start, pos);
		}

		/** Skips white space, commas and comments. */
		private void skip() {
			while (pos < s.length()) {
				char c = s.charAt(pos);
				if (c == '#') {
					while (pos < s.length() && s.charAt(pos) != '\n') pos++;
				} else if (Character.isWhitespace(c) || c == ',') {
					pos++;
				} else {
					return;
				}
			}
		}

		private char peek() {
			if (pos >= s.length()) throw error("unexpected end");
			return s.charAt(pos);
		}

		private void expect(char c) {
			skip();
			if (peek() != c) throw error("'" + c + "' was expected");
			pos++;
		}

		private IllegalArgumentException error(String what) {
			return new IllegalArgumentException(what + " at offset " + pos);
		}
	}

	// ------------------------------------------------------------------ multipart

	/** A part of a multipart/form-data body. */
	static final class Part {
		String fileName;
		byte[] content;

		static Map<String, Part> parse(byte[] body, String boundary) {
			Map<String, Part> parts = new HashMap<>();
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, delimiter, 0);
			while (start >= 0) {
				int headersStart = start + delimiter.length + 2;
				if (headersStart > body.length || body[start + delimiter.length] == '-') break;
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
				int next = indexOf(body, delimiter, headersEnd);
				if (headersEnd < 0 || next < 0) break;
				String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
				Part part = new Part();
				part.content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
				java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				if (file.find()) part.fileName = file.group(1);
				if (name.find()) parts.put(name.group(1), part);
				start = next;
			}
			return parts;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) continue outer;
				}
				return i;
			}
			return -1;
		}
	}
}
