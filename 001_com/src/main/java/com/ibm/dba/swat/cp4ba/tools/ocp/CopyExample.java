/*
 * Demonstrates the pod file operations as a command-line run. It opens one OKHttpRequestAdapter
 * connection with a debug-only logger, then uses it for three steps, each switched by a boolean.
 * The steps check whether a file exists in a container directory, copy a container file to a local
 * path, and copy a local file into the container, replacing any existing copy. Each private helper
 * wraps one FileManagement call, prints its result and returns whether it succeeded.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.FileManagement;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.AbstractOCPConnection;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.okhttp.OKHttpRequestAdapter;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;

import java.nio.file.Paths;
import java.time.Duration;

public class CopyExample {

  private static boolean hasFile(AbstractOCPConnection ocpConnection, String namespace, String podName,
      String container, String srcPath, String fileName) {

    // Lists the directory and tests the listing for the name. If the listing fails, the error is
    // printed and the file is reported as absent.
    ListDirResult result = FileManagement.listFilesInContainer(ocpConnection, namespace, podName, container, Paths.get(srcPath));
    System.out.print("\nhasFile '");
    if (result.success) {
      System.out.println("mailserver.pem' = '" + result.fileExists(fileName) + "'");
      System.out.println("   Files in path '" + srcPath + "': " + result.entries);
      return result.fileExists(fileName);
    } else {
      System.out.println(result.error);
      return false;
    }
  }

  private static boolean copyFileToPod(AbstractOCPConnection ocpConnection, String namespace, String podName,
      String container, boolean deleteExistingFile, String srcPath, String destPath) {
    // Passing true for deleteExistingFile lets an existing file at the destination be removed
    // first.
    CopyResult result = FileManagement.copyFileToContainer(ocpConnection, namespace, podName, container,
        deleteExistingFile, Paths.get(srcPath), Paths.get(destPath));
    System.out.println(result);
    return result.success;
  }

  private static boolean copyFileFromPod(AbstractOCPConnection ocpConnection, String namespace, String podName,
      String container, String srcPath, String destPath) {
    CopyResult result = FileManagement.copyFileFromContainer(ocpConnection, namespace, podName, container,
        Paths.get(srcPath), Paths.get(destPath));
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

    // This single connection carries the base URL, API key and both durations, and all three steps
    // below share it.
    AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval, ocpBaseUrl, apiKey);

    // Apply settings ...
    boolean checkExist = true;
    boolean copyFileToPod = true;
    boolean copyFileFromPod = true;

    if (checkExist) {
      String path = "/var/www/html/config";
      boolean exists = hasFile(ocpConnection, namespace, podName, container, path, "mailserver.pem");
      System.out.println("checkExist '" + exists + "'\n");
    }
    // The download runs before the upload even though its flag is declared later. With every flag
    // set, the local copy of the config file is fetched before mailserver.pem is pushed.
    if (copyFileFromPod) {
      String fileName = "config.inc.php";
      String remoteFileName = "/var/www/html/config/" + fileName;
      String localFileName = "d:/" + fileName;
      System.out.println("copyFileFromPod '" + copyFileFromPod(ocpConnection, namespace, podName, container, remoteFileName, localFileName) + "'\n");
    }

    if (copyFileToPod) {
      String srcPath = "d:/mailserver.pem";
      String destPath = "/var/www/html/config/mailserver.pem";
      System.out.println(
          "copyFileToPod " + "'" + copyFileToPod(ocpConnection, namespace, podName, container, true, srcPath, destPath) + "'\n");
    }
    System.out.println("Done!");
  }
}
