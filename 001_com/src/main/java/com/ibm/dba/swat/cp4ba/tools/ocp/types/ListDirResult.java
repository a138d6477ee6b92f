/*
 * Wraps the outcome of a directory listing: on success the raw output text is split into one entry
 * per line, on failure it is kept as the error. fileExists then checks a name against the entries.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ListDirResult {
	public boolean success;
	public Path srcDir;
	public List<String> entries = new ArrayList<String>();
	public String error;
	
	
	public static ListDirResult failure(Path srcDir, String error) {
		return new ListDirResult(false, srcDir, error);
	}
	
	public static ListDirResult success(Path srcDir, String output) {
		return new ListDirResult(true, srcDir, output);
	}
	
	
	
	public ListDirResult(boolean success, Path srcDir, String output) {
		this.success = success;
		this.srcDir = srcDir;
		if (success) {
			// Splits on \r\n, \n or a lone \r; String.split drops trailing empty strings, so
			// "a\nb\n" gives the two entries a and b.
			String[] lines = output.split("\\r?\\n|\\r");
			
			for (int i=0; i < lines.length; i++) {
				this.entries.add(lines[i]);
			}
		} else {
			this.error = output;
		}
	}

	public boolean isSuccess() {
		return this.success;
	}
	
	public boolean isFailure() {
		return !this.success;
	}
	
	
	public boolean fileExists(String fileName) {
		// Exact, case-sensitive match against a whole line, so stray spaces in the listing output
		// make a name miss.
		return this.entries.contains(fileName);
	}
	
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("ListDirResult - Success: '").append(this.success).append("' for '").append(this.srcDir != null ? this.srcDir.toString() : "-not set-").append("'");
		if (!this.success) sb.append(", error: ").append(this.error);
		
		if ((this.entries != null) && (!this.entries.isEmpty())) {
			sb.append("\nEntries:\n");
		}
		int size = this.entries != null ? this.entries.size() : 0;
		
		for (int i=0; i < size; i++) {
			sb.append("   ").append(this.entries.get(i));
			if (i < (size - 1)) sb.append("\n");
		}
		
		return sb.toString();
	}
}
