/*
 * Reads a ZIP (TWX) archive into a map from entry name to bytes, rewrites single entries as UTF-8
 * text, and packs a name-to-bytes map back into a ZIP. parseZIP yields the map that
 * createModifiedZIP takes back. updateFile picks one of three patch routes from a FilePatchInfo:
 * ordered regex text replacement, XML attribute rewriting of an external service definition, or a
 * url swap in an OpenAPI document. The XML route also reports the swaggerRef of the first REST
 * binding it meets. That value reaches callers through PatchResult.
 */
package com.ibm.dba.swat.cp4ba.tools.util.general;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ZIPFileHandler {

	/**
	 * Used as the logger key for every level check and log call in this class.
	 */
	public static final String CLASSNAME = ZIPFileHandler.class.getName();

	/**
	 * Carries one entry's patch instructions; which collections matter depends on patchType:
	 * REPLACETEXT uses textReplExecutionOrder and mappingTextRepl, while TWXAS and TWXASOPENAPI
	 * use mappingAS.
	 */
	public static class FilePatchInfo {

		public static enum PATCHTYPE {
			REPLACETEXT("ReplaceText"), //
			TWXAS("TWXASService"), //
			TWXASOPENAPI("TWXASOPENAPI"), //
			;

			public final String label;

			private PATCHTYPE(String label) {
				this.label = label;
			}

			/**
			 * Matches labels case-insensitively, so "twxasservice" yields TWXAS; null or any other
			 * text falls through to the IllegalArgumentException.
			 */
			public static PATCHTYPE parse(String value) {
				if (REPLACETEXT.label.equalsIgnoreCase(value)) {
					return REPLACETEXT;
				} else if (TWXAS.label.equalsIgnoreCase(value)) {
					return TWXAS;
				} else if (TWXASOPENAPI.label.equalsIgnoreCase(value)) {
					return TWXASOPENAPI;
				} else {
					throw new IllegalArgumentException(value + " is not a known patch type");
				}
			}

		}

		public String tkName;

		public String name;

		public String type;

		public PATCHTYPE patchType;

		/**
		 * Keys in the order their replacements run; a key added twice appears twice here.
		 */
		public List<String> textReplExecutionOrder;

		public Map<String, String> mappingTextRepl;

		/**
		 * Maps a parameter name such as "name", "project" or "url" to a pair of current value
		 * (key) and new value (value).
		 */
		public Map<String, Map.Entry<String, String>> mappingAS;

		/**
		 * Copies the identity fields and mappingAS from an existing instance under a different
		 * patch type; mappingTextRepl is not carried over.
		 */
		public FilePatchInfo(FilePatchInfo filePatchInfo, PATCHTYPE patchType) {
			this.tkName = filePatchInfo.tkName;
			this.name = filePatchInfo.name;
			this.type = filePatchInfo.type;
			this.patchType = patchType;
			this.textReplExecutionOrder = filePatchInfo.textReplExecutionOrder;
			this.mappingAS = filePatchInfo.mappingAS;
		}

		public FilePatchInfo(String tkName, String name, String type, PATCHTYPE patchType, List<String> textReplExecutionOrder, Map<String, String> varMapping,
				Map<String, Map.Entry<String, String>> varMappingPatch) {
			this.tkName = tkName;
			this.name = name;
			this.type = type;
			this.patchType = patchType;
			this.textReplExecutionOrder = textReplExecutionOrder;
			this.mappingTextRepl = varMapping;
			this.mappingAS = varMappingPatch;
		}

		public FilePatchInfo(String tkName, String name, String type, PATCHTYPE patchType) {
			this.tkName = tkName;
			this.name = name;
			this.type = type;
			this.patchType = patchType;
		}

		/**
		 * Ignored unless the type is REPLACETEXT. A repeated key is appended to the order again
		 * while the map keeps only the last value, so that replacement runs twice with the later
		 * value.
		 */
		public void addInstructions(String key, String value) {
			if (this.patchType == PATCHTYPE.REPLACETEXT) {
				if (this.textReplExecutionOrder == null) {
					this.textReplExecutionOrder = new ArrayList<>();
				}
				if (this.mappingTextRepl == null) {
					this.mappingTextRepl = new HashMap<>();
				}
				this.textReplExecutionOrder.add(key);
				this.mappingTextRepl.put(key, value);
			}
		}

		/**
		 * Ignored unless the type is TWXAS, so a TWXASOPENAPI instance has to get its mappingAS
		 * through a constructor; a repeated key overwrites the earlier pair.
		 */
		public void addInstructions(String key, String entryKey, String entryValue) {
			if (this.patchType == PATCHTYPE.TWXAS) {
				if (this.mappingAS == null) {
					this.mappingAS = new HashMap<>();
				}
				this.mappingAS.put(key, new AbstractMap.SimpleEntry<String, String>(entryKey, entryValue));
			}
		}

	}

	public static class PatchResult {

		public String patchedFile;

		public String openAPIRef;

		public PatchResult(String str, String swaggerRef) {
			this.patchedFile = str;
			this.openAPIRef = swaggerRef;
		}

		/**
		 * Only the TWXAS route can set openAPIRef, so the text and OpenAPI routes always return
		 * false here.
		 */
		public boolean hasReference() {
			if (this.openAPIRef != null) {
				return true;
			}
			return false;
		}

	}

	private static class TransformServiceDefinitionResult {

		public String swaggerRef;

		/**
		 * Set only when an attribute value is actually changed; it decides whether the document is
		 * serialized again.
		 */
		public boolean modified = false;

		public TransformServiceDefinitionResult() {

		}

	}

	/**
	 * ZipInputStream signals end of stream at the end of the current entry, so this collects just
	 * that entry's bytes, leaving the stream positioned for getNextEntry.
	 */
	protected static byte[] convertToInputStream(ZipInputStream inputStreamIn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Util.copy(inputStreamIn, out);
		return out.toByteArray();

	}

	protected static PatchResult updateFile(ILog debug, String fileName, byte[] content, FilePatchInfo filePatchInfo) {

		// Level checks are read once per call and gate both the log calls and the keeping of
		// before-images for comparison.
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "updateFile", "> Entering '" + fileName + "'");
		}
		try {

			// Content is always decoded as UTF-8, whatever the entry type.
			String fileContent = new String(content, "UTF8");

			String oldContent = fileContent;

			// The XML and OpenAPI routes return their own results; only the text route reaches the
			// per-file modified log below.
			if (filePatchInfo.patchType == FilePatchInfo.PATCHTYPE.TWXAS) {
				return transformServiceDefinition(debug, fileContent, filePatchInfo.mappingAS);
			} else if (filePatchInfo.patchType == FilePatchInfo.PATCHTYPE.TWXASOPENAPI) {
				return transformOpenAPISpec(debug, fileContent, filePatchInfo.mappingAS);
			} else if (filePatchInfo.patchType == FilePatchInfo.PATCHTYPE.REPLACETEXT) {

				// Each key is a regular expression and each value a replacement string for
				// String.replaceAll, so "$1" in a value refers to a captured group; replacements
				// run in insertion order, each on the output of the previous one.
				for (String execKey : filePatchInfo.textReplExecutionOrder) {
					String execItem = filePatchInfo.mappingTextRepl.get(execKey);

					// A key identical to its value is skipped rather than run through replaceAll.
					if (execKey.equals(execItem)) {
						if (isFinestLoggable) {
							debug.log(LogLevel.FINEST, CLASSNAME, "updateFile", "Skipping update for key '" + execKey + "' - target value is identical");
						}
					} else {
						String localOld = null;
						if (isFineLoggable) {
							localOld = fileContent;
						}
						fileContent = fileContent.replaceAll(execKey, execItem);
						if (isFinestLoggable) {
							debug.log(LogLevel.FINEST, CLASSNAME, "updateFile", "Modified '" + !localOld.equals(fileContent) + "' for key '" + execKey + "' - new value '" + execItem + "'");
						}
					}

				}

				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "updateFile", "Overall file '" + fileName + "' modified '" + !oldContent.equals(fileContent) + "'");
				}

				return new PatchResult(fileContent, null);

			} else {
				// Also reached when patchType is null.
				throw new RuntimeException("Unknown PatchType");
			}

		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error parsing file content " + e, e);
		} finally {
			// Runs on both normal return and exception, so every entry log has a matching exit
			// log.
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "updateFile", System.currentTimeMillis() - start, "< Exiting '" + fileName + "'");
			}
		}
	}

	private static PatchResult transformServiceDefinition(ILog debug, String xmlContent, Map<String, Map.Entry<String, String>> mapping) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		try {

			Document doc = XMLUtil.loadDocument(xmlContent);

			TransformServiceDefinitionResult result = transformServiceDefinition(debug, doc, mapping);

			String openAPIRef = result.swaggerRef;

			String transformedDoc = null;

			// An unchanged document returns the original string, keeping its exact formatting
			// instead of a re-serialized copy.
			if (result.modified) {
				doc.getDocumentElement().normalize();
				transformedDoc = XMLUtil.transformToString(doc);
			} else {
				transformedDoc = xmlContent;
			}

			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "transformOpenAPISpec", "Has been modified '" + result.modified + "'");
			}

			return new PatchResult(transformedDoc, openAPIRef);

		} catch (Exception e) {
			// Any parse, XPath or transform failure, including the checks inside the DOM overload,
			// surfaces as a RuntimeException wrapping the cause.
			throw new RuntimeException("Error patching service definition " + e, e);
		}

	}

	private static PatchResult transformOpenAPISpec(ILog debug, String jsonContent, Map<String, Map.Entry<String, String>> mapping) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		try {

			Map.Entry<String, String> entryUrl = mapping.get("url");
			if (entryUrl == null) {
				// This error is thrown inside the try, so it reaches the caller wrapped by the
				// catch below.
				throw new RuntimeException("Parameter 'url' not specified with current and new value for to update OpenAPI spec");
			}

			String oldValue = entryUrl.getKey();
			String newValue = entryUrl.getValue();

			String localOld = null;
			if (isFineLoggable) {
				localOld = jsonContent;
			}
			jsonContent = jsonContent.replaceAll(oldValue, newValue);
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "transformOpenAPISpec", "Has been modified '" + !localOld.equals(jsonContent) + "' for key '" + oldValue + "' - new value '"
						+ newValue + "'");
			}

			return new PatchResult(jsonContent, null);
		} catch (Exception e) {
			throw new RuntimeException("Error patching service definition " + e, e);
		}

	}

	private static TransformServiceDefinitionResult transformServiceDefinition(ILog log, Document doc, Map<String, Map.Entry<String, String>> mapping)
			throws XPathExpressionException {

		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);

		TransformServiceDefinitionResult result = new TransformServiceDefinitionResult();

		XPath xPath = XPathFactory.newInstance().newXPath();
		String expression = "//teamworks/process/bpmn2Model/definitions/endPoint/extensionElements/externalService";
		// The path starts from the document root, so element names must match exactly, without
		// namespace prefixes.
		NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);

		// Exactly one match is required; none or several both fail.
		if (nodeList.getLength() != 1) {
			throw new RuntimeException("Did not find an externalService definition element");
		}

		Map.Entry<String, String> nameEntry = mapping.get("name");

		Map.Entry<String, String> projectEntry = mapping.get("project");

		if (nameEntry == null && projectEntry == null) {
			throw new RuntimeException("At least one of the two parameters 'name' and 'project' need to be specified to update automation service reference");
		}

		Element externalService = (Element) nodeList.item(0);

		if (nameEntry != null) {
			String attrValue = externalService.getAttribute("name");
			// A name is changed only when the current value equals the pair's key and differs from
			// its value. For example, ("OldSvc", "NewSvc") turns name="OldSvc" into "NewSvc" and
			// sets modified, while name="Other" stays as is.
			if (attrValue != null && attrValue.equals(nameEntry.getKey())) {
				if (!attrValue.equals(nameEntry.getValue())) {
					externalService.setAttribute("name", nameEntry.getValue());
					result.modified = true;
					if (isFineLoggable) {
						log.log(LogLevel.FINE, CLASSNAME, "transformServiceDefinition",
								"Patched external service name attribute - old value '" + attrValue + "', new value '" + nameEntry.getValue() + "'");
					}
				}
			}
		}

		NodeList esChildren = externalService.getChildNodes();

		for (int esIndex = 0; esIndex < esChildren.getLength(); esIndex++) {

			Node esChild = esChildren.item(esIndex);

			// endsWith accepts prefixed names such as "x:automationServiceRestBinding"; the match
			// is case-sensitive.
			if (esChild.getNodeName().endsWith("automationServiceRestBinding")) {

				String bindingName = ((Element) esChild).getAttribute("name");
				String bindingProject = ((Element) esChild).getAttribute("project");

				if (bindingName != null) {
					if (nameEntry != null && bindingName.equals(nameEntry.getKey())) {
						if (!bindingName.equals(nameEntry.getValue())) {
							((Element) esChild).setAttribute("name", nameEntry.getValue());
							result.modified = true;
							if (isFineLoggable) {
								log.log(LogLevel.FINE, CLASSNAME, "transformServiceDefinition",
										"Patched rest binding name attribute - old value '" + bindingName + "', new value '" + nameEntry.getValue() + "'");
							}
						}
					}

				}

				// The project pair applies only to binding elements, never to the externalService
				// element itself.
				if (bindingProject != null) {
					if (projectEntry != null && bindingProject.equals(projectEntry.getKey())) {
						if (!bindingProject.equals(projectEntry.getValue())) {
							((Element) esChild).setAttribute("project", projectEntry.getValue());
							result.modified = true;
							if (isFineLoggable) {
								log.log(LogLevel.FINE, CLASSNAME, "transformServiceDefinition",
										"Patched rest binding project attribute - old value '" + bindingProject + "', new value '" + projectEntry.getValue() + "'");
							}
						}
					}

				}

				NodeList asRestBindingChildren = esChild.getChildNodes();
				for (int asRestBindingChildIndex = 0; asRestBindingChildIndex < asRestBindingChildren.getLength(); asRestBindingChildIndex++) {

					Node asRestBindingChild = asRestBindingChildren.item(asRestBindingChildIndex);

					// The first child ending in "restBinding" ends the whole search, so later
					// bindings are neither patched nor inspected.
					if (asRestBindingChild.getNodeName().endsWith("restBinding")) {

						String swaggerRef = ((Element) asRestBindingChild).getAttribute("swaggerRef");

						// Keeps the text after the first colon: "abc:def.json" becomes "def.json".
						// With no colon, indexOf gives -1 and substring(0) keeps the whole value.
						result.swaggerRef = swaggerRef != null ? swaggerRef.substring(swaggerRef.indexOf(":") + 1) : null;

						if (isFineLoggable) {
							log.log(LogLevel.FINE, CLASSNAME, "transformServiceDefinition",
									"Found swaggerRef '" + (result.swaggerRef != null ? "true" : "false") + "'" + (result.swaggerRef != null ? ", ref '" + result.swaggerRef + "'" : ""));
						}

						return result;

					}

				}

			}

		}

		// Reached when no REST binding child is found; swaggerRef then stays null.
		return result;

	}

	/**
	 * Builds the archive in memory first, then writes all of it to newFile.
	 */
	protected static void createModifiedZIP(Map<String, byte[]> zipEntries, String newFile) {

		byte[] zipFile = createModifiedZIP(zipEntries);
		FileUtil.writeByteArrayToFile(newFile, true, zipFile);

	}

	protected static byte[] createModifiedZIP(Map<String, byte[]> zipEntries) {

		return Util.compressZip(zipEntries);

	}

	protected static Map<String, byte[]> parseZIP(ILog debug, String twxFile) {

		try {

			// The stream is handed to the overload below, which closes it after reading the last
			// entry.
			return parseZIP(debug, twxFile, new FileInputStream(twxFile));

		} catch (Exception e) {
			throw new RuntimeException("Error reading ZIP/TWX zip file '" + twxFile + "' " + e, e);
		}

	}

	// [[file path and name, content]]
	protected static Map<String, byte[]> parseZIP(ILog debug, String twxFileNameAndPath, InputStream binary) {

		// The result holds one array per entry name. A repeated name keeps the last entry's data,
		// and directory entries, which carry no data, map to empty arrays.
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "parseZIP", "> Entering - File '" + twxFileNameAndPath + "'");
		}

		Map<String, byte[]> zipContent = new HashMap<String, byte[]>();

		try {

			long startInner = System.currentTimeMillis();

			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "parseZIP", "Start parsing ZIP/TWX");
			}

			ZipEntry zipEntry = null;
			ZipInputStream zipInputStream = new ZipInputStream(binary);

			// getNextEntry returns null after the last entry, which ends the loop.
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {

				String entryName = zipEntry.getName();
				zipContent.put(entryName, convertToInputStream(zipInputStream));

				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "parseZIP", "Found entry '" + entryName + "'");
				}

			}

			zipInputStream.close();

			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "parseZIP", System.currentTimeMillis() - startInner, "Completed parsing ZIP/TWX");
			}

			return zipContent;

		} catch (Exception e) {
			// Any read failure is rethrown with the file name in the message.
			throw new RuntimeException("Error reading ZIP/TWX zip file '" + twxFileNameAndPath + "' " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "parseZIP", System.currentTimeMillis() - start, "< Exiting - File '" + twxFileNameAndPath + "'");
			}
		}

	}

}
