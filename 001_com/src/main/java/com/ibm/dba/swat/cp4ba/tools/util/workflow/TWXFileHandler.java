/*
 * Reads and patches TWX archives. These are ZIP files whose META-INF/package.xml indexes the
 * objects, files and toolkit dependencies inside them. Each public entry point loads the archive
 * and parses package.xml with a DOM parser to turn an object name and type into an internal id. It
 * then reads or rewrites the entry at objects/<id>.xml, files/<ref>/<path> or toolkits/<id>.zip.
 * Patching holds the whole archive as a map of entry name to bytes, changes entries in that map,
 * and writes a new archive once at the end. Parser and IO failures reach callers as a
 * RuntimeException carrying the cause.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler.FilePatchInfo.PATCHTYPE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Adds TWX-specific lookups on top of ZIPFileHandler, using its parseZIP, createModifiedZIP,
 * updateFile, FilePatchInfo and PatchResult. Every method here is static and no state is kept
 * between calls, so calls can be made in any order.
 */
public class TWXFileHandler extends ZIPFileHandler {
	/**
	 * Used as the logger key for every isFineLoggable check and log call in this class.
	 */
	public static final String CLASSNAME = TWXFileHandler.class.getName();
	
	/**
	 * Describes one object to look up in package.xml while extracting project info. Name and type
	 * select the object. Label prefixes the keys under which its id and/or version id are stored
	 * in ProjectInfo.additionalIds.
	 */
	public static class AdditionalIDRequest {
		public String label;
		public String type;
		public String name;
		public boolean isGetId;
		public boolean isGetVersionId;
		
		/**
		 * Creates the map when it is null and stores the request under name + "_" + type, the same
		 * key parsePackageXMLForProjectInfo builds from each object's attributes. For example,
		 * name "New Client Onboarding Request" with type "bpd" gives the key "New Client
		 * Onboarding Request_bpd". A second request with the same name and type replaces the
		 * first. The map is returned so calls can be chained, starting from null.
		 */
		public static Map<String, AdditionalIDRequest> addIDRequest(Map<String, AdditionalIDRequest> additionalIDRequests, String label, String type, String name, boolean isGetId, boolean isGetVersionId) {
			if (additionalIDRequests==null) {
				additionalIDRequests = new HashMap<String, AdditionalIDRequest>();
			}
			additionalIDRequests.put(name + "_" + type, new AdditionalIDRequest(label, type, name, isGetId, isGetVersionId));
			return additionalIDRequests;
		}
		
		public AdditionalIDRequest(String label, String type, String name, boolean isGetId, boolean isGetVersionId) {
			super();
			this.label = label;
			this.type = type;
			this.name = name;
			this.isGetId = isGetId;
			this.isGetVersionId = isGetVersionId;
		}
		
	}
	
	/**
	 * Holds what package.xml says about the exported project and about the branch and snapshot it
	 * came from, plus any extra object ids asked for through AdditionalIDRequest. Fields are
	 * public and mutable. Each holds the attribute text as read, or null or false when the
	 * attribute was absent.
	 */
	public static class ProjectInfo {
		public String projectAcronym;
		public String projectName;
		public String projectId;
		public boolean isWF;
		public boolean isApp;
		public boolean isToolkit;
		public boolean isTemplate;
		public String branchId;
		public String branchName;
		public String branchAcronym;
		public String snapshotId;
		public String snapshotName;
		public String snapshotAcronym;
		
		/**
		 * The constructor always assigns this field from its argument, so the empty map created
		 * here is replaced. parsePackageXMLForProjectInfo passes a non-null map, which may be
		 * empty.
		 */
		public Map<String, String> additionalIds = new HashMap<String, String>();

		public ProjectInfo(boolean isWF, boolean isApp, boolean isToolkit, boolean isTemplate, String projectAcronym,
				String projectName, String projectId, String branchId, String branchName, String branchAcronym,
				String snapshotId, String snapshotName, String snapshotAcronym, Map<String, String> additionalIds) {
			super();
			this.projectAcronym = projectAcronym;
			this.projectName = projectName;
			this.projectId = projectId;
			this.isWF = isWF;
			this.isApp = isApp;
			this.isToolkit = isToolkit;
			this.isTemplate = isTemplate;
			this.branchId = branchId;
			this.branchName = branchName;
			this.branchAcronym = branchAcronym;
			this.snapshotId = snapshotId;
			this.snapshotName = snapshotName;
			this.snapshotAcronym = snapshotAcronym;
			this.additionalIds = additionalIds;
		}
		
		/**
		 * Maps the flags to a BAS_PROJECT_TYPE long name. isApp is tested before isWF, and
		 * isToolkit before isTemplate, so a project flagged as both toolkit and template reports
		 * as a toolkit. For example, isApp=true, isToolkit=true and isTemplate=true give BAA_TK.
		 * Returns null when neither isApp nor isWF is set, which happens when the project type
		 * attribute is neither "app" nor "solution".
		 */
		public String getProjectType() {
			if (isApp) {
				if (isToolkit) {
					return BAS_PROJECT_TYPE.BAA_TK.longName;
				} else if (isTemplate) {
					return BAS_PROJECT_TYPE.BAA_TEMPLATE.longName;
				} else {
					return BAS_PROJECT_TYPE.BAA_APP.longName;
				}
			} else if (isWF) {
				if (isToolkit) {
					return BAS_PROJECT_TYPE.WF_TK.longName;
				} else if (isTemplate) {
					return BAS_PROJECT_TYPE.WF_TEMPLATE.longName;
				} else {
					return BAS_PROJECT_TYPE.WF_PA.longName;
				}
			} else {
				return null;
			}
		}
		
