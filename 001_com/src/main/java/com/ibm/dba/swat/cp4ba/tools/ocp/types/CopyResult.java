package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.util.Util;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class CopyResult implements AutoCloseable {
	// whether operation was successful
	public boolean success;
	// a list of text message, when success is true
	public List<String> messages = new ArrayList<String>();
	// an error message, when success = false
	public String errorStr;
	// whether an InputStream was supplied
	public boolean hasInput;
	// whether th error stream contains error messages from the remote command
	public boolean hasError;
	// source file
	public Path srcFile;
	// destination file (null, if input stream)
	public Path destFile;
	// InputStream retrieved from a remote file
	public InputStream retrievedFile;
	// content of the error stream
	public String remoteError;

	// Constructor - success
	public CopyResult(Path srcFile, Path destFile) {
		this.success = true;
		this.srcFile = srcFile;
		this.destFile = destFile;
	}

	// Constructor - success or failure
	public CopyResult(boolean success, String message, CopyResult copyResult) {
		this.success = success;
		// Takes files, messages and error from the given result; the new message is appended to
		// the error on failure, or added to the messages on success.
		this.srcFile = copyResult.srcFile;
		this.destFile = copyResult.destFile;
		this.messages.addAll(copyResult.messages);
		this.errorStr = copyResult.errorStr;
		// sets errore messages
		if (!success) {
			// Keeps earlier errors, joined by a newline, e.g. "a" then "b" gives "a\nb".
			this.errorStr = this.errorStr == null ? message : this.errorStr + "\n" + message;
		} else if (message != null) {
			this.messages.add(message);
		}
	}

	// Constructor - success or failure
	public CopyResult(boolean success, String message, Path srcFile, Path destFile) {
		this(srcFile, destFile);
		this.success = success;
		if (!success) {
			this.errorStr = message;
		} else if (message != null) {
			this.messages.add(message);
		}
	}

	// set error message and set success to false
	public void setError(String error) {
		// A null or empty error leaves success and errorStr as they were.
		if (error != null && error.length() > 0) {
			this.success = false;
			this.errorStr = error;
		}
	}

	// Sets the hasInput and has error src and implicitly sets success to false
	public void setFlags(boolean hasInput, boolean hasError) {
		this.hasInput = hasInput;
		this.hasError = hasError;
		// when there was an error, set success to false
		if (hasError) {
			// hasError false never sets success back to true.
			this.success = false;
		}
	}

	// Returns true, when operation was successful
	public boolean isSuccess() {
		return success;
	}

	// Returns true, when operation was unsuccessful
	public boolean isFailure() {
		return !success;
	}

	// Returns whether an InputStream was supplied
	public boolean hasInput() {
		return hasInput;
	}

	// Returns whether an error was reported on the remote side thru the error
	// stream
	public boolean hasError() {
		return hasError;
	}

	// Returns message and whether a remote error occurred
	public String getError() {
		StringBuilder sb = new StringBuilder();
		if (remoteError != null) {
			// Remote and local errors are both shown, split by a newline; with neither the result
			// is "".
			sb.append("Error from remote command '").append(remoteError).append("'");
			if (errorStr != null) {
				sb.append("\n");
			}
		}
		if (errorStr != null) {
			sb.append("Error '").append(errorStr).append("'");
		}
		return sb.toString();
	}

	// Returns String representation
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Throws if srcFile is null.
		sb.append("CopyResult - Success: '").append(success).append("' from '").append(srcFile.toString()).append("'");
		if (destFile != null) {
			sb.append(" to '").append(destFile.toString()).append("'");
		}
		if (!success) {
			sb.append(", error: ").append(errorStr);
		}
		if (!messages.isEmpty()) {
			sb.append("\n");
		}

		int size = messages.size();
		for (int i = 0; i < size; i++) {
			sb.append("   ").append(messages.get(i));
			if (i < size - 1) {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	@Override
	public void close() {
		try {
			if (retrievedFile != null) {
				retrievedFile.close();
			}
		} catch (Exception e) {
			// The close exception is recorded only when there is already an error message;
			// otherwise it is dropped.
			if (errorStr != null) {
				errorStr = errorStr + "\n" + e + "\n" + Util.getStacktrace(e);
			}
		}
		// Cleared even when close failed, so a second close does nothing.
		retrievedFile = null;
	}

}
