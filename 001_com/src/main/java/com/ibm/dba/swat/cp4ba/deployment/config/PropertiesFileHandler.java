/*
 * Builds one merged configuration table from a required common properties file, an optional
 * geo-specific file, command-line properties and command-line parameters, with each later source
 * overriding the earlier ones. Separately, it compares each properties file's FILEVERSION with a
 * copy fetched from that file's DOWNLOADURL and overwrites the local file when the fetched copy
 * reports a newer semantic version. The two paths share only the key constants and FileUtil file
 * reading. readProperties loads nothing while the caller's table is non-empty, so files rewritten
 * on disk by a version check are seen only when a later call passes forceReload as true.
 */
package com.ibm.dba.swat.cp4ba.deployment.config;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.git.DownloadResult;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Every member is static and the class keeps no state; the caller owns the Properties table passed
 * to readProperties and decides when it is rebuilt.
 */
public class PropertiesFileHandler {
	/**
	 * Used both as the logger name for level checks and as the source name on every log entry
	 * written here.
	 */
	public static final String CLASSNAME = PropertiesFileHandler.class.getName();
	
	// Debug overhead in order to only compute string representation of properties when FINEST is enabled
	public static final String CLASSNAMEDUMP = CLASSNAME + "_Dump";
	
	
	/**
	 * DOWNLOADURL_GEO is the same key as DOWNLOADURL_COMMON. So when geo entries are merged, the
	 * geo URL keeps its key and overrides the common URL. Only the version key is renamed.
	 */
	public static final String DOWNLOADURL_COMMON = "DOWNLOADURL";
	public static final String FILEVERSION_COMMON = "FILEVERSION";
	public static final String DOWNLOADURL_GEO = "DOWNLOADURL";
	/**
	 * Holds the geo file's version in the merged table. For example, common FILEVERSION=2.1.0 and
	 * geo FILEVERSION=1.4.0 merge to FILEVERSION=2.1.0 plus FILEVERSION_GEO=1.4.0.
	 */
	public static final String FILEVERSION_GEO = "FILEVERSION_GEO";

