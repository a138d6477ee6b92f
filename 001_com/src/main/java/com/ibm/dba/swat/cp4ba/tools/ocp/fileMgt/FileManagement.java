/*
 * Moves files between the local machine and a container by running shell commands through the
 * inherited execute call. Reads stream a file back base64-encoded and decode it on the fly, and
 * writes pipe a local file into "cat - > path". Listings and deletes run "ls" and "rm". The
 * private helpers start a process and wrap it in a Future: LSFuture turns drained stdout and
 * stderr into a ListDirResult, and CopyToContainerFuture yields the exit code, or -2 on timeout.
 * copyFileToContainer chains these in order: an optional existence check and delete, then the
 * write, then a listing to confirm the file arrived.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt;

import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.AbstractOCPConnection;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.ExecuteProcess;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.Executor;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;
import com.ibm.dba.swat.cp4ba.util.StreamsUtil;
import com.ibm.dba.swat.cp4ba.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64InputStream;

/**
 * Holds only static helpers; it extends Executor to reach its execute method.
 */
public class FileManagement extends Executor {

	/**
	 * Copies a file from a container into a local file and returns the copy result.
	 * The local file is opened before the remote result is checked.
	 */
	public static CopyResult copyFileFromContainer(AbstractOCPConnection ocpConnection, String namespace, String name,
			String container, Path inFileName, Path outFileName) {
		CopyResult ret = null;
		// When the remote read fails, this same result object is handed back with destFile set, so
		// the caller sees its error text and flags.
		try (CopyResult result = copyFileFromContainer(ocpConnection, namespace, name, container, inFileName)) {
			try (FileOutputStream fos = new FileOutputStream(outFileName.toFile())) {
				if (!result.success) {
					ret = result;
					ret.destFile = outFileName;
					return ret;
				}

				// Copying pulls bytes through the Base64InputStream, so decoding of the remote
				// text happens here, while the stream is read.
				StreamsUtil.copy(result.retrievedFile, fos);
				fos.flush();

				ret = new CopyResult(true, "", result);
				ret.destFile = outFileName;
			}
		} catch (IOException e) {
			// An IOException from opening, copying or closing the local file replaces the result
			// with a fresh failure that records both paths.
			ret = new CopyResult(inFileName, outFileName);
			ret.setError("Error copying remote file - Error: " + e + "\n" + Util.getStacktrace(e));
		}
		return ret;
	}

	/**
	 * Streams a file out of a container base64-encoded and decodes it while it is read.
	 */
	public static CopyResult copyFileFromContainer(AbstractOCPConnection ocpConnection, String namespace, String name,
			String container, Path inFileName) {
		CopyResult copyResult = new CopyResult(inFileName, null);
		try {
			// Backslashes become slashes so a Windows-style path such as \tmp\a.txt reaches the
			// container shell as /tmp/a.txt.
			String cmd = inFileName.toString().replace("\\", "/");
			// Piping through base64 keeps binary content intact on the text stream, and quoting
			// keeps spaces or quotes in the name from splitting the command.
			ExecuteProcess exec = execute(ocpConnection, namespace, name, container,
					new String[] { "sh", "-c", "cat " + shellQuote(cmd) + " | base64" }, false, false);

			// Only wraps the stream; nothing is decoded until the caller reads retrievedFile.
			copyResult.retrievedFile = new Base64InputStream(exec.getInputStream());

			copyResult.remoteError = StreamsUtil.toString(exec.getErrorStream());

			copyResult.setFlags(exec.hasInput(), exec.hasError());
			// stderr has ended, so has the exec: a failed web socket or command fails the copy
			if (exec.waitFor() != 0) {
				copyResult.setError("Remote command failed - Exit code '" + exec.exitValue() + "'");
			}
		} catch (Exception e) {
			// Exceptions, including a failure to start the exec, are folded into the result
			// instead of being thrown.
			copyResult.setError(e + "\n" + Util.getStacktrace(e));
		}
		return copyResult;
	}