		/**
		 * Builds a one-line summary for logging. Null fields print as "null", and the additional
		 * ids print through Map.toString.
		 */
		@Override
		public String toString() {
			StringBuilder strBuffer = new StringBuilder();
			strBuffer.append("ProjectInfo");
			strBuffer.append(" - projectName '").append(this.projectName).append("'");
			strBuffer.append(", projectAcronym '").append(this.projectAcronym).append("'");
			strBuffer.append(" (id '").append(this.projectId).append("')");
			strBuffer.append(", isWorkflow '").append(this.isWF).append("'");
			strBuffer.append(", isApp '").append(this.isApp).append("'");
			strBuffer.append(", isTK '").append(this.isToolkit).append("'");
			strBuffer.append(", isTemplate '").append(this.isTemplate).append("'");
			strBuffer.append(", branchName '").append(this.branchName).append("'");
			strBuffer.append(", branchAcronym '").append(this.branchAcronym).append("'");
			strBuffer.append(" (id '").append(this.branchId).append("')");
			strBuffer.append("', snapshotName '").append(this.snapshotName).append("'");
			strBuffer.append(", snapshotAcronym '").append(this.snapshotAcronym).append("'");
			strBuffer.append(" (id '").append(this.snapshotId).append("')");
			strBuffer.append(", Additional Ids ").append(this.additionalIds);
			return strBuffer.toString();
		}
		
	}
	
	
	/**
	 * Suffixes appended to a request label to form additionalIds keys. Label "serviceFlow" yields
	 * "serviceFlow_id" when isGetId is set and "serviceFlow_versionId" when isGetVersionId is set.
	 */
	public final static String OBJECTID = "_id";
	public final static String VERSIONID = "_versionId";
	
