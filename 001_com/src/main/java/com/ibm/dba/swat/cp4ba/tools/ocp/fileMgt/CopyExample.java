/*
 * Runs FileManagement against one container of one pod. main builds an OKHttpRequestAdapter as the
 * shared AbstractOCPConnection, then, gated by three boolean flags, checks a directory listing for
 * a file, downloads a file to local disk and uploads a local file. Each helper prints its result
 * object and returns just a boolean, so failures appear as printed text, not exceptions.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.AbstractOCPConnection;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.okhttp.OKHttpRequestAdapter;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;

import java.nio.file.Paths;
import java.time.Duration;

public class CopyExample {

	
	/**
	 * Little helper for directory listing
	 */
	private static boolean hasFile(
		final AbstractOCPConnection ocpConnection,
		
		final String namespace,
		final String podName,
		final String container,
		final String srcPath,
		final String fileName
	){
		// On success, reports whether fileName is among the listed entries and prints them; on
		// failure, prints the error and returns false, so a failed listing looks like a missing
		// file.
		ListDirResult result = FileManagement.listFilesInContainer(ocpConnection, namespace, podName, container, Paths.get(srcPath));
		System.out.print("\nhasFile '");
		if(result.success) {
			System.out.println(fileName + "' = '" + result.fileExists(fileName) + "'");
			System.out.println("   Files in path '" + srcPath + "': " + result.entries);
			return result.fileExists(fileName); 
		}
		else {
			System.out.println(result.error);
			return false;
		}
	}
	
	private static boolean copyFileToPod(
		final AbstractOCPConnection ocpConnection,
		final String namespace,
		final String podName,
		final String container,
		final boolean deleteExistingFile,
		final String srcPath,
		final String destPath
	){
		// deleteExistingFile is passed straight through; main passes true for its upload.
		CopyResult result = FileManagement.copyFileToContainer(ocpConnection, namespace, podName, container, deleteExistingFile, Paths.get(srcPath), Paths.get(destPath));
		System.out.println(result);
		return result.success;
	}
	
	private static boolean copyFileFromPod(
		final AbstractOCPConnection ocpConnection,
		final String namespace,
		final String podName,
		final String container,
		final String srcPath,
		final String destPath
	){
		// No existing-file flag is passed here, unlike the upload; the whole result is printed and
		// only success is returned.
		CopyResult result = FileManagement.copyFileFromContainer(ocpConnection, namespace, podName, container,Paths.get(srcPath), Paths.get(destPath));
		System.out.println(result);
		return result.success;
	}

	public static void main(String[] args) {
		Duration readTimeout = Duration.ZERO;
		Duration pingInterval = Duration.ofMinutes(1);
		String ocpBaseUrl = "https://ocp-cluster.example:31107";
		String apiKey = "<API_KEY>";
		String namespace = "mail3";
		String podName = "roundcubemail-6dbd4df644-dft4t";
		String container = "roundcubemail";
		
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINE");
		// This one connection is reused by every step below, built from the debug log, both
		// durations, the base URL and the key.
		AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval, ocpBaseUrl, apiKey);
		
		// Check if a file exists in a pod 
		boolean checkExist = true;

		// Copy files between pod and local file system
		boolean copyFileToPod = true;
		boolean copyFileFromPod = true;
		// Steps run as check, download, upload, whatever order the flags are declared in.
		if(checkExist) {
			String path = "/var/www/html/config";
			boolean exists = hasFile(ocpConnection, namespace, podName, container, path, "mailserver.pem");
			System.out.println("checkExist '"+exists+"'\n");
		}
		if(copyFileFromPod){
			// copy file from Pod to local
			String fileName = "config.inc.php";
			String remoteFileName = "/var/www/html/config/"+fileName;
			// The local target keeps the remote name, e.g. config.inc.php becomes
			// d:/config.inc.php.
			String localFileName = "d:/"+fileName;
			System.out.println("copyFileFromPod '"+copyFileFromPod(ocpConnection, namespace, podName, container, remoteFileName, localFileName)+"'\n");
		}
		if(copyFileToPod){
			// copy file from local to pod
			String srcPath = "d:/mailserver.pem";
			String destPath = "/var/www/html/config/mailserver.pem";
			System.out.println("copyFileToPod '"+copyFileToPod(ocpConnection, namespace, podName, container, true, srcPath, destPath)+"'\n");
		}
		
		System.out.println("Done!");
	}

}