	public static CopyResult copyFileToContainer(AbstractOCPConnection ocpConnection, String namespace, String podName,
			String container, boolean deleteExistingFile, Path srcPath, Path destPath) {
		// This result collects a message from each step and is returned whether or not the earlier
		// steps succeeded.
		CopyResult ret = new CopyResult(srcPath, destPath);

		// The delete is best-effort: if the listing fails, only a note is added and the copy still
		// runs; only a failed rm returns early.
		if (deleteExistingFile) {
			ListDirResult result = listFilesInContainer(ocpConnection, namespace, podName, container,
					destPath.getParent());
			if (result.success) {
				if (result.fileExists(destPath.getFileName().toString())) {

					ListDirResult deleteResult = deleteFileInContainer(ocpConnection, namespace, podName,
							container, destPath);

					if (!deleteResult.success) {
						ret.setError("Failed to delete existing file '" + destPath.toString() + "' from pod '"
								+ podName + "' and container '" + container + "': " + deleteResult.error);

						return ret;
					} else {
						ret.messages.add(
								"Successfully deleted existing file '" + destPath.toString() + "' from pod '" + podName
										+ "' and container '" + container + "'");
					}
				} else {
					ret.messages.add("Skipping deletion of file '" + destPath.toString() + "' from pod '" + podName
							+ "' and container '" + container + "' - File does not exist");
				}
			} else {
				ret.messages.add("Failure to determine if file '" + destPath.toString() + "' exists on pod '" + podName
						+ "', container '" + container + "'");
			}
		}

		try {
			// By the time this returns, copyFileToContainerAsync has written the whole local file
			// into the process stdin and closed it, so only the remote exit is still pending.
			Future<Integer> work = copyFileToContainerAsync(ocpConnection, namespace, podName, container, srcPath,
					destPath);

			// Listing the target directory confirms arrival; if the name is found, the copy
			// process is destroyed without reading its exit code.
			ListDirResult result = listFilesInContainer(ocpConnection, namespace, podName, container,
					destPath.getParent());
			if (result.fileExists(destPath.getFileName().toString())) {
				((CopyToContainerFuture) work).destroy();
				ret.messages.add("Successfully copied file '" + srcPath.toString() + "' to '" + destPath.toString()
						+ "' in pod '" + podName + "' and container '" + container + "'");

				return ret;
			}

			// A timeout (-2) is treated as success; an exited copy process is treated as failure
			int result2 = work.get(5, TimeUnit.SECONDS);

			if (result2 == -2) {
				ret.messages.add("Successfully copied file '" + srcPath.toString() + "' to '" + destPath.toString()
						+ "' in pod '" + podName + "' and container '" + container + "'");
			} else {
				ret.setError("Failure to copy file '" + srcPath.toString() + "' to '" + destPath.toString()
						+ "' in pod '" + podName + "' and container '" + container + "'");
			}

		} catch (Exception e) {
			ret.setError(e + "\n" + Util.getStacktrace(e));
		}

		return ret;
	}

	public static boolean fileExistsInRemoteContainer(AbstractOCPConnection ocpConnection, String namespace,
			String podName, String container, Path destPath, String searchFileName) {
		// Lists destPath itself and looks for searchFileName among its entries; a failed listing
		// counts as not found.
		ListDirResult result = listFilesInContainer(ocpConnection, namespace, podName, container, destPath);
		if (result.success) {
			return result.fileExists(searchFileName);
		}
		return false;
	}

	public static ListDirResult listFilesInContainer(AbstractOCPConnection ocpConnection, String namespace, String pod,
			String containerName, Path path) {
		try {
			Future<ListDirResult> work = listFilesInContainerAsync(ocpConnection, namespace, pod, containerName, path);
			// LSFuture reads both streams to their end before it applies this five-second limit,
			// so the limit bounds only the final wait for exit. Timeouts, interrupts and other
			// exceptions become a failed ListDirResult carrying the stack trace.
			ListDirResult output = work.get(5, TimeUnit.SECONDS);
			return output;
		} catch (Exception e) {
			return new ListDirResult(false, path,
					"Error getting file list - Error: " + e + "\n" + Util.getStacktrace(e));
		}
	}