	// Keeps the parser from resolving external entities and DTDs
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features, keep its defaults
		}
	}
	
	/**
	 * Parses package.xml bytes into a ProjectInfo. It requires exactly one target element and
	 * reads project, branch and snapshot only from that element's direct children. When requests
	 * are given, it also requires exactly one objects element and matches each of its children
	 * against the request map. A missing or duplicated element, or a parse failure, raises
	 * RuntimeException.
	 */
	private static ProjectInfo parsePackageXMLForProjectInfo(ILog debug, byte[] content, Map<String, AdditionalIDRequest> additionalIDRequests) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		// Each method logs on entry and again in its finally block with the elapsed milliseconds,
		// so the exit line appears whether the method returns or throws.
		final long entryTime = System.currentTimeMillis();		
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForProjectInfo", "> Entering"); }

		try {
	        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // Applied before newDocumentBuilder, because factory features must be set before a
	        // builder is created for that builder to use them.
	        disableExternalEntities(dbf);
	        try {
		        final DocumentBuilder db = dbf.newDocumentBuilder();
		        final Document doc = db.parse(new ByteArrayInputStream(content));
		        NodeList entryList = doc.getElementsByTagName("target");
		        // getElementsByTagName searches the whole document, so a second target element
		        // anywhere, not only at the root, also triggers this error.
		        if (entryList.getLength()!=1) {
		        	throw new RuntimeException("Project info not found");
		        }
		        Node targetNode = entryList.item(0);
		        NodeList childNodes = targetNode.getChildNodes();
		        int size;
		        boolean isApp = false;
		        boolean isWF = false;
		        boolean isToolkit = false;
		        boolean isTemplate = false;
		        String projectAcroynm = null;
		        String projectName = null;
		        String projectId = null;
		        String branchAcronym = null;
		        String branchName = null;
		        String branchId = null;
		        String snapshotAcronym = null;
		        String snapshotName = null;
		        String snapshotId = null;
		        // getChildNodes also returns the whitespace text nodes between elements. Their
		        // node name matches none of the branches below, so they fall through without
		        // effect.
		        for (int i=0; i<childNodes.getLength(); i++) {
		        	Node childNode = childNodes.item(i);
		        	String nodeName = childNode.getNodeName();
		        	if ("project".equals(nodeName)) {
			        	NamedNodeMap nnm = childNode.getAttributes();
			        	size = nnm!=null?nnm.getLength():0;
			        	for (int j=0; j<size; j++) {
			        		Node node = nnm.item(j);
				        	nodeName = node.getNodeName();
				        	if ("shortName".equals(nodeName)) {
				        		projectAcroynm = node.getNodeValue();
				        	} else if ("name".equals(nodeName)) {
				        		projectName = node.getNodeValue();
				        	} else if ("id".equals(nodeName)) {
				        		projectId = node.getNodeValue();
				        	} else if ("isToolkit".equals(nodeName)) {
				        		// Only the exact string "true" sets the flag; any other value, or
				        		// a missing attribute, leaves it false.
				        		isToolkit = "true".equals(node.getNodeValue());
				        	} else if ("isTemplate".equals(nodeName)) {
				        		isTemplate = "true".equals(node.getNodeValue());
				        	} else if ("type".equals(nodeName)) {
				        		// Both flags come from one attribute, so at most one is true:
				        		// "app" sets isApp, "solution" sets isWF, and any other value
				        		// leaves both false.
				        		isApp = "app".equals(node.getNodeValue());
				        		isWF = "solution".equals(node.getNodeValue());
				        	}
			        	}
		        	} else if ("branch".equals(nodeName)) {
			        	NamedNodeMap nnm = childNode.getAttributes();
			        	size = nnm!=null?nnm.getLength():0;
			        	for (int j=0; j<size; j++) {
			        		Node node = nnm.item(j);
				        	nodeName = node.getNodeName();
				        	// Branch and snapshot elements carry an acronym attribute where the
				        	// project element uses shortName.
				        	if ("acronym".equals(nodeName)) {
				        		branchAcronym = node.getNodeValue();
				        	} else if ("name".equals(nodeName)) {
				        		branchName = node.getNodeValue();
				        	} else if ("id".equals(nodeName)) {
				        		branchId = node.getNodeValue();
				        	}
			        	}
		        	} else if ("snapshot".equals(nodeName)) {
			        	NamedNodeMap nnm = childNode.getAttributes();
			        	size = nnm!=null?nnm.getLength():0;
			        	for (int j=0; j<size; j++) {
			        		Node node = nnm.item(j);
				        	nodeName = node.getNodeName();
				        	if ("acronym".equals(nodeName)) {
				        		snapshotAcronym = node.getNodeValue();
				        	} else if ("name".equals(nodeName)) {
				        		snapshotName = node.getNodeValue();
				        	} else if ("id".equals(nodeName)) {
				        		snapshotId = node.getNodeValue();
				        	}
			        	}
		        	}
		        }
		        // Created even when no ids are requested, so ProjectInfo.additionalIds from this
		        // method is non-null and simply empty in that case.
		        Map<String, String> additionalIds = new HashMap<String, String>();
		        if (additionalIDRequests!=null && !additionalIDRequests.isEmpty()) { // check for additional info
		        	// The objects element is only required when requests exist, so a package.xml
		        	// without it still parses when no extra ids are asked for.
		        	entryList = doc.getElementsByTagName("objects");
			        if (entryList.getLength()!=1) {
			        	throw new RuntimeException("Object info not found");
			        }
			        Node objectNode = entryList.item(0);
			        childNodes = objectNode.getChildNodes();
			        String name=null, type=null, objectId=null, versionId=null;
			        for (int i=0; i<childNodes.getLength(); i++) {
			        	Node childNode = childNodes.item(i);
		        		NamedNodeMap nnm = childNode.getAttributes();
		        		// Text nodes among the children have no attribute map, and DOM returns
		        		// null for them, so size falls back to 0 and the attribute loop is
		        		// skipped.
		        		size = nnm!=null?nnm.getLength():0;
			        	for (int j=0; j<size; j++) {
			        		Node node = nnm.item(j);
			        		String nodeName = node.getNodeName();
			        		if ("type".equals(nodeName)) {
			        			type = node.getNodeValue();
			        		} else if ("name".equals(nodeName)) {
			        			name = node.getNodeValue();
			        		} else if ("id".equals(nodeName)) {
			        			objectId = node.getNodeValue();
			        		} else if ("versionId".equals(nodeName)) {
			        			versionId = node.getNodeValue();
			        		}
			        	}
		        		// Builds the same name_type key that addIDRequest stores. An object with
		        		// name "X" and type "bpd" matches the request keyed "X_bpd". Objects
		        		// without a matching request add nothing, and a request with no matching
		        		// object adds no keys.
		        		AdditionalIDRequest request = additionalIDRequests.get(name+"_"+type);
		        		if (request!=null) {
		        			if (request.isGetId) {
		        				additionalIds.put(request.label+OBJECTID, objectId);
		        			}
		        			if (request.isGetVersionId) {
		        				additionalIds.put(request.label+VERSIONID, versionId);
		        			}
		        		}
				        
			        }
		        }
		        ProjectInfo projectInfo = new ProjectInfo(isWF, isApp, isToolkit, isTemplate, projectAcroynm, projectName, projectId, branchId, branchName, branchAcronym, snapshotId, snapshotName, snapshotAcronym, additionalIds);
		        return projectInfo;
			} catch (ParserConfigurationException | SAXException | IOException e) {
				throw new RuntimeException("Error parsing package.xml " + e, e);
			}
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForProjectInfo", (System.currentTimeMillis()-entryTime), "< Exiting"); }
		}
	}

	
	
	/**
	 * Returns the id of the object named "Environment Variables" with type
	 * "environmentVariableSet". Callers read objects/<id>.xml with it. If no such object exists,
	 * parsePackageXMLForObject throws.
	 */
	private static String parsePackageXMLForEnvVarFile(ILog debug, byte[] content) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();		
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForEnvVarFile", "> Entering"); }
		// Declared outside the try block so the exit log can show it; it stays null when the
		// lookup throws.
		String id = null;
		try {
			id = parsePackageXMLForObject(debug, content, "Environment Variables", "environmentVariableSet");
	        return id;
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForEnvVarFile", (System.currentTimeMillis()-entryTime), "< Exiting - env var doc id '" + id + "'"); }
		}
	}

	/**
	 * Returns the id attribute of the first object element, in document order, whose name and type
	 * match. A null name matches the first object of any kind, and a null type matches on name
	 * alone. No match is signalled by the RuntimeException at the end, not by a return value.
	 */
	private static String parsePackageXMLForObject(ILog debug, byte[] content, String name, String type) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();	
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForObject", "> Entering - Name '" + name + "', type '" + type + "'"); }
		String id = null;
		try {
	        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        disableExternalEntities(dbf);
	        try {
		        final DocumentBuilder db = dbf.newDocumentBuilder();
		        final Document doc = db.parse(new ByteArrayInputStream(content));
		        final NodeList entryList = doc.getElementsByTagName("object");
		        String internalType, internalName;
		        for (int count = 0; count < entryList.getLength(); count++) {
		        	Element elem = (Element) entryList.item(count);
		        	// Assigned for every element examined, so on a failed search the exit log
		        	// shows the last object's id rather than a match.
		        	id = elem.getAttribute("id");
		        	internalType = elem.getAttribute("type");
		        	internalName = elem.getAttribute("name");
		        	if (name==null || 
		        			(name.equals(internalName) && 
		        			 (type==null || type.equals(internalType)))) {
		        		return id;
		        	}
		        }
			} catch (ParserConfigurationException | SAXException | IOException e) {
				throw new RuntimeException("Error parsing package.xml " + e, e);
			}
	        // Reached only when the loop finishes without returning.
	        throw new RuntimeException("XML file for object '" + name + "' and type '" + type + "' not found");
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForObject", (System.currentTimeMillis()-entryTime), "< Exiting - doc id '" + id + "'"); }
		}
	}

	/**
	 * Returns the path attribute of the first file element whose id equals the given id; a null id
	 * returns the first file's path. Used to turn a PatchResult's openAPIRef into the entry name
	 * under files/<ref>/. Throws when no file element matches.
	 */
	private static String parsePackageXMLForFile(ILog debug, byte[] content, String id) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForFile", "> Entering - Id '" + id + "'"); }
		String internalId = null;
		String internalPath = null;
		try {
	        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        disableExternalEntities(dbf);
	        try {
		        final DocumentBuilder db = dbf.newDocumentBuilder();
		        final Document doc = db.parse(new ByteArrayInputStream(content));
		        final NodeList entryList = doc.getElementsByTagName("file");
		        for (int count = 0; count < entryList.getLength(); count++) {
		        	Element elem = (Element) entryList.item(count);
		        	internalId = elem.getAttribute("id");
		        	internalPath = elem.getAttribute("path");
		        	if (id==null || id.equals(internalId)) {
		        		return internalPath;
		        	}
		        }
			} catch (ParserConfigurationException | SAXException | IOException e) {
				throw new RuntimeException("Error parsing package.xml " + e, e);
			}
	        throw new RuntimeException("XML file for file with id '" + id + "' not found");
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForFile", (System.currentTimeMillis()-entryTime), "< Exiting - id '" + id + "', path '" + internalPath + "'"); }
		}
	}

	/**
	 * Finds the dependency whose project shortName equals tkShortName and returns that
	 * dependency's snapshot id, which names the nested archive toolkits/<id>.zip. All children of
	 * a dependency are scanned before the comparison, so the snapshot element may come before or
	 * after the project element. Returns null if the matching dependency has no snapshot id, and
	 * throws when no dependency matches.
	 */
	private static String parsePackageXMLForTKReference(ILog debug, byte[] content, String tkShortName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForTKReference", "> Entering - TK Acroynm '" + tkShortName + "'"); }
		String tkFileId = null;

		try {
	        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        disableExternalEntities(dbf);
	        try {
		        final DocumentBuilder db = dbf.newDocumentBuilder();
		        final Document doc = db.parse(new ByteArrayInputStream(content));
		        final NodeList entryList = doc.getElementsByTagName("dependency");
		        for (int count = 0; count < entryList.getLength(); count++) {
		        	String shortName = null;
		        	// Reset for each dependency, so a snapshot id read from an earlier dependency
		        	// cannot be returned for a later one.
		        	tkFileId = null;
		        	Node tkNode = entryList.item(count);
		        	NodeList tkChildren = tkNode.getChildNodes();
		        	for (int i=0; i<tkChildren.getLength(); i++) {
		        		Node tkChild = tkChildren.item(i);
		        		String nodeName = tkChild.getNodeName();
		        		if ("project".equals(nodeName)) {
				        	NamedNodeMap nnm = tkChild.getAttributes();
				        	int size = nnm.getLength();
				        	for (int j=0; j<size; j++) {
				        		Node node = nnm.item(j);
				        		nodeName = node.getNodeName();
				        		if ("shortName".equals(nodeName)) {
				        			shortName = node.getNodeValue();
				        			// Ends only the attribute scan of this project element; the
				        			// remaining children of the dependency are still visited.
				        			break;
				        		}
				        	}
		        		} else if ("snapshot".equals(nodeName)) {
				        	NamedNodeMap nnm = tkChild.getAttributes();
				        	int size = nnm.getLength();
				        	for (int j=0; j<size; j++) {
				        		Node node = nnm.item(j);
				        		nodeName = node.getNodeName();
				        		if ("id".equals(nodeName)) {
				        			tkFileId = node.getNodeValue();
				        		}
				        	}
				        }
		        	}
		        	// The null check covers dependencies without a project element. A null
		        	// tkShortName never matches, because equals(null) is false.
		        	if (shortName!=null && shortName.equals(tkShortName)) {
		        		return tkFileId;
		        	}
		        }
			} catch (ParserConfigurationException | SAXException | IOException e) {
				throw new RuntimeException("Error parsing package.xml " + e, e);
			}
	        throw new RuntimeException("TK reference not found");
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parsePackageXMLForTKReference", (System.currentTimeMillis()-entryTime), "< Exiting - TK file id '" + tkFileId + "'"); }
		}
	}

	/**
	 * Rewrites the defaultValue text of each envVar element whose name attribute is a key in
	 * envVars, then returns the serialized document. Map keys with no envVar element are ignored,
	 * and a null map value leaves the element unchanged. Example: envVars {tosName=OS3} applied to
	 * an envVar named tosName whose defaultValue is OS1 yields OS3, and every other envVar keeps
	 * its value.
	 */
	private static byte[] updateEnvVarXML(ILog debug, Map<String, String> envVars, byte[] content) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parseEnvVarXML", "> Entering"); }
		try {
	        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        disableExternalEntities(dbf);
	        try {
		        final DocumentBuilder db = dbf.newDocumentBuilder();
		        final Document doc = db.parse(new ByteArrayInputStream(content));
		        final NodeList entryList = doc.getElementsByTagName("envVar");
	        	Node node;
	        	NodeList childNodes;
	        	for (int count = 0; count < entryList.getLength(); count++) {
	        		node = entryList.item(count);
	        		// Assumes every envVar element has a name attribute. The name is read before
	        		// its children are scanned, so that it can key the map lookup.
	        		String name = node.getAttributes().getNamedItem("name").getNodeValue();
			        childNodes = node.getChildNodes();
			        for (int childIndex=0; childIndex<childNodes.getLength(); childIndex++) {
			        	Node childNode = childNodes.item(childIndex);
			        	// Only direct defaultValue children are changed. If an envVar has several,
			        	// each one receives the new value.
			        	if ("defaultValue".equals(childNode.getNodeName())) {
			        		String newValue = envVars.get(name);
			        		if (newValue!=null) {
			        			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parseEnvVarXML", "Updating env var '" + name + "' from currentValue '" + childNode.getTextContent() + "' to new value '" + envVars.get(name) + "'"); }
			        			// setTextContent replaces every child of the node with one text
			        			// node, so any markup nested inside defaultValue is dropped.
			        			childNode.setTextContent(newValue);
			        		}
			        	}
			        }
	        	}
    			final TransformerFactory tf = TransformerFactory.newInstance();
    			final Transformer transformer;
				transformer = tf.newTransformer();
                // Serializes the whole modified DOM, so the transformer emits the entire entry
                // again, not only the changed values.
                transformer.setOutputProperty("omit-xml-declaration", "yes");
    			final StringWriter writer = new StringWriter();
    			transformer.transform(new DOMSource(doc), new StreamResult(writer));
    			final String patchedOutput = writer.getBuffer().toString();
				// Encoded as UTF-8, which is what a parser assumes for a document without an XML
				// declaration.
				return patchedOutput.getBytes("UTF8");
			} catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
				throw new RuntimeException("Error parsing environment variable xml " + e, e);
			}
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "parseEnvVarXML", (System.currentTimeMillis()-entryTime), "< Exiting"); }
		}
	}

	
	/**
	 * Opens the TWX at path/name, finds the META-INF/package.xml entry and parses it into a
	 * ProjectInfo, passing additionalIDRequests through unchanged. Returns null if the archive has
	 * no such entry. A missing file raises IllegalArgumentException before anything is read. Any
	 * later failure, including the parser's RuntimeExceptions, is wrapped again with the file
	 * path.
	 */
	public static ProjectInfo extractProjectInfo(ILog debug, String twxFilePath, String twxFileName, Map<String, AdditionalIDRequest> additionalIDRequests) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "extractProjectName", "> Entering"); }
		// Joins the two parts with "/"; for example, directory "exports" and name "a.twx" give
		// "exports/a.twx".
		final String twxFileNameAndPath = twxFilePath + "/" + twxFileName;
		if (!new File(twxFileNameAndPath).exists()) {
			throw new IllegalArgumentException("File '" + twxFileNameAndPath + "' does not exist");
		}
		ProjectInfo projectInfo = null;
		try {
			String entryName;
		    ZipEntry zipEntry = null;
		    final ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(twxFileNameAndPath));
		    // Entries are visited in archive order. Other entries are skipped without reading
		    // their data, and the loop stops after the first package.xml.
		    while ((zipEntry=zipInputStream.getNextEntry())!=null) {
		    	entryName = zipEntry.getName();
		    	if (!"META-INF/package.xml".equals(entryName)) {
		    		continue;
		    	}
		        if (isFinestLoggable) { debug.log(LogLevel.FINEST, CLASSNAME, "extractProjectName", "Found entry '" + entryName + "'"); }
		        // The stream is positioned at the package.xml entry here, and what
		        // convertToInputStream returns for it is passed on as that entry's bytes.
		        projectInfo = parsePackageXMLForProjectInfo(debug, convertToInputStream(zipInputStream), additionalIDRequests);
		        break;
		        
		    }
		    // Reached only when the loop ends normally; an exception goes straight to the catch
		    // block.
		    zipInputStream.close();
		    return projectInfo;
		} catch (Exception e) {
			throw new RuntimeException("Error extracting project info from zip file '" + twxFileNameAndPath + "' " + e, e);
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "extractProjectName", (System.currentTimeMillis()-entryTime), "< Exiting"); }
		}
	}

	/**
	 * Patches only environment variables. It delegates with a null file list and returns the
	 * output path built by generatePatchedTWX.
	 */
	public static String generatePatchedEnvVarTWX(ILog debug, GEO geo, String twxFilePath, String twxFileName, Map<String, String> envVars) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedEnvVarTWX", "> Entering"); }
		String newFile = null;
		try {
			newFile = generatePatchedTWX(debug, geo, twxFilePath, twxFileName, envVars, null);
			return newFile;
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedEnvVarTWX", (System.currentTimeMillis()-entryTime), "< Exiting - Patched TWX '" + newFile + "'"); }
		}
	}

	/**
	 * Writes the output beside the input, with geo.toString() and a space prefixed to the file
	 * name. For example, directory "out", a GEO whose string is "EMEA" and name "a.twx" give
	 * "out/EMEA a.twx". Returns that path once the patched archive has been written.
	 */
	public static String generatePatchedTWX(ILog debug, GEO geo, String twxFilePath, String twxFileName, Map<String, String> envVars, List<FilePatchInfo> fileList) {
		final String inputTWXFileName = twxFilePath + "/" + twxFileName;
		final String outputTWXFileName = twxFilePath + "/" + geo.toString() + " " + twxFileName;
		generatePatchedTWX(debug, inputTWXFileName, outputTWXFileName, envVars, fileList);
		return outputTWXFileName;
	}

	/**
	 * Loads the whole archive into memory as a map from entry name to bytes. It applies
	 * environment-variable changes first, then each FilePatchInfo in list order, and writes the
	 * map to outputTWXFileName once at the end. A null or empty envVars or fileList skips that
	 * stage. Any failure is wrapped in a RuntimeException naming the input file, and a failure
	 * before the final step leaves no output written.
	 */
	public static void generatePatchedTWX(ILog debug, String inputTWXFileName, String outputTWXFileName, Map<String, String> envVars, List<FilePatchInfo> fileList) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedEnvVarTWX", "> Entering"); }

		try {
			Map<String, byte[]> zipContent = parseZIP(debug, inputTWXFileName);
			if (envVars!=null && !envVars.isEmpty()) {
				// package.xml supplies the environment variable object's id. Its XML lives at
				// objects/<id>.xml, and the patched bytes replace that entry in the map.
				String envVarFileNameXML = parsePackageXMLForEnvVarFile(debug, zipContent.get("META-INF/package.xml"));
				if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedTWX", "Environment variable file 'objects/" + envVarFileNameXML + ".xml"); }
				zipContent.put("objects/" + envVarFileNameXML + ".xml", updateEnvVarXML(debug, envVars, zipContent.get("objects/" + envVarFileNameXML + ".xml")));
			}

			if (fileList!=null && !fileList.isEmpty()) {
				PatchResult patchResult;
				// Each patch reads the current map, so a later patch sees the results of earlier
				// ones, including earlier patches to the same toolkit archive.
				for (FilePatchInfo filePatchInfo : fileList) {
					// A non-empty tkName sends the patch into a nested toolkit archive. A null or
					// empty tkName patches an object of the TWX itself.
					if (filePatchInfo.tkName!=null && filePatchInfo.tkName.length()>0) {
						// The outer package.xml maps the toolkit acronym to a snapshot id, and
						// that id names the nested archive toolkits/<id>.zip.
						String tkZIP = parsePackageXMLForTKReference(debug, zipContent.get("META-INF/package.xml"), filePatchInfo.tkName);
						// Reached when the matching dependency has no snapshot id; a missing
						// dependency has already thrown inside the lookup.
						if (tkZIP==null) {
							throw new RuntimeException("No TK with acronym '" + filePatchInfo.tkName + "' could be found");
						}
						if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedTWX", "File 'toolkits/" + tkZIP + ".zip' will be patched"); }
						byte[] tkContent = zipContent.get("toolkits/" + tkZIP + ".zip");
						// The toolkit is parsed from the bytes held in the outer map. Its own
						// package.xml, objects and files are then resolved inside the toolkit, not
						// in the outer TWX.
						Map<String, byte[]> tkZipContent = parseZIP(debug, "toolkits/" + tkZIP + ".zip", new ByteArrayInputStream(tkContent));

						String fileNameXML = parsePackageXMLForObject(debug, tkZipContent.get("META-INF/package.xml"), filePatchInfo.name, filePatchInfo.type);
						if (fileNameXML==null) {
							throw new RuntimeException("No file for name '" + filePatchInfo.name + "' and type '" + filePatchInfo.type + "' could be found in '" + "toolkits/" + tkZIP + ".zip'");
						}
						if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedTWX", "File 'toolkits/" + tkZIP + ".zip/objects/" + fileNameXML + ".xml' will be patched"); }
						patchResult = updateFile(debug, "objects/" + fileNameXML + ".xml", tkZipContent.get("objects/" + fileNameXML + ".xml"), filePatchInfo);
						// The patched text from updateFile is stored back as UTF-8 bytes under the
						// same entry name in the toolkit map.
						tkZipContent.put("objects/" + fileNameXML + ".xml", patchResult.patchedFile.getBytes("UTF8"));
						
						// When the patch result carries an OpenAPI reference, that file is located
						// through the toolkit's package.xml and patched as well. The patch uses a
						// FilePatchInfo built from the original with type TWXASOPENAPI.
						if (patchResult.hasReference()) {
							String openAPIFileName = parsePackageXMLForFile(debug, tkZipContent.get("META-INF/package.xml"), patchResult.openAPIRef);
							if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedTWX", "File 'toolkits/" + tkZIP + ".zip/files/" + patchResult.openAPIRef + "/" + openAPIFileName + "' will be patched"); }
							PatchResult openAPIPatchResult = updateFile(debug, "files/" + patchResult.openAPIRef + "/" + openAPIFileName, tkZipContent.get("files/" + patchResult.openAPIRef + "/" + openAPIFileName), new FilePatchInfo(filePatchInfo, PATCHTYPE.TWXASOPENAPI));
							tkZipContent.put("files/" + patchResult.openAPIRef + "/" + openAPIFileName, openAPIPatchResult.patchedFile.getBytes("UTF8"));
						}

						// Re-zips the toolkit map and puts it back in the outer map. Without this
						// step, the toolkit changes would not reach the archive written at the
						// end.
						zipContent.put("toolkits/" + tkZIP + ".zip", createModifiedZIP(tkZipContent));
					} else {
						// Patch an object contained directly in the TWX
						String fileNameXML = parsePackageXMLForObject(debug, zipContent.get("META-INF/package.xml"), filePatchInfo.name, filePatchInfo.type);
						if (fileNameXML==null) {
							throw new RuntimeException("No file for name '" + filePatchInfo.name + "' and type '" + filePatchInfo.type + "' could be found");
						}
						if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedTWX", "File 'objects/" + fileNameXML + ".xml' will be patched"); }
						// Same object lookup and patch as in the toolkit case, but resolved
						// against the outer package.xml and entries.
						patchResult = updateFile(debug, "objects/" + fileNameXML + ".xml", zipContent.get("objects/" + fileNameXML + ".xml"), filePatchInfo);
						zipContent.put("objects/" + fileNameXML + ".xml", patchResult.patchedFile.getBytes("UTF8"));
						if (patchResult.hasReference()) {
							// The OpenAPI follow-up mirrors the toolkit case, using the outer
							// archive's package.xml and files/<ref>/ entries.
							String openAPIFileName = parsePackageXMLForFile(debug, zipContent.get("META-INF/package.xml"), patchResult.openAPIRef);
							if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedTWX", "File 'files/" + patchResult.openAPIRef + "/" + openAPIFileName + "' will be patched"); }
							PatchResult openAPIPatchResult = updateFile(debug, "files/" + patchResult.openAPIRef + "/" + openAPIFileName, zipContent.get("files/" + patchResult.openAPIRef + "/" + openAPIFileName), new FilePatchInfo(filePatchInfo, PATCHTYPE.TWXASOPENAPI));
							zipContent.put("files/" + patchResult.openAPIRef + "/" + openAPIFileName, openAPIPatchResult.patchedFile.getBytes("UTF8"));
						}
					}
				}
			}
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedTWX", "Writing patched zip to disk '" + outputTWXFileName + "'"); }
			// The only write to disk; every earlier step works on the in-memory map.
			createModifiedZIP(zipContent, outputTWXFileName);
		} catch (Exception e) {
			throw new RuntimeException("Error patching zip file '" + inputTWXFileName + "' " + e, e);
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedEnvVarTWX", (System.currentTimeMillis()-entryTime), "< Exiting - Patched TWX '" + outputTWXFileName + "'"); }
		}
	}

	/**
	 * Returns a map from each envVar name to its defaultValue text, taken from the archive's
	 * environment variable object. If the archive lacks that object or it cannot be parsed, the
	 * method throws, wrapped with the file path. When an envVar has several defaultValue children
	 * the last one wins, a repeated name keeps the later value, and names without a defaultValue
	 * are absent.
	 */
	public static Map<String, String> getEnviromentVariables(ILog debug, String twxFilePath, String twxFileName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long entryTime = System.currentTimeMillis();
		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "getEnviromentVariables", "> Entering"); }
		final String twxFileNameAndPath = twxFilePath + "/" + twxFileName;
		Map<String, String> envVars = new HashMap<String, String>();
		try {
			Map<String, byte[]> zipContent = parseZIP(debug, twxFileNameAndPath);
			String envVarFileNameXML = parsePackageXMLForEnvVarFile(debug, zipContent.get("META-INF/package.xml"));
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "getEnviromentVariables", "Environment variable file 'objects/" + envVarFileNameXML + ".xml"); }
			try {
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				disableExternalEntities(dbf);
		        final DocumentBuilder db = dbf.newDocumentBuilder();
		        // The entry name comes from the id found in package.xml, as objects/<id>.xml, the
		        // same path generatePatchedTWX rewrites.
		        final Document doc = db.parse(new ByteArrayInputStream(zipContent.get("objects/" + envVarFileNameXML + ".xml")));
		        final NodeList entryList = doc.getElementsByTagName("envVar");
	        	Node node;
	        	NodeList childNodes;
	        	for (int count = 0; count < entryList.getLength(); count++) {
	        		node = entryList.item(count);
	        		final String name = node.getAttributes().getNamedItem("name").getNodeValue();
			        childNodes = node.getChildNodes();
			        for (int childIndex=0; childIndex<childNodes.getLength(); childIndex++) {
			        	Node childNode = childNodes.item(childIndex);
			        	if ("defaultValue".equals(childNode.getNodeName())) {
			        		if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "getEnviromentVariables", "Extracting env var '" + name + "' with value '" + childNode.getTextContent() + "'"); }
			        		envVars.put(name, childNode.getTextContent());
			        	}
			        }
	        	}
			} catch (ParserConfigurationException | SAXException | IOException e) {
				throw new RuntimeException("Error parsing environment variable xml " + e, e);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error extracting environment variables from zip file '" + twxFileNameAndPath + "' " + e, e);
		} finally {
			if (isFineLoggable) { debug.log(LogLevel.FINE, CLASSNAME, "getEnviromentVariables", (System.currentTimeMillis()-entryTime), "< Exiting"); }
		}
		// Reached only on success, because every catch block throws.
		return envVars;
	}
	
	/**
	 * Sample run that patches environment variables and one object inside toolkit COTK of a
	 * workflow export, then prints the output path. All paths and values are fixed in the code.
	 */
	private static void samplePatchWFTWX() {
		SimpleLoggingImpl debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		Map<String, String> envVars = new HashMap<String, String>();
		envVars.put("adpEnabled", "false");
		envVars.put("adpHost", "");
		envVars.put("adpUsername", "");
		envVars.put("adpPassword", "");
		envVars.put("adpProjectID", "");
		envVars.put("documentUploadPage", "https://workspace.example/public-app/Client%20Onboarding%20Document%20Upload(CODU)");
		envVars.put("emailID", "demo.mailbox@mail.example");
		envVars.put("emailPassword", "<email-password>");
		envVars.put("rpaBotExecutionUser", "cp4badmin2");
		envVars.put("rpaServer", "https://rpa.example");
		envVars.put("tosName","OS3");
		
		FilePatchInfo filePatchInfoAS = new ZIPFileHandler.FilePatchInfo("COTK", "client_onboarding_decisions", "process", PATCHTYPE.TWXAS);
		filePatchInfoAS.addInstructions("project", "cp4badmin.client_onboarding", "user.sample_corp.example.client_onboarding");
		filePatchInfoAS.addInstructions("url", 
				"/ads/runtime/api/v1/deploymentSpaces/embedded/decisions/cp4badmin%252Fclient_onboarding%252Fclient_onboarding_decisions%252FclientOnboardingDecisionsDecisionService%252F1.0.0%252FclientOnboardingDecisionsDecisionService-1.0.0.jar",
				"/ads/runtime/api/v1/deploymentSpaces/embedded/decisions/user%252Fsample_corp%252Fexample%252Fclient_onboarding%252Fclient_onboarding_decisions%252FclientOnboardingDecisionsDecisionService%252F1.0.0%252FclientOnboardingDecisionsDecisionService-1.0.0.jar");
		
		String wfFilePath = "D:\\02 Develop\\github\\cp4ba-client-onboarding-scenario\\22.0.1\\Solution Exports\\Business Automation Workflow\\";
		String wfFileName = "Client_Onboarding.twx";
		
		List<FilePatchInfo> filesToPatchWF = new ArrayList<FilePatchInfo>();
		filesToPatchWF.add(filePatchInfoAS);
		
		System.out.println(generatePatchedTWX(debug, GEO.DEFAULT, wfFilePath, wfFileName, envVars, filesToPatchWF));
	}

	/**
	 * Sample run on an application export. envVars is null, so only the two listed file patches
	 * run, in list order, on objects of the TWX itself.
	 */
	private static void samplePatchAPPTWX() {
		SimpleLoggingImpl debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		FilePatchInfo filePatchInfoAS = new ZIPFileHandler.FilePatchInfo(null, "client_onboarding_decisions", "process", PATCHTYPE.TWXAS);
		filePatchInfoAS.addInstructions("project", "cp4badmin.client_onboarding", "user.sample_corp.example.client_onboarding");
		filePatchInfoAS.addInstructions("url", 
				"/ads/runtime/api/v1/deploymentSpaces/embedded/decisions/cp4badmin%252Fclient_onboarding%252Fclient_onboarding_decisions%252FclientOnboardingDecisionsDecisionService%252F1.0.0%252FclientOnboardingDecisionsDecisionService-1.0.0.jar",
				"/ads/runtime/api/v1/deploymentSpaces/embedded/decisions/user%252Fsample_corp%252Fexample%252Fclient_onboarding%252Fclient_onboarding_decisions%252FclientOnboardingDecisionsDecisionService%252F1.0.0%252FclientOnboardingDecisionsDecisionService-1.0.0.jar");
		
		FilePatchInfo filePatchInfoOS = new ZIPFileHandler.FilePatchInfo(null, "Client Onboarding Template", "process", PATCHTYPE.REPLACETEXT);
		filePatchInfoOS.addInstructions("BAWTOS", "OS3");
		
		String baaFilePath = "D:\\02 Develop\\github\\cp4ba-client-onboarding-scenario\\22.0.1\\Solution Exports\\Business Automation Application";
		String baaFileName = "Client_Onboarding_Template.twx";
		
		List<FilePatchInfo> filesToPatchAPP = new ArrayList<FilePatchInfo>();
		filesToPatchAPP.add(filePatchInfoAS);
		filesToPatchAPP.add(filePatchInfoOS);
		
		System.out.println(generatePatchedTWX(debug, GEO.DEFAULT, baaFilePath, baaFileName, null, filesToPatchAPP));
	}
	
	
	/**
	 * With generateSaaSPatchedFiles set to true as written, only the two sample runs execute. The
	 * else branch holds an alternative run that patches, extracts project info and prints the
	 * collected log.
	 */
	public static void main(String[] args) {

		boolean doApp = false;
		boolean doWF = true;

		// if true only the sample patches are run
		boolean generateSaaSPatchedFiles = true;

		if (generateSaaSPatchedFiles) {
			samplePatchWFTWX();
			samplePatchAPPTWX();
		} else {
	        String sourceName = "client_onboarding_decisions";
	        String targetName = "co_decisions";
	        String sourceProject = "cp4badmin.client_onboarding";
	        String targetProject = "cp4admin.client_onboarding";
	        String sourceUrl = "/ads/runtime/api/v1/deploymentSpaces/embedded/decisions/cp4badmin%252Fclient_onboarding%252Fclient_onboarding_decisions%252FclientOnboardingDecisionsDecisionService%252F1.0.0%252FclientOnboardingDecisionsDecisionService-1.0.0.jar";
	        String targetUrl = "/ads/runtime/api/v1/deploymentSpaces/embedded/decisions/cp4admin%252Fclient_onboarding%252Fco_decisions%252FCODecisionsDecisionService%252F1.0.0%252FCODecisionsDecisionService-1.0.0.jar";
	        
			SimpleLoggingImpl debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
			
			if (doApp) {
				FilePatchInfo filePatchInfoAS = new ZIPFileHandler.FilePatchInfo(null, sourceName, "process", PATCHTYPE.TWXAS);
				filePatchInfoAS.addInstructions("name", sourceName, targetName);
				filePatchInfoAS.addInstructions("project", sourceProject, targetProject);
				filePatchInfoAS.addInstructions("url", sourceUrl, targetUrl);
		        
				String baaFilePath = "D:\\02 Develop\\ws\\TechJam\\CP4BA-DeploymentAutomation\\resources\\deployment\\common-22.0.1\\6_BAA";
				String baaFileName = "Client_Onboarding_Template - 1.0.0.twx";
				
				List<FilePatchInfo> filesToPatchAPP = new ArrayList<FilePatchInfo>();
				filesToPatchAPP.add(filePatchInfoAS);
				
				System.out.println(generatePatchedTWX(debug, GEO.DEFAULT, baaFilePath, baaFileName, null, filesToPatchAPP));
			}
			if (doWF) {
				FilePatchInfo filePatchInfoAS = new ZIPFileHandler.FilePatchInfo("COTK", sourceName, "process", PATCHTYPE.TWXAS);
				filePatchInfoAS.addInstructions("name", sourceName, targetName);
				filePatchInfoAS.addInstructions("project", sourceProject, targetProject);
				filePatchInfoAS.addInstructions("url", sourceUrl, targetUrl);
				
				String wfFilePath = "D:\\02 Develop\\ws\\TechJam\\CP4BA-DeploymentAutomation\\resources\\deployment\\common-22.0.1\\4_WF";
				String wfFileName = "Client_Onboarding.twx";
				
				List<FilePatchInfo> filesToPatchWF = new ArrayList<FilePatchInfo>();
				filesToPatchWF.add(filePatchInfoAS);
				
				System.out.println(generatePatchedTWX(debug, GEO.DEFAULT, wfFilePath, wfFileName, null, filesToPatchWF));
			}
			
			String filePath = "D:\\02 Develop\\ws\\TechJam\\CP4BA-DeploymentAutomation\\resources\\deployment\\common-21.0.3\\5_WF";
			String fileName = "Client_Onboarding.twx";
			// Requests only the id, not the version id, of the bpd object "New Client Onboarding
			// Request". It appears in the result under the key serviceFlow_id.
			ProjectInfo projectInfo = TWXFileHandler.extractProjectInfo(debug, filePath, fileName, AdditionalIDRequest.addIDRequest(null, "serviceFlow", "bpd", "New Client Onboarding Request", true, false));
			System.out.println(projectInfo);
			Map<String, String> envVar = new HashMap<String, String>();
			envVar.put("evObjectStoreName", "TARGET");
			FilePatchInfo filePatchInfoAPP = new ZIPFileHandler.FilePatchInfo(null, "Client Onboarding Template", "process", PATCHTYPE.REPLACETEXT);
			filePatchInfoAPP.addInstructions("BAWTOS", "TARGET");
			Map<String, String> envVarWF = new HashMap<String, String>();
			envVarWF.put("tosName", "TARGET");
			FilePatchInfo filePatchInfoWF = new ZIPFileHandler.FilePatchInfo("COTK", "client_onboarding_decisions", "process", PATCHTYPE.REPLACETEXT);
			filePatchInfoWF.addInstructions("cp4badmin\\.", "cp4admin\\.");
			List<FilePatchInfo> files = new ArrayList<FilePatchInfo>();
			files.add(filePatchInfoWF);
			
			// GEO.EMEA makes the output land beside the input, with that GEO's string as a
			// file-name prefix.
			System.out.println(generatePatchedTWX(debug, GEO.EMEA, filePath, fileName, envVarWF, files));
			System.out.println(debug.getLogMessageString());
		}
		
	}

	
}
