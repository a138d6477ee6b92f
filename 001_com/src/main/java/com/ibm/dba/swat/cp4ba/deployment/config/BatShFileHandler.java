/*
 * Checks whether a newer copy of a local batch or shell script is available at a download URL, and
 * if so saves it next to the local copy. checkBatchFileVersion skips the check when GitHub access
 * or updating is turned off, or when the URL, version or either script name is blank. Otherwise it
 * downloads the file through GitManagerUtil, reads the first SCRIPTVERSION= value from its lines
 * and compares it with the running version as a SemanticVersion. It returns true only when the
 * server copy is newer, after telling the user to merge values and restart. The main method runs
 * one check with sample names and no URL.
 */
package com.ibm.dba.swat.cp4ba.deployment.config;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.git.DownloadResult;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.StringUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;

import java.io.File;
import java.util.List;

public class BatShFileHandler {
	/**
	 * Component name passed to every debug.log and isFineLoggable call, so this class's log level
	 * can be set on its own.
	 */
	public static final String CLASSNAME = BatShFileHandler.class.getName();

	/**
	 * Marker searched for in each downloaded line; the version is the text after it, up to the
	 * next space or the end of the line.
	 */
	public static final String SCRIPTVERSION = "SCRIPTVERSION=";

	/**
	 * Returns true only on the path where the downloaded version is newer than scriptVersion; that
	 * path returns true even if an existing new_ file stops the download from being saved. Every
	 * other outcome returns false, including disabled checks, blank inputs, missing versions,
	 * failed downloads and exceptions. That lets the caller keep running the installed script.
	 */
	public static boolean checkBatchFileVersion(ILog debug, int indent, boolean isDevEnv, boolean dontLoadNewerVersion, boolean skipDownloadFromGitHub, String scriptDownloadURL, String sourceScriptName, String scriptName, String scriptVersion) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		if (debug.isFineLoggable(CLASSNAME)) debug.log(LogLevel.FINE, CLASSNAME, "checkBatchFileVersion", "Starting to check if new version of batch file '"+(scriptName!=null ? scriptName : "-not defined-")+"' exists");
		// All console messages are indented one level deeper than the caller's indent.
		String indent1 = Util.indent(indent+1);

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "checkBatchFileVersion", "sourceScriptName '"+(sourceScriptName!=null ? sourceScriptName : "-not specified-")+"', scriptDownloadURL '"+(scriptDownloadURL!=null ? scriptDownloadURL : "-not specified-")+"', fileVersion '"+(scriptVersion!=null ? scriptVersion : "-not specified-")+"'");

		// The GitHub switch is tested before dontLoadNewerVersion, so when both are set only the
		// GitHub message is printed.
		if (skipDownloadFromGitHub) {
			SysOut.println(indent1+"Check for new version of batch file '"+scriptName+"' ("+sourceScriptName+") on server is not possible as GitHub access is disabled and will be skipped as access to GitHub is disabled"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'" : ""));
			
			if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Check for new version of batch file '"+scriptName+"' ("+sourceScriptName+") on server is not possible as GitHub access is disabled and will be skipped as access to GitHub is disabled"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'" : ""));
		}
		else if (dontLoadNewerVersion) {
			SysOut.println(indent1+"Check for new version of batch file '"+scriptName+"' ("+sourceScriptName+") on server is disabled and will be skipped"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'" : ""));

			if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Check for new version of batch file '"+scriptName+"' ("+sourceScriptName+") on server is disabled and will be skipped"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'" : ""));
		}
		else {
			// All four values must be non-null and non-blank after trimming; for example, a
			// scriptVersion of "  " skips the update just like null.
			if (scriptDownloadURL == null || scriptDownloadURL.trim().length()==0
					|| scriptVersion == null || scriptVersion.trim().length()==0
					|| scriptName == null || scriptName.trim().length()==0
					|| sourceScriptName == null || sourceScriptName.trim().length()==0) {
				SysOut.println(indent1+"Information about batch file"+(scriptName!=null ? " '"+scriptName+"'" : "")+" not specified - Skipping potential update to latest version"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'" : ""));

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "checkBatchFileVersion", "Location '"+(scriptDownloadURL!=null ? scriptDownloadURL : "-not set-")+"' and/or version '"+(scriptVersion!=null ? scriptVersion : "-not set-")+"' of batch file '"+(scriptName!=null ? scriptName : "-not set-")+"' (based on '"+(sourceScriptName!=null ? sourceScriptName : "-not set-")+"') not specified - Skipping potential update to latest version"+(scriptVersion!=null ? " - Running with version '"+(scriptVersion!=null ? scriptVersion : "-not set-")+"'" : ""));
			}
			else {
				// download the latest version from the server to compare its version with the local one
				DownloadResult downloadedVersion = GitManagerUtil.downloadFile(debug, true, false, scriptDownloadURL, null, null, null);

				// Only an HTTP 404 gets its own message; any other failed download falls through
				// to the final return false without output.
				if (downloadedVersion.success) {
					try {
						// process downloaded file and get script version
						String batchFileContent = downloadedVersion.content.toString(downloadedVersion.encoding);
						List<String> batchFileLines = StringUtil.splitStringIntoListByNL(batchFileContent);
						String downloadedFileVersion = null;
						for (String line : batchFileLines) {
							// The marker may appear anywhere in a line, so "set
							// SCRIPTVERSION=1.4.0 rem x" yields "1.4.0" and a line ending in
							// "SCRIPTVERSION=2.0" yields "2.0". The break keeps the first match,
							// so later occurrences are ignored.
							int index = line.indexOf(SCRIPTVERSION);
							if (index != -1) {
								int endIndex = line.indexOf(" ", index+SCRIPTVERSION.length());
								downloadedFileVersion = endIndex!= -1 ? 
										line.substring(index+SCRIPTVERSION.length(), endIndex)
										: line.substring(index+SCRIPTVERSION.length()); 
								break;
							}
						}

						// downloaded file has valid SCRIPTVERSION
						if (downloadedFileVersion != null) {
							SemanticVersion sFileVersion = new SemanticVersion(downloadedFileVersion, false);
		
							// check if the downloaded file is new
							if (sFileVersion.isNewerThan(scriptVersion)) {
								// new file is available on the server. 
								
								String currentDir = FileUtil.ensureAbsolutePath(FileUtil.getOutputDirectory(isDevEnv), true, isDevEnv);

								// Script names are appended directly to currentDir, so every local
								// file touched here lives in the output directory chosen for
								// isDevEnv.
								File existingFile = new File(currentDir+scriptName);
								String originalFileName = null; 
								String newFileName = null;

								// There are three outcomes: the local file is renamed and
								// replaced, the rename fails and the download goes to new_<name>,
								// or there is no local file and the download takes the script
								// name.
								if (existingFile.exists()) {
									// Renaming first keeps the user's edited copy as old_<name>,
									// so the download can take the original name that the user
									// runs.
									if (existingFile.renameTo(new File(currentDir+"old_"+scriptName))) {
										// local file successfully renamed
										originalFileName = "old_"+scriptName;
										newFileName = scriptName;

										// The download is written under the original name only
										// after the rename succeeded, so the old content is never
										// overwritten.
										FileUtil.writeToFile(currentDir+scriptName, true, downloadedVersion.content);
										SysOut.println(indent1+"Downloaded newer version '"+downloadedFileVersion+"' of batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" from server"
											  +"\n"+indent1+"Renamed existing local file '"+scriptName+"' to '"+originalFileName+"'"
											  +"\n"+indent1+"Stored new version of file as '"+newFileName+"'");

										if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Downloaded newer version '"+downloadedFileVersion+"' of batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" from server"
											  +"\nRenamed existing local file '"+scriptName+"' to '"+originalFileName+"'"
											  +"\nStored new version of file as '"+newFileName+"'");
										
									} else {
										// check if the old file already exists, reported in the message below
										boolean oldFileExists = new File(currentDir+"old_"+scriptName).exists();

										// rename of existing file failed => download file as 'new_<filename>'
										originalFileName = scriptName;
										newFileName = "new_"+scriptName;

										// An existing new_<name> is never overwritten, so an
										// earlier download is kept; the message then says the new
										// version was not saved, yet the method still returns
										// true.
										boolean newFileExists = new File(currentDir+"new_"+scriptName).exists(); 
										if (!newFileExists) {
											FileUtil.writeToFile(currentDir+"new_"+scriptName, true, downloadedVersion.content);
										}
										SysOut.println(indent1+"Downloaded newer version '"+downloadedFileVersion+"' of source batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" from server"
											  +"\n"+indent1+"Could not rename existing local file '"+originalFileName+"' to '"+"old_"+scriptName+"'"+(oldFileExists ? " (file already exists)":"")
											  +"\n"+indent1+(!newFileExists ? "Stored new version of the file as '"+newFileName+"'" : "File 'new_"+scriptName+"' exist, new version not saved!"));

										if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Downloaded newer version '"+downloadedFileVersion+"' of source batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" from server"
											  +"\nCould not rename existing local file '"+scriptName+"' to '"+"old_"+scriptName+"'\n"
											  +"'"+(oldFileExists ? " (file already exists)":"")
											  +"\n"+(!newFileExists ? "Stored new version of the file as '"+newFileName+"'" : "File 'new_"+scriptName+"' exist, new version not saved!"));
									}
								}
								else {
									// no local file exists => store downloaded file under the script name
									originalFileName = scriptName;
									// With no local file, the original and new names are the same,
									// because the download simply becomes the script.
									newFileName = scriptName;

									FileUtil.writeToFile(currentDir+scriptName, true, downloadedVersion.content);
									SysOut.println(indent1+"Downloaded newer version '"+downloadedFileVersion+"' of source batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" from server - Stored new file as '"+newFileName+"' in path '"+currentDir+"'");

									if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Downloaded newer version '"+downloadedFileVersion+"' of source batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" from server - Stored new file as '"+newFileName+"' in path '"+currentDir+"'");

									// This is changed after the messages above, so the closing
									// instruction shows the full path while the earlier message
									// shows the bare name plus the path.
									newFileName = currentDir+scriptName;
								}
								
								// Both names come from whichever branch ran, for example old_x.bat
								// and x.bat after a rename, or x.bat and new_x.bat after a failed
								// one.
								SysOut.println(indent1+"Please update the newly downloaded file '"+newFileName+"' with the appropriate values from the original file '"+originalFileName+"'"
									  +"\n"+indent1+"Afterwards restart the deployment by executing the new version of the file '"+newFileName+"'");
								if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Please update the newly downloaded file '"+newFileName+"' with the appropriate values from the original file '"+originalFileName+"'"
								  +"\nAfterwards restart the deployment by executing the new version of the file '"+newFileName+"'");

								// a newer version was downloaded
								return true;
							}
							else {
								// A server version equal to or older than scriptVersion leaves the
								// local file untouched.
								SysOut.println(indent1+"Local batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" is current, no need to update"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'":""));
								if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Local batch file '"+scriptName+"'"+(!scriptName.equals(sourceScriptName) ? " (based on '"+sourceScriptName+"')" : "")+" is current, no need to update"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'":""));

								// continue with currently installed script
								return false;
							}
						}
						else {
							// A server file without a SCRIPTVERSION= marker cannot be compared, so
							// it is never saved.
							SysOut.println(indent1+"Batch file '"+sourceScriptName+"' on server does not have a version specified, unable to determine if it is newer, ignoring it"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'":""));
							if (isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "checkBatchFileVersion", "Batch file '"+sourceScriptName+"' on server does not have a version specified, unable to determine if it is newer, ignoring it"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'":""));

							// continue with currently installed script
							return false;
						}
					} catch (Exception e) {
						// Any exception while decoding, parsing the version, comparing or writing
						// is caught here, and the method returns false so the caller continues
						// with the installed script.
						SysOut.println(indent1 + "Failure to determine if a new version of batch file '" +scriptDownloadURL+ "' exists on the server - " + e +"\n"+Util.getStacktrace(e)+"\n");
						if (isFineLoggable) debug.log(LogLevel.SEVERE, CLASSNAME, "checkBatchFileVersion", "Failure to determine if a new version of config file '" +scriptDownloadURL+ "' exists on the server - " + e +"\n"+Util.getStacktrace(e));

						// continue with currently installed script
						return false;
					}
				}
				else if (downloadedVersion.httpStatusCode == 404) {
					// A missing file at the URL is reported but is not an error; the method
					// returns false at the end.
					SysOut.println(indent1 + "Batch file '" +scriptName+ "' at location '"+scriptDownloadURL+"' not found - Skipping check for newer version"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'":""));
					if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "checkBatchFileVersion", "Config file '" +scriptName+ "' at location '"+scriptDownloadURL+"' not found - Skipping check for newer version"+(scriptVersion!=null ? " - Running with version '"+scriptVersion+"'":""));
				}
			}
		}
		// Reached by the skipped, disabled and blank-input branches, by a 404, and by any other
		// failed download.
		return false;
	}
	
    /**
     * Sample run: scriptDownloadURL and scriptVersion are null, so the blank-input branch prints
     * its skip message and the printed result is false.
     */
    public static void main(String[] args) {
    	ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINE");

    	int indent = 1;
    	boolean isDevEnv = false;
    	boolean dontLoadNewerVersion = false;
    	boolean skipDownloadFromGitHub = false;
    	String scriptDownloadURL = null;
    	String sourceScriptName = "deployClientOnboardingStarter.bat";
    	// The local name differs from sourceScriptName, which makes the messages add the "(based
    	// on ...)" part wherever that check is reached.
    	String scriptName = "deployClientOnboardingStarter_Modified.bat"; 
    	String scriptVersion = null;
    	    	
    	
    	System.out.println(checkBatchFileVersion(debug, indent, isDevEnv, dontLoadNewerVersion, skipDownloadFromGitHub, scriptDownloadURL, sourceScriptName, scriptName, scriptVersion));
    } 	
 
}
