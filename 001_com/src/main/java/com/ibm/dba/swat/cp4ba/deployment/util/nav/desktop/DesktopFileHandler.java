/*
 * Patches a properties-style text file by applying key-to-value rules from a map and writing the
 * result to an output path. The GEO overload builds the input and output paths and hands them to
 * the path overload. The path overload reads the file, runs updateFile over its content, writes
 * the result and wraps any failure in a RuntimeException. updateFile applies the entries one at a
 * time in the map's iteration order, so each rule sees the text left by the ones before it.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DesktopFileHandler {

	public static final String CLASSNAME = DesktopFileHandler.class.getName();

	public static String generatePatchedProperties(ILog debug, GEO geo, String propsFilePath, String propsFileName,
			Map<String, String> mappings) {
		// A separator is appended only when missing, so "/props" and "/props/" both give "/props/"
		// before the file name. With a geo whose toString is "EMEA" and name "d.properties", the
		// output is "/props/EMEA_d.properties" in the same folder.
		if (!propsFilePath.endsWith("/") && !propsFilePath.endsWith("\\")) {
			propsFilePath += "/";
		}
		String inputFile = propsFilePath + propsFileName;
		String outputFIle = propsFilePath + geo.toString() + "_" + propsFileName;
		DesktopFileHandler.generatePatchedProperties(debug, inputFile, outputFIle, mappings);
		return outputFIle;
	}

	public static void generatePatchedProperties(ILog debug, String inputFile, String outputFile,
			Map<String, String> mappings) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedProperties", "> Entering");
		}
		try {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedProperties",
						"File '" + inputFile + "' will be patched");
			}

			String fileContent = FileUtil.readFileToString(inputFile);
			Path path = Paths.get(inputFile);
			String fileName = path.getFileName().toString();

			String newContent = updateFile(debug, fileName, fileContent, mappings);

			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedProperties",
						"Writing patched properties to disk '" + outputFile + "'");
			}
			FileUtil.writeStringToFile(outputFile, newContent);
		} catch (Exception e) {
			// Failures in reading, patching or writing all surface as one unchecked exception that
			// names the input file and keeps the cause.
			throw new RuntimeException("Error patching properties file '" + inputFile + "' " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "generatePatchedProperties", System.currentTimeMillis() - start,
						"< Exiting - Patched properties '" + outputFile + "'");
			}
		}

	}

	private static String updateFile(ILog debug, String fileName, String content, Map<String, String> varMapping) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "updateFile", "> Entering");
		}

		try {
			String oldContent = content;
			Iterator<Map.Entry<String, String>> iter = varMapping.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String value = entry.getValue();

				// a "&delete&" value removes all lines starting with the key
				if (value.startsWith("&delete&")) {

					// A value of the form "&delete&|X" is skipped entirely when X equals the key,
					// so the map can carry a delete rule that is switched off. Otherwise the part
					// from the bar on is cut away and the rule acts like a plain "&delete&".
					int compIndex = value.indexOf("|");

					if (compIndex != -1) {
						String compareValue = value.substring(compIndex + 1);
						if (compareValue.equals(entry.getKey())) {
							continue;
						}
						value = value.substring(0, compIndex);

					}

					List<String> lines = Arrays.asList(content.split("\r?\n|\r"));
					List<String> resultList = new ArrayList<>();
					resultList.addAll(lines);
					// Walking backwards lets remove(i) run without shifting the indexes still to
					// be checked. Matching is a plain prefix test, so key
					// "repository.navigator.icmbawtos" also drops
					// "repository.navigator.icmbawtos2=x".
					for (int i = resultList.size() - 1; i >= 0; i--) {
						if (resultList.get(i).startsWith(entry.getKey())) {
							resultList.remove(i);
						}
					}

					StringBuilder sb = new StringBuilder();
					for (String line : resultList) {
						// Every kept line is rejoined with CRLF, including a trailing one, so the
						// output uses CRLF endings whatever the input used.
						sb.append(line).append("\r\n");
					}

					content = sb.toString();
				} else {
					// replaceAll treats the key as a regular expression and the value as a
					// replacement pattern, so '.', '$' or '\' in either take their regex meaning;
					// for example, key "a.b" also matches "axb".
					content = content.replaceAll(entry.getKey(), entry.getValue());
				}
			}

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME, "updateFile",
						fileName + ":  modified '" + (!oldContent.equals(content)) + "'");
			}

			return content;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "updateFile", System.currentTimeMillis() - start, "< Exiting");
			}
		}

	}

	/**
	 * Runs a sample patch against a fixed local file with logging at FINEST, then prints the
	 * output path and the collected log.
	 */
	public static void main(String[] args) {
		String filePath = "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\common-21.0.3\\7_ICN";
		String fileName = "ClientOnboardingRequestDesktop.properties";

		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");

		Map<String, String> valueMapping = new HashMap<>();
		valueMapping.put("repositories=icmbawtos", "repositories=icmtarget");
		valueMapping.put("defaultRepository=icmbawtos", "defaultRepository=icmtarget");

		valueMapping.put("repository.navigator.icmbawtos","&delete&" );

		System.out.println(generatePatchedProperties(debug, GEO.EMEA, filePath, fileName, valueMapping));

		System.out.println(debug.getLogMessageString());
	}
}
