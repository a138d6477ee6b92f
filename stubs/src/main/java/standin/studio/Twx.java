/*
 * Helper of the studio and workflow authoring stand-ins (not a stand-in itself): reads an exported
 * project archive (TWX) the way the program's TWXFileHandler writes it — a ZIP whose
 * META-INF/package.xml has a <target> with <project shortName name type isToolkit isTemplate>,
 * <branch> and <snapshot acronym name>, and <objects> with <object id name type>; the object of
 * type "environmentVariableSet" is objects/<id>.xml with <envVar name><defaultValue>.
 * Objects of type "automationService" are the automation services the snapshot exposes.
 * Also reads the one file part of a multipart/form-data request body.
 */
package standin.studio;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Twx {

	public String id, acronym, name, type, branchName, snapshotAcronym, snapshotName;
	public boolean toolkit, template;
	/** Objects of the package: {id, name, type}. */
	public final JSONArray objects = new JSONArray();
	/** Environment variables with their default values (null where the variable has none). */
	public final Map<String, String> envVars = new LinkedHashMap<>();

	/** Reads the archive; IllegalArgumentException when it is no project export. */
	public static Twx read(byte[] zip) {
		Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				entries.put(e.getName(), in.readAllBytes());
			}
			if (!entries.containsKey("META-INF/package.xml")) {
				throw new IllegalArgumentException("The archive has no META-INF/package.xml");
			}
			Twx twx = new Twx();
			Document pkg = parse(entries.get("META-INF/package.xml"));
			Element project = first(pkg, "project");
			Element snapshot = first(pkg, "snapshot");
			Element branch = first(pkg, "branch");
			if (project == null || snapshot == null) {
				throw new IllegalArgumentException("The package has no target project and snapshot");
			}
			twx.id = project.getAttribute("id");
			twx.acronym = project.getAttribute("shortName");
			twx.name = project.getAttribute("name");
			twx.type = project.getAttribute("type");
			twx.toolkit = "true".equals(project.getAttribute("isToolkit"));
			twx.template = "true".equals(project.getAttribute("isTemplate"));
			twx.branchName = branch != null ? branch.getAttribute("name") : "Main";
			twx.snapshotAcronym = snapshot.getAttribute("acronym");
			twx.snapshotName = snapshot.getAttribute("name");
			NodeList objects = pkg.getElementsByTagName("object");
			for (int i = 0; i < objects.getLength(); i++) {
				Element o = (Element) objects.item(i);
				twx.objects.put(new JSONObject().put("id", o.getAttribute("id")).put("name", o.getAttribute("name")).put("type", o.getAttribute("type")));
				if ("environmentVariableSet".equals(o.getAttribute("type")) && entries.containsKey("objects/" + o.getAttribute("id") + ".xml")) {
					NodeList vars = parse(entries.get("objects/" + o.getAttribute("id") + ".xml")).getElementsByTagName("envVar");
					for (int v = 0; v < vars.getLength(); v++) {
						Element var = (Element) vars.item(v);
						NodeList value = var.getElementsByTagName("defaultValue");
						String text = value.getLength() > 0 ? value.item(0).getTextContent() : "";
						twx.envVars.put(var.getAttribute("name"), text.isEmpty() ? null : text);
					}
				}
			}
			return twx;
		} catch (IOException e) {
			throw new IllegalArgumentException("The archive cannot be read: " + e);
		}
	}

	/** The objects of a type. */
	public JSONArray objects(String type) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < objects.length(); i++) {
			if (type.equals(objects.getJSONObject(i).getString("type"))) {
				result.put(objects.getJSONObject(i));
			}
		}
		return result;
	}

	private static Element first(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	private static Document parse(byte[] xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid XML in the archive: " + e);
		}
	}

	/** The content of the part with this name of a multipart/form-data body, or null. */
	public static byte[] filePart(HttpExchange exchange, String partName) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String delimiter = "--" + type.substring(b + 9).replace("\"", "").split(";")[0];
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (int pos = text.indexOf(delimiter); pos >= 0;) {
			int headersEnd = text.indexOf("\r\n\r\n", pos);
			int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd);
			if (next < 0) {
				return null;
			}
			if (text.substring(pos, headersEnd).contains("name=\"" + partName + "\"")) {
				return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			}
			pos = next + 2;
		}
		return null;
	}
}