	public static ListDirResult deleteFileInContainer(AbstractOCPConnection ocpConnection, String namespace, String pod,
			String containerName, Path path) {
		try {
			// LSFuture is reused here, so a successful rm becomes a success result whose output is
			// rm's stdout, normally empty.
			Future<ListDirResult> work = deleteFileInContainerAsync(ocpConnection, namespace, pod, containerName, path);
			ListDirResult output = work.get(5, TimeUnit.SECONDS);
			return output;
		} catch (Exception e) {
			return new ListDirResult(false, path, "Error deleting file - Error: " + e + "\n" + Util.getStacktrace(e));
		}
	}

	private static Future<Integer> copyFileToContainerAsync(AbstractOCPConnection ocpConnection, String namespace,
			String pod, String containerName, Path inFile, Path outFile) throws IOException {
		// The process is started first so its stdin exists before the local file is streamed into
		// it.
		Process proc = execCopyToContainer(ocpConnection, namespace, pod, containerName, inFile, outFile);

		File file = new File(inFile.toUri());
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			StreamsUtil.copy(fileInputStream, proc.getOutputStream());
			// Closing stdin sends end-of-file, which lets "cat -" finish writing the remote file.
			proc.getOutputStream().close();
			return new CopyToContainerFuture(proc);
		}
	}

	private static Process execCopyToContainer(AbstractOCPConnection ocpConnection, String namespace, String pod,
			String containerName, Path inFile, Path outFile) throws IOException {
		String outUnix = outFile.toString().replace("\\", "/");
		// Drops the last path segment to get the directory, e.g. "/opt/app/x.jar" gives
		// "/opt/app", while "/x.jar" gives "" and is turned into "/".
		String outDirUnix = outUnix.substring(0, outUnix.lastIndexOf('/'));
		if (outDirUnix.isEmpty()) {
			outDirUnix = "/";
		}
		// mkdir -p creates missing parents and succeeds if the directory already exists; with &&,
		// cat runs only after it succeeds and writes stdin to the quoted target.
		String command = String.format("mkdir -p %s && cat - > %s", shellQuote(outDirUnix), shellQuote(outUnix));
		Process proc = execute(ocpConnection, namespace, pod, containerName, new String[] { "sh", "-c", command }, true,
				false);

		return proc;
	}

	private static Future<ListDirResult> listFilesInContainerAsync(AbstractOCPConnection ocpConnection, String namespace,
			String pod, String containerName, Path destFile) throws IOException {
		Process proc = listFilesInContainerInternal(ocpConnection, namespace, pod, containerName, destFile);
		return new LSFuture(proc, destFile);
	}

	private static Process listFilesInContainerInternal(AbstractOCPConnection ocpConnection, String namespace,
			String pod, String containerName, Path destPath) throws IOException {
		String destUnix = destPath.toString().replace("\\", "/");
		// On a directory, ls prints the entry names that ListDirResult searches; on a missing path
		// it exits nonzero.
		String command = String.format("ls %s", shellQuote(destUnix));
		Process proc = execute(ocpConnection, namespace, pod, containerName, new String[] { "sh", "-c", command }, true,
				false);

		return proc;
	}

	private static Future<ListDirResult> deleteFileInContainerAsync(AbstractOCPConnection ocpConnection,
			String namespace, String pod, String containerName, Path destFile) throws IOException {
		Process proc = deleteFileInContainerInternal(ocpConnection, namespace, pod, containerName, destFile);
		return new LSFuture(proc, destFile);
	}

	private static Process deleteFileInContainerInternal(AbstractOCPConnection ocpConnection, String namespace,
			String pod, String containerName, Path destPath) throws IOException {
		String destUnix = destPath.toString().replace("\\", "/");
		// rm runs without -f, so removing a missing file exits nonzero and yields a failure
		// result.
		String command = String.format("rm %s", shellQuote(destUnix));
		Process proc = execute(ocpConnection, namespace, pod, containerName, new String[] { "sh", "-c", command }, true,
				false);

		return proc;
	}

	private static String shellQuote(String s) {
		// Each quote is replaced by close-quote, escaped quote, reopen-quote, e.g. it's becomes
		// 'it'\''s'; inside single quotes the shell treats $, spaces and globs literally.
		String quoteEscaped = s.replace("'", "'\\''");
		return "'" + quoteEscaped + "'";
	}

	/**
	 * Wraps a started ls or rm process; get converts its exit code and captured text into a
	 * ListDirResult, and cancellation is not supported.
	 */
	private static class LSFuture implements Future<ListDirResult> {
		private Process proc;
		private Path path;

		LSFuture(Process proc, Path path) {
			this.proc = proc;
			this.path = path;
		}

		@Override
		public boolean cancel(boolean interupt) {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public ListDirResult get() throws InterruptedException {
			// These stay null if reading the streams throws, so a failure result may carry a null
			// error.
			String error = null;
			String output = null;

			// Drain both streams before waiting so the process cannot block on a full pipe
			try {
				InputStream errorStream = proc.getErrorStream();
				InputStream inputStream = proc.getInputStream();

				{
					StringBuilder textBuilder = new StringBuilder();
					try (Reader reader = new BufferedReader(
							new InputStreamReader(inputStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
						int c = 0;
						while ((c = reader.read()) != -1) {
							textBuilder.append((char) c);
						}
						output = textBuilder.toString();
					}
				}

				{
					StringBuilder textBuilder = new StringBuilder();
					try (Reader reader = new BufferedReader(
							new InputStreamReader(errorStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
						int c = 0;
						while ((c = reader.read()) != -1) {
							textBuilder.append((char) c);
						}
						error = textBuilder.toString();
					}
				}
				errorStream.close();
				inputStream.close();
			} catch (Exception ex) {
				System.out.println(ex);
				ex.printStackTrace();
			}

			// The streams have already reached end of file here, so this wait follows the
			// command's output rather than racing it.
			proc.waitFor();

			proc.destroy();

			// The exit code picks the branch: nonzero gives a failure with the stderr text, zero
			// gives a success with the stdout text, e.g. ls on a missing directory gives a failure
			// carrying ls's message.
			return proc.exitValue() != 0 ? ListDirResult.failure(path, error) : ListDirResult.success(path, output);
		}

		@Override
		public ListDirResult get(long timeout, TimeUnit unit) throws InterruptedException {
			String error = null;
			String output = null;

			// Drain both streams before waiting so the process cannot block on a full pipe
			try {
				InputStream errorStream = proc.getErrorStream();
				InputStream inputStream = proc.getInputStream();

				{
					StringBuilder textBuilder = new StringBuilder();
					try (Reader reader = new BufferedReader(
							new InputStreamReader(inputStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
						int c = 0;
						while ((c = reader.read()) != -1) {
							textBuilder.append((char) c);
						}
						output = textBuilder.toString();
					}
				}

				{
					StringBuilder textBuilder = new StringBuilder();
					try (Reader reader = new BufferedReader(
							new InputStreamReader(errorStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
						int c = 0;
						while ((c = reader.read()) != -1) {
							textBuilder.append((char) c);
						}
						error = textBuilder.toString();
					}
				}
			} catch (Exception ex) {
				System.out.println(ex);
				ex.printStackTrace();
			}

			// The timeout covers only this wait, not the stream reading above it.
			proc.waitFor(timeout, unit);

			proc.destroy();

			return proc.exitValue() != 0 ? ListDirResult.failure(path, error) : ListDirResult.success(path, output);
		}

		@Override
		public boolean isDone() {
			return proc.isAlive();
		}
	}

	/**
	 * Wraps the write process; its result is the remote exit code, or -2 when the process is still
	 * running at the timeout.
	 */
	private static class CopyToContainerFuture implements Future<Integer> {
		private Process proc;

		CopyToContainerFuture(Process proc) {
			this.proc = proc;
		}

		@Override
		public boolean cancel(boolean interupt) {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public Integer get() throws InterruptedException {
			proc.waitFor();
			proc.destroy();

			return proc.exitValue();
		}

		@Override
		public Integer get(long timeout, TimeUnit unit) throws InterruptedException {
			// waitFor returns false on timeout; destroy runs either way, so the process is stopped
			// once get returns.
			boolean result = proc.waitFor(timeout, unit);

			proc.destroy();

			// For example, a process still running after five seconds gives -2, while one that
			// exited in time with status 1 gives 1.
			return !result ? -2 : proc.exitValue();
		}

		/**
		 * Lets copyFileToContainer stop the write as soon as the listing shows the file in place.
		 */
		public void destroy() {
			proc.destroy();
		}

		@Override
		public boolean isDone() {
			return proc.isAlive();
		}
	}
}
