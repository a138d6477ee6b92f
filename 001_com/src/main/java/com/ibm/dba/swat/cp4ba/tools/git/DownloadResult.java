/*
 * Holds the outcome of one download as public mutable fields, set by one of three constructors: a
 * result with an explicit success flag and error text, a successful write to a file at a path, or
 * successful content kept in memory with its encoding. Fields a constructor does not set keep Java
 * defaults (false, 0, null). toString builds a summary line plus a duration line, choosing which
 * parts to print by which fields are set.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.Util;

import java.io.ByteArrayOutputStream;

public class DownloadResult
{
	public boolean success;
	public int httpStatusCode;
	public boolean fileExisted;
	public boolean fileOverwritten;
	public String fileName;
	public ByteArrayOutputStream content;
	public String encoding;
	public long downloadSize;
	public String path;
	public String error;
	/**
	 * Elapsed time in milliseconds, since toString hands it to DateUtil.convertMillisToString.
	 */
	public long dureation;
	
	public DownloadResult(boolean success, int httpStatusCode, boolean fileExisted, boolean fileOverwritten, String error, long duration) {
		super();
		this.success = success;
		this.httpStatusCode = httpStatusCode;
		this.fileExisted = fileExisted;
		this.fileOverwritten = fileOverwritten;
		this.error = error;
		dureation = duration;
	}
	
	public DownloadResult(int httpStatusCode, boolean fileExisted, boolean fileOverwritten, String fileName, long downloadSize, String path, long duration) {
		super();
		this.success = true;
		this.httpStatusCode = httpStatusCode;
		this.fileExisted = fileExisted;
		this.fileOverwritten = fileOverwritten;
		this.fileName = fileName;
		this.downloadSize = downloadSize;
		this.path = path;
		dureation = duration;
	}

	public DownloadResult(int httpStatusCode, String fileName, long downloadSize, ByteArrayOutputStream content, String encoding, long duration) {
		super();
		this.success = true;
		this.httpStatusCode = httpStatusCode;
		this.fileName = fileName;
		this.downloadSize = downloadSize;
		this.content = content;
		this.encoding = encoding;
		dureation = duration;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DownloadResult: Success '").append(success).append("' (response code '").append(httpStatusCode).append("')");
		if ( fileName != null ) {
			sb.append(", fileName '").append(fileName).append("', path '").append(path).append("'");
		}
		// Only -1 hides the size; constructors that never set downloadSize leave it at 0, so a
		// size is still printed for them.
		if ( downloadSize != -1 ) {
			sb.append(", fileSize '").append(Util.humanReadableByteCountSI(downloadSize)).append("'");
		}
		sb.append(", fileExisted '").append(fileExisted);
		// When an error text is present, the overwrite flag is reported under the label
		// fileDeleted instead of fileOverwritten.
		if ( error != null ) {			
			sb.append("', fileDeleted '").append(fileOverwritten).append("'");
			sb.append(", error: ").append(error);
		} else {
			sb.append("', fileOverwritten '").append(fileOverwritten).append("'");
		}
		sb.append("\nDuration: ").append(DateUtil.convertMillisToString(dureation));
		return sb.toString();
	}
}
