package com.ibm.dba.swat.cp4ba.util;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;

import java.io.IOException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.NodeId;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.resolver.Resolver;

/**
 * Reads YAML files with one or more documents (separated by "---") as JSON and writes JSON back
 * as YAML, for example Kubernetes resource files. Only plain YAML types are read (no Java
 * objects, dates and times stay text); empty documents are left out.
 */
public class YAMLUtil {

	/**
	 * Every document of the file as one entry of the array, in file order. A file that cannot be
	 * read is thrown as RuntimeException.
	 */
	public static JSONArray loadAllYAMLsAsJSONFromFile(String fileName) {
		return loadAllYAMLsAsJSON(readFile(fileName));
	}

	/**
	 * Like loadAllYAMLsAsJSONFromFile(String), but the replacement variables in the file text are
	 * resolved first (as a sub-action resolves its values), so a variable may stand anywhere in
	 * the YAML.
	 */
	public static JSONArray loadAllYAMLsAsJSONFromFile(String fileName, ILog log, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		String content = readFile(fileName);
		// Variables are resolved in the raw text before parsing, so a value may bring YAML
		// structure with it.
		String resolvedContent = ReplacementVarResolver.resolve(log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE,
				localConfig, globalContext, internalContext, false, content);
		return loadAllYAMLsAsJSON(resolvedContent);
	}

	/**
	 * Appends every entry of the array as a YAML document, each starting with "---". Multi-line
	 * strings are written as literal blocks.
	 */
	public static void toYaml(JSONArray docs, StringBuilder sb) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Each document begins with "---", so the appended output reads back as several documents.
		options.setExplicitStart(true);
		Yaml yaml = new Yaml(new Representer(options), options);
		for (int i = 0; i < docs.length(); i++) {
			Object doc = docs.get(i);
			if (doc instanceof JSONObject) {
				// toMap and toList turn nested JSON into plain maps and lists that SnakeYAML can
				// dump.
				sb.append(yaml.dump(((JSONObject) doc).toMap()));
			} else if (doc instanceof JSONArray) {
				sb.append(yaml.dump(((JSONArray) doc).toList()));
			} else {
				// JSONObject.NULL would be dumped as an object; it is written as a YAML null.
				sb.append(yaml.dump(JSONObject.NULL.equals(doc) ? null : doc));
			}
		}
	}

	private static String readFile(String fileName) {
		try {
			return FileUtil.readFileToString(fileName);
		} catch (IOException e) {
			throw new RuntimeException("Error reading YAML file '" + fileName + "' - " + e, e);
		}
	}

	private static JSONArray loadAllYAMLsAsJSON(String content) {
		// SafeConstructor builds only standard YAML types, never arbitrary Java classes named by
		// tags.
		LoaderOptions loaderOptions = new LoaderOptions();
		Yaml yaml = new Yaml(new SafeConstructor(loaderOptions), new Representer(new DumperOptions()), new DumperOptions(), loaderOptions,
				new Resolver() {
					// dates and times stay text, as written
					@Override
					public Tag resolve(NodeId kind, String value, boolean implicit) {
						Tag tag = super.resolve(kind, value, implicit);
						// A value that looks like a date or time keeps the exact text written
						// instead of becoming a Date.
						return Tag.TIMESTAMP.equals(tag) ? Tag.STR : tag;
					}
				});
		JSONArray result = new JSONArray();
		for (Object doc : yaml.loadAll(content)) {
			// An empty document loads as null and is dropped, so array indexes skip it and need
			// not match document positions.
			if (doc != null) {
				result.put(toJSON(doc));
			}
		}
		return result;
	}

	/*
	 * Maps become JSON objects (keys as text), lists JSON arrays, timestamps ISO-8601 text and
	 * binary values Base64 text; numbers, booleans and strings stay as they are.
	 */
	private static Object toJSON(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		} else if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Keys that are not strings become their text, so key 1 becomes "1". Two keys with
				// the same text keep the later value.
				obj.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
			}
			return obj;
		} else if (value instanceof List) {
			JSONArray arr = new JSONArray();
			for (Object item : (List<?>) value) {
				arr.put(toJSON(item));
			}
			return arr;
		} else if (value instanceof Date) {
			return ((Date) value).toInstant().toString();
		} else if (value instanceof byte[]) {
			// A !!binary value goes back to Base64 text.
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return value;
	}
}