	/**
	 * Keys used when checking files on disk, where both the common and the geo file store their
	 * version under FILEVERSION.
	 */
	public static final String DOWNLOADURL = DOWNLOADURL_COMMON;
	public static final String FILEVERSION = FILEVERSION_COMMON;

	
	/**
	 * read all properties.
	 */
	public static void readProperties(ILog log, Properties installProps, boolean forceReload, String basePath, String commonProperties, String geoProperties, Map<String, String> cmdProps, Map<String, String> params) {
		// Precedence from lowest to highest is common file, geo file, cmdProps, then params. The
		// merge runs in a local table and is copied into installProps only at the end, so a
		// failure leaves installProps unchanged apart from the clear done by forceReload.
		final boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		if(isFinestLoggable){
			log.logFinest(CLASSNAME, "readProperties", "Starting to load properties: installProps '"+installProps.isEmpty()+"' - Files: common '"+commonProperties+"', geo '"+geoProperties+"' from basePath '"+basePath+"'");
		}
		
		// Clearing forces the emptiness check below to reload everything; without it an
		// already-filled table is returned untouched.
		if(forceReload){
			installProps.clear();
		}
		
		if(installProps.isEmpty()){
			// only read properties file if prop hashtable is not initialized
			Properties commonProps = new Properties();
			Properties specificProps = new Properties();
			
			try {
				// The common file is mandatory. This exception is caught below and wrapped again,
				// so callers see a RuntimeException whose cause carries this message.
				if(!new File(basePath+commonProperties).exists()){
					throw new RuntimeException("Global configuration file '"+basePath+commonProperties+"' could not be found");
				}
				
				if(isFinestLoggable){
					log.logFinest(CLASSNAME, "readProperties", "Starting to load global configuration file '"+basePath+commonProperties+"'");
				}
				
				commonProps.load(FileUtil.readFileIntoReader(basePath+commonProperties));
				
				if(isFinestLoggable){
					log.logFinest(CLASSNAME, "readProperties", "Loaded global configuration file with '"+commonProps.size()+"' entries");
				}
				
				dumpProperties(log, "Configuration properties populated from global config file:\n", commonProps);
				
				// The geo file is optional; when it is absent, specificProps stays empty and the
				// merge loop below adds nothing.
				if(new File(basePath+geoProperties).exists()){
					if(isFinestLoggable){
						log.logFinest(CLASSNAME, "readProperties", "Starting to load geo-specific configuration file '"+basePath+geoProperties+"'");
					}
					
					specificProps.load(FileUtil.readFileIntoReader(basePath+geoProperties));
					
					if(isFinestLoggable){
						log.logFinest(CLASSNAME, "readProperties", "Loaded geo-specific configuration file with '"+specificProps.size()+"' entries");
					}
					
					dumpProperties(log, "Configuration properties populated from specific config file:\n", specificProps);
					
					
					// Prepare specific props for the download and version entries
					String downloadUrl = (String)specificProps.remove(DOWNLOADURL_COMMON);
					// Because both URL keys are equal, this puts the URL back under its original
					// key.
					if(downloadUrl != null){
						specificProps.put(DOWNLOADURL_GEO, downloadUrl);
					}
					// Renaming stops the geo version from replacing the common FILEVERSION during
					// the merge below.
					String fileVersion = (String)specificProps.remove(FILEVERSION_COMMON);
					if(fileVersion != null){
						// Copy to specific version - so that it does not override common version
						specificProps.put(FILEVERSION_GEO, fileVersion);
					}
					
				}
			}
			catch (Exception e) {
				// Any failure while reading either file, including the missing-file exception
				// above, ends the load as a RuntimeException before installProps is touched.
				throw new RuntimeException("Error reading properties file "+e, e);
			}

			// copy props entries from geo-specific list to main props. We do 
			// this so that the values in the geo-specific file override the main props
			// if an entry exists in multiple places.
			Iterator<Object> iter = specificProps.keySet().iterator();
			// Geo entries win over common ones. Both branches store the geo value, so the result
			// is the same whether or not the key already existed.
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (commonProps.containsKey(key)) { // if prop is there replace it
					commonProps.replace(key, specificProps.getProperty(key));
				}
				else { // if new prop add it to the list
					commonProps.setProperty(key, specificProps.getProperty(key));
				}
			}
			
			dumpProperties(log, "Configuration properties populated from specific config file:\n", specificProps);

			// copy the command line properties to the main props
			if(cmdProps != null){
				// Command-line properties overwrite file values unconditionally. Properties is a
				// Hashtable, so a null key or value in cmdProps makes put throw
				// NullPointerException.
				Iterator<String> cmdIter = cmdProps.keySet().iterator();
				while(cmdIter.hasNext()){
					String key = cmdIter.next();
					commonProps.put(key, cmdProps.get(key));
				}
			}
			
			// A null map is accepted here and is logged as -empty-.
			dumpProperties(log, "Configuration properties from command line properties:\n", cmdProps);

			// copy the command line parameters to the main props overwriting existing values
			dumpProperties(log, "Configuration properties from command line params:\n", params);
			// Parameters are applied last, so they win over everything else. For example, common
			// ns=a, cmdProps ns=b and params ns=c result in ns=c.
			if(params != null){
				Iterator<String> paramIter = params.keySet().iterator();
				while(paramIter.hasNext()){
					String key = paramIter.next();
					if (commonProps.containsKey(key)){
						commonProps.replace(key, params.get(key));
					}
					else { // if new prop add it to the list
						commonProps.setProperty(key, params.get(key));
					}
				}
			}

			if(isFinestLoggable){
				log.logFinest(CLASSNAME, "readProperties", "Completed loading configuration files - Result contains '"+commonProps.size()+"' entries");
			}
			
			dumpProperties(log, "Final configuration properties populated from config files and command line:\n", commonProps);

			// populate the result prop table with merged properties
			installProps.putAll(commonProps);
		}
	}

	/**
	 * The dump is built only when the separate CLASSNAMEDUMP logger name passes its finest check,
	 * so the sorting and string building cost nothing otherwise.
	 */
	private static void dumpProperties(ILog log, String label, Properties props){
		// do not even construct debug message if we are not in debug mode to avoid unwanted overhead
		if(log.isExplicitFinestLoggable(CLASSNAMEDUMP)){
			// put all properties in a sorted array and replace newline chars
			StringBuilder sb = new StringBuilder();
			sb.append(label);
			
			if((props == null) || (props.isEmpty())){
				sb.append("  -empty-\n");
			}
			else{
				// A TreeMap orders the keys alphabetically, so dumps from different sources can be
				// compared line by line.
				Map<String, String> result = new TreeMap<String, String>();
				Iterator<Map.Entry<Object, Object>> iterLocal = props.entrySet().iterator();
				while(iterLocal.hasNext()){
					Map.Entry<Object, Object> entry = iterLocal.next();
					// Properties may hold non-String objects added through put; such entries are
					// left out of the dump rather than failing the cast.
					if((entry.getKey() instanceof String) && (entry.getValue() instanceof String)){
						// The replacement string is a literal backslash followed by n. A
						// multi-line value therefore stays on one dump line.
						result.put((String)entry.getKey(), ((String)entry.getValue()).replaceAll("\n", "\\\\n"));
					}
				}
				
				Iterator<Map.Entry<String, String>> resultIter = result.entrySet().iterator();
				while(resultIter.hasNext()){
					Map.Entry<String, String> entry = resultIter.next();
					
					// append line to string buffer
					sb.append("  ").append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
				}
			}
			
			// log the string buffer
			log.logFinest(CLASSNAME, "readProperties", sb.toString());
		}
	}
	
	/**
	 * Same output format as the Properties overload, for the command-line maps. Entries with a
	 * null key or value fail the instanceof check and are left out.
	 */
	private static void dumpProperties(ILog log, String label, Map<String, String> props){
		// do not even construct debug message if we are not in debug mode to avoid unwanted overhead
		if(log.isExplicitFinestLoggable(CLASSNAMEDUMP)){
			// put all properties in a sorted array and replace newline chars
			StringBuilder sb = new StringBuilder();
			sb.append(label);
			
			if((props == null) || (props.isEmpty())){
				sb.append("  -empty-\n");
			}
			else{
				Map<String, String> result = new TreeMap<String, String>();
				Iterator<Map.Entry<String, String>> iterLocal = props.entrySet().iterator();
				while(iterLocal.hasNext()){
					Map.Entry<String, String> entry = iterLocal.next();
					if((entry.getKey() instanceof String) && (entry.getValue() instanceof String)){
						result.put(entry.getKey(), entry.getValue().replaceAll("\n", "\\\\n"));
					}
				}
				
				Iterator<Map.Entry<String, String>> resultIter = result.entrySet().iterator();
				while(resultIter.hasNext()){
					Map.Entry<String, String> entry = resultIter.next();
					
					// append line to string buffer
					sb.append("  ").append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
				}
			}
			
			// log the string buffer
			log.logFinest(CLASSNAME, "readProperties", sb.toString());
		}
	}

	/**
	 * Checks the common file first, then the geo file, and returns true if either was overwritten
	 * from the server. A missing file is skipped without a message. A read IOException becomes a
	 * RuntimeException naming that file, and the finally block logs completion even when an
	 * exception escapes.
	 */
	public static boolean checkPropsFileVersion(ILog debug, int indent, boolean dontLoadNewerVersion, boolean skipDownloadFromGitHub, String basePath, String commonProperties, String geoProperties) {
		boolean updated = false;
		
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		
		if (debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, "checkPropsFileVersion", "Starting to check version of common properties file '"+commonProperties+"' and geo properties file '"+geoProperties+"'");
		}
		
		try{
			try {
				// Check the component download version in common.properties
				if(new File(basePath + commonProperties).exists()){
					Properties commonProps = new Properties();
					commonProps.load(FileUtil.readFileIntoReader(basePath+commonProperties));

					// The common file's own FILEVERSION and DOWNLOADURL entries drive the check.
					updated = checkAndUpdatePropertiesFile(debug, isFineLoggable, isFineLoggable, indent, dontLoadNewerVersion, skipDownloadFromGitHub, basePath, commonProperties, commonProps, DOWNLOADURL, FILEVERSION);
				}
			} catch (IOException e) {
				// error reading properties file
				throw new RuntimeException("Error reading properties file '"+commonProperties+"' - " + e, e);
			}
			
			try{
				// Check the component download version in geo-specific properties file
				if(new File(basePath + geoProperties).exists()){
					Properties geoProps = new Properties();
					geoProps.load(FileUtil.readFileIntoReader(basePath+geoProperties));

					// The call comes before the || so the geo check still runs when the common
					// file was already updated; the result only accumulates.
					updated = checkAndUpdatePropertiesFile(debug, isFineLoggable, isFineLoggable, indent, dontLoadNewerVersion, skipDownloadFromGitHub, basePath, geoProperties, geoProps, DOWNLOADURL, FILEVERSION) || updated;
				}
			} catch (IOException e) {
				// error reading properties file
				throw new RuntimeException("Error reading properties file '"+geoProperties+"' - " + e, e);
			}
		}
		finally{
			if (debug.isFineLoggable(CLASSNAME)) {
				debug.log(LogLevel.FINE, CLASSNAME, "checkPropsFileVersion", "Completed checking versions of properties files");
			}
		}
		
		return updated;
	}

	/**
	 * The branches are tried in order: GitHub access disabled, newer versions disabled, URL or
	 * version missing, then download. Each skip prints a console message and falls through to
	 * false. The method returns true only after the local file has been overwritten.
	 */
	private static boolean checkAndUpdatePropertiesFile(ILog debug, boolean isFineLoggable, boolean isFinestLoggable, int indent, boolean dontLoadNewerVersion, boolean skipDownloadFromGitHub, String basePath, String fileName, Properties installProps, String downloadUrlKey, String fileVersionKey) {
		final String indentStr1 = Util.indent(indent+1);
		
		String downloadURL = installProps.getProperty(downloadUrlKey);
		String fileVersion = installProps.getProperty(fileVersionKey);
		
		if(isFineLoggable){
			debug.log(LogLevel.FINE, CLASSNAME, "checkAndUpdatePropertiesFile", "downloadURL '"+((downloadURL != null) ? downloadURL : "-not specified-")+"', fileVersion '"+((fileVersion != null) ? fileVersion : "-not specified-")+"'");
		}
		
		if(skipDownloadFromGitHub){ // user does not want to access GitHub for downloads
			SysOut.println(indentStr1+"Check for new version of config file '"+fileName+"' on server is not possible as GitHub access is disabled and will be skipped as access to GitHub is disabled"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": "")+"\n");
			if(isFineLoggable){
				debug.log(LogLevel.INFO, CLASSNAME, "checkAndUpdatePropertiesFile", "Check for new version of config file '"+fileName+"' on server is not possible as GitHub access is disabled and will be skipped as access to GitHub is disabled"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": ""));
			}
		}
		else if(dontLoadNewerVersion){ // user doesn't want to load a newer version
			SysOut.println(indentStr1+"Check for new version of config file '"+fileName+"' on server is disabled and will be skipped"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": "")+"\n");
			if(isFineLoggable){
				debug.log(LogLevel.INFO, CLASSNAME, "checkAndUpdatePropertiesFile", "Check for new version of config file '"+fileName+"' on server is disabled and will be skipped"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": ""));
			}
		}
		else if(downloadURL == null || downloadURL.trim().length() <= 0 || fileVersion == null || fileVersion.trim().length() <= 0){
			SysOut.println(indentStr1+"Location and/or version of config file '"+fileName+"' not specified - Skipping potential update to latest version"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": "")+"\n");
			if(isFineLoggable){
				debug.log(LogLevel.FINE, CLASSNAME, "checkAndUpdatePropertiesFile", "Location '"+((downloadURL!= null) ? downloadURL : "-not set-")+"' and/or version '"+((fileVersion != null) ? fileVersion : "-not set-")+"' of config file '"+fileName+"' not specified - Skipping potential update to latest version"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": ""));
			}
		}
		else{
			// The result carries success, content, encoding and httpStatusCode, which the branches
			// below read.
			DownloadResult downloadedVersion = GitManagerUtil.downloadFile(debug, true, false, downloadURL, null, null, null); // This is a GitHub URL
			
			if(downloadedVersion.success){
				try {
					// The content is decoded with the encoding reported for the download and
					// parsed in memory, so the local file is untouched until the versions are
					// compared.
					String configContent = downloadedVersion.content.toString(downloadedVersion.encoding);

					Properties newProps = new Properties();
					newProps.load(new StringReader(configContent));

					// The server copy must carry its own FILEVERSION entry. Without it there is
					// nothing to compare, and the local file is kept.
					String downloadedFileVersion = newProps.getProperty(FILEVERSION);
					if (downloadedFileVersion == null) {
						// without a version on the server file it is not possible to tell if it is newer, so it is not used
						SysOut.println(indentStr1+"Config file '"+downloadURL+"' on server does not have a version specified, unable to determine if it is newer, ignoring it"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": "")+"\n");
						if(isFineLoggable){
							debug.log(LogLevel.INFO, CLASSNAME, "checkAndUpdatePropertiesFile", "Config file '"+downloadURL+"' on server does not have a version specified, unable to determine if it is newer, ignoring it"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": ""));
						}
						return false;
					}
					else{
						// The file is replaced only when SemanticVersion reports the downloaded
						// version as newer than the local version string; otherwise the local file
						// is kept.
						if (!(new SemanticVersion(downloadedFileVersion, false).isNewerThan(fileVersion))) {
							SysOut.println(indentStr1+"Local config file '"+fileName+"' is current, no need to update"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": "")+"\n");
							if(isFineLoggable){
								debug.log(LogLevel.INFO, CLASSNAME, "checkAndUpdatePropertiesFile", "Local config file '"+fileName+"' is current, no need to update"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": ""));
							}
							return false;
						}
						
						// we download a new version
						FileUtil.writeToFile(basePath+fileName, true, downloadedVersion.content);
						
						SysOut.println(indentStr1+"Downloaded newer version '"+downloadedFileVersion+"' of config file '"+fileName+"' from server replacing local version '"+fileVersion+"'\n");
						if(isFineLoggable){
							debug.log(LogLevel.INFO, CLASSNAME, "checkAndUpdatePropertiesFile", "Downloaded newer version '"+downloadedFileVersion+"' of config file '"+fileName+"' from server replacing local version '"+fileVersion+"'");
						}
						
						return true;
					}
				} catch (Exception e) {
					// Failures in decoding, parsing, comparing versions or writing are reported
					// with a stack trace and return false, so the caller carries on with the local
					// file.
					SysOut.println(indentStr1+"Failure to determine if a new version of config file '"+downloadURL+"' exists on the server - " + e+"\n"+Util.getStacktrace(e)+"\n");
					if(isFineLoggable){
						debug.log(LogLevel.SEVERE, CLASSNAME, "checkAndUpdatePropertiesFile", "Failure to determine if a new version of config file '"+downloadURL+"' exists on the server - " + e+"\n"+Util.getStacktrace(e));
					}
					return false;
				}
			}
			else{
				// Only a 404 is reported; any other failed download falls through to the final
				// return false with no message.
				if(downloadedVersion.httpStatusCode == 404){
					SysOut.println(indentStr1+"Config file '"+fileName+"' at location '"+downloadURL+"' not found - Skipping check for newer version"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": "")+"\n");
					if(isFineLoggable){
						debug.log(LogLevel.FINE, CLASSNAME, "checkAndUpdatePropertiesFile", "Config file '"+fileName+"' at location '"+downloadURL+"' not found - Skipping check for newer version"+((fileVersion != null) ? " - Running with version '"+fileVersion+"'": ""));
					}
				}
			}
		}			

		return false;
	}
}
