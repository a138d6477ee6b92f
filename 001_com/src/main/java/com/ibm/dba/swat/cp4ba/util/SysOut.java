package com.ibm.dba.swat.cp4ba.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Static logger that sends each message to the console, to up to four files, or to in-memory
 * caches, depending on the output mode. All state is static and shared across the program.
 */
public class SysOut
{	
	public enum OUTPUTMODE
	{
		CONSOLEONLY("ConsoleOnly"),
		FILEONLY("FileOnly"),
		FILEONTHEFLYONLY ("FileOnTheFlyOnly"),   // write to file immediately
		BOTH("Both"),
		BOTHONTHEFLY("BothOnTheFly");   // write to file immediately

		private String label;

		private OUTPUTMODE(String label)
		{
			this.label = label;
		}

		/**
		 * Matching ignores case. Any unknown or null label falls back to CONSOLEONLY rather than
		 * failing.
		 */
		public static OUTPUTMODE parse(String s)
		{
			if (CONSOLEONLY.label.equalsIgnoreCase(s)) {
				return OUTPUTMODE.CONSOLEONLY;
			}
			if (FILEONLY.label.equalsIgnoreCase(s)) {
				return OUTPUTMODE.FILEONLY;
			}
			if (FILEONTHEFLYONLY.label.equalsIgnoreCase(s)) {
				return OUTPUTMODE.FILEONTHEFLYONLY;

			}
			if (BOTH.label.equalsIgnoreCase(s)) {
				return OUTPUTMODE.BOTH;
			}
			if (BOTHONTHEFLY.label.equalsIgnoreCase(s)) {
				return OUTPUTMODE.BOTHONTHEFLY;
			}
			return OUTPUTMODE.CONSOLEONLY;
		}
	}
	
	/**
	 * Pairs a new writer with whether its file existed already, so the overview can say that
	 * output is appended.
	 */
	private static class OutputFile
	{
		public Writer writer;
		public boolean didFileExist;
		
		public OutputFile(Writer writer, boolean didFileExist)
		{
			this.writer=writer;
			this.didFileExist=didFileExist;
		}
	}

	private static OUTPUTMODE outputMode = OUTPUTMODE.CONSOLEONLY;

	private static String sysoutFileName;
	private static String detailedFileName;
	private static String combinedFileName;
	private static String traceFileName;
	private static Writer sysoutWriter;
	private static Writer detailedWriter;
	private static Writer traceWriter;
	private static Writer combinedWriter;
	
	/**
	 * Messages logged before setOutputFiles, or in a non-on-the-fly file mode, are held here.
	 * Sysout and detailed entries are stored without a trailing newline.
	 */
	private static List<String> cachedSysoutOutput=new ArrayList<String>();
	private static List<String> cachedDetailedOutput=new ArrayList<String>();
	private static List<String> cachedTraceOutput=new ArrayList<String>();
	
	public static void setOutputMode(OUTPUTMODE outputMode)
	{
		if (outputMode==null) {
			throw new IllegalArgumentException("Output mode may not be null");
		}
		SysOut.outputMode=outputMode;
	}
	
	/**
	 * A null cache turns trace caching off. Every use of cachedTraceOutput must check for null.
	 */
	public static void setAvoidCacheTrace(boolean value)
	{
		if (value) {
			cachedTraceOutput=null;
		}
		else {
			cachedTraceOutput=new ArrayList<String>();
		}		
	}
	
	public static OUTPUTMODE getOutputMode()
	{
		return outputMode;
	}
	
	public static String getSysOutFileName()
	{
		return sysoutFileName;
	}
	
	public static String getDetailedFileName()
	{
		return detailedFileName;
	}
	
	public static String getCombinedFileName()
	{
		return combinedFileName;
	}
	
	public static String getTraceFileName()
	{
		return traceFileName;
	}
	
	/**
	 * This method is used to set the file names for the file-based output. sysoutFileName is used
	 * to write all messages that are also written to console. detailedFileName is writing the internal 
	 * traces. traceFileName is writing additionally additional internal traces (less relevant, can be null) 
	 * @param sysoutFileName
	 * @param detailedFileName
	 * @param traceFileName
	 * @param combinedFileName
	 * @param append
	 */
	public static void setOutputFiles(String sysoutFileName, String detailedFileName, String traceFileName, String combinedFileName, boolean append)
	{
		// On-the-fly mode must be set first, because only those modes write to files as messages
		// arrive and flush the caches below.
		if (SysOut.outputMode==null || (SysOut.outputMode!=SysOut.OUTPUTMODE.FILEONTHEFLYONLY && SysOut.outputMode!=SysOut.OUTPUTMODE.BOTHONTHEFLY)) {
			throw new IllegalArgumentException("Output mode must be set to either '"+SysOut.OUTPUTMODE.FILEONTHEFLYONLY+"' or '"+SysOut.OUTPUTMODE.BOTHONTHEFLY+"' before setting output file name(s)");			
		}
		List<String> messages=new ArrayList<String>();
				
	
		// write all messages to file for which console is used too
		if (sysoutFileName!=null) {
			SysOut.sysoutFileName=sysoutFileName;
			// A writer that cannot be created throws a RuntimeException. That stops the remaining
			// files from being set up.
			OutputFile sysout=initializeWriter(sysoutFileName, append);
			SysOut.sysoutWriter=sysout.writer;
			// The append note is shown only when append is true and the file existed before.
			messages.add("    Console messages are written to '"+sysoutFileName+"'"+(append?(sysout.didFileExist?" (appending output to existing file)":""):""));
		}		
		
		// write detailed messages to file
		if (detailedFileName!=null) {
			SysOut.detailedFileName=detailedFileName;
			OutputFile detailed=initializeWriter(detailedFileName, append);
			SysOut.detailedWriter=detailed.writer;
			messages.add("    Detailed messages are written to '"+detailedFileName+"'"+(append?(detailed.didFileExist?" (appending output to existing file)":""):""));
		}
		
		// write trace messages to file
		if (traceFileName!=null) {
			SysOut.traceFileName=traceFileName;
			OutputFile traceout=initializeWriter(traceFileName, append);
			SysOut.traceWriter=traceout.writer;
			messages.add("    Trace messages are written to '"+traceFileName+"'"+(append?(traceout.didFileExist?" (appending output to existing file)":""):""));
		}		
		
		// write all messages to combined file
		if (combinedFileName!=null) {
			SysOut.combinedFileName=combinedFileName;
			OutputFile combinedout=initializeWriter(combinedFileName, append);
			SysOut.combinedWriter=combinedout.writer;
			messages.add("    Combined detailed and trace messages are written to '"+combinedFileName+"'"+(append?(combinedout.didFileExist?" (appending output to existing file)":""):""));
		}

		if (!messages.isEmpty()) {
			System.out.println("\nOutput file"+(messages.size()>1?"s":"")+" overview:");
			for (String msg : messages) {
				System.out.println(msg);
			}
		}
		else {
			System.out.println("\nNo console/trace output files will be created");			
		}
		
		
		
		
		// if messages were collected before, write them out
		if (!cachedSysoutOutput.isEmpty() && (outputMode==OUTPUTMODE.BOTHONTHEFLY || outputMode==OUTPUTMODE.FILEONTHEFLYONLY)) {
			StringBuffer sb = new StringBuffer();
			for (String line : cachedSysoutOutput) {
				sb.append(line).append("\n");
			}
			if (SysOut.sysoutWriter!=null) {
				// Write content to sysout file
				try {
					SysOut.sysoutWriter.write(sb.toString() + "\n");
					SysOut.sysoutWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the SysOut file");
				}
			}
			if (SysOut.detailedWriter!=null) {
				// Write content to detailed file
				try {
					SysOut.detailedWriter.write(sb.toString() + "\n");
					SysOut.detailedWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the detailed sysout file");
				}	
			}
			// Clearing the cache after the flush keeps a second call from writing the same lines
			// again.
			cachedSysoutOutput.clear();
		}

		// if messages were collected before, write them out
		if (!cachedDetailedOutput.isEmpty() && (outputMode==OUTPUTMODE.BOTHONTHEFLY || outputMode==OUTPUTMODE.FILEONTHEFLYONLY)) {
			StringBuffer sb = new StringBuffer();
			for (String line : cachedDetailedOutput) {
				sb.append(line).append("\n");
			}
			if (SysOut.detailedWriter!=null) {
				// Write content to detailed file
				try {
					SysOut.detailedWriter.write(sb.toString() + "\n");
					SysOut.detailedWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the detailed sysout file");
				}	
			}
			if (SysOut.combinedWriter!=null) {
				// write both detailed and trace to the combined file
				try {
					SysOut.combinedWriter.write(sb.toString() + "\n");
					SysOut.combinedWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the combined Detailed and Combined file");
				}							
			}
			cachedDetailedOutput.clear();
		}

		// if messages were collected before, write them out
		if (cachedTraceOutput!=null && !cachedTraceOutput.isEmpty() && (outputMode==OUTPUTMODE.BOTHONTHEFLY || outputMode==OUTPUTMODE.FILEONTHEFLYONLY)) {
			StringBuffer sb = new StringBuffer();
			for (String line : cachedTraceOutput) {
				// Trace entries already end with a newline when cached, so none is added here,
				// unlike the sysout and detailed caches.
				sb.append(line);		// already includes line breaks
			}
			if (SysOut.traceWriter!=null) {
				// Write content to trace file
				try {
					SysOut.traceWriter.write(sb.toString() + "\n");
					SysOut.traceWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the trace file");
				}
			}
			if (SysOut.combinedWriter!=null) {
				// write both detailed and trace to the combined file
				try {
					SysOut.combinedWriter.write(sb.toString() + "\n");
					SysOut.combinedWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the combined Detailed and Combined file");
				}							
			}
			cachedTraceOutput.clear();
		}

	}

	
	
	/**
	 * Writers opened here are kept in static fields until closeOutputFiles. With append false, an
	 * existing file is truncated.
	 */
	private static OutputFile initializeWriter(String fileName, boolean append)
	{
		try {
			boolean didFileExist=false;
	        File file = new File(fileName);
	        if (!file.exists()) {
	            file.createNewFile();
	        }
	        else {
	        	didFileExist=true;
	        }
	        FileWriter fw = new FileWriter(file, append);
	        return new OutputFile(fw, didFileExist);
		}
	     catch (IOException e) {
	    	 throw new RuntimeException("Error creating file '"+fileName+"' "+e, e);
	     }		
	}
	
	/**
	 * Each writer is closed in its own try, so one failure does not leave the others open. The
	 * fields are not reset to null.
	 */
	public static void closeOutputFiles()
	{
		try {
			if (SysOut.sysoutWriter!=null) {
				SysOut.sysoutWriter.close();
			}
		}
		catch (IOException e) {
			System.out.println("Error closing sysoutWriter "+e);
		}
		
		try {
			if (SysOut.detailedWriter!=null) {
				SysOut.detailedWriter.close();
			}
		}
		catch (IOException e) {
			System.out.println("Error closing detailedWriter "+e);
		}
		
		try {
			if (SysOut.traceWriter!=null) {
				SysOut.traceWriter.close();
			}
		}
		catch (IOException e) {
			System.out.println("Error closing traceWriter "+e);
		}
		
		try {
			if (SysOut.combinedWriter!=null) {
				SysOut.combinedWriter.close();
			}
		}
		catch (IOException e) {
			System.out.println("Error closing combinedWriter "+e);
		}
	}
	
	/**
	 * True only for FILEONLY and BOTH. In those modes output stays cached until writeOutputToFile
	 * is called.
	 */
	public static boolean isManualWriteToFile()
	{
		if (SysOut.outputMode!=OUTPUTMODE.CONSOLEONLY && SysOut.outputMode!=SysOut.OUTPUTMODE.FILEONTHEFLYONLY && SysOut.outputMode!=OUTPUTMODE.BOTHONTHEFLY) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Cached messages are written to file when this method is called. Automatic writing
	 * of trace messages is not affected by this.
	 * @param fileName
	 */
	public static void writeOutputToFile(String fileName)
	{
		if (SysOut.outputMode==OUTPUTMODE.CONSOLEONLY ) {
			throw new IllegalArgumentException("Mode is configured as be console only so cannot write to file");
		}
		if (SysOut.outputMode==OUTPUTMODE.FILEONTHEFLYONLY || SysOut.outputMode==OUTPUTMODE.BOTHONTHEFLY) {
			throw new IllegalArgumentException("Mode is configured to immediately write to file(s), no explicit call allowed");
		}
		StringBuffer sb = new StringBuffer();
		for (String line : cachedSysoutOutput) {
			sb.append(line).append("\n");
		}
		System.out.println("\nWrote output to file '"+fileName+"'");
		SysOut.sysoutFileName=fileName;
		FileUtil.writeStringToFile(fileName, sb.toString());
	}
	
	/**
	 * Write the content right away to the trace file only
	 * @param output
	 */
	public static void trace(Object output)
	{
		// In on-the-fly mode trace output never reaches the console. A null output is written as
		// the text "null".
		if (SysOut.outputMode!=null && (SysOut.outputMode==OUTPUTMODE.FILEONTHEFLYONLY || SysOut.outputMode==OUTPUTMODE.BOTHONTHEFLY)) {
			if (SysOut.traceWriter!=null) {
				// Write content to trace file
				try {
					SysOut.traceWriter.write((output!=null?output.toString():"null") + "\n");
					SysOut.traceWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the trace file");
				}
			}			
			if (SysOut.combinedWriter!=null) {
				// Write to the combination file which contains trace and detailed info
				try {
					SysOut.combinedWriter.write((output!=null?output.toString():"null") + "\n");
					SysOut.combinedWriter.flush();
				}
				catch (IOException e) {
					System.err.println("Error writing the combined SystOut and Trace file");
				}				
			}
		}
		else {
			// cache trace output unless caching is disabled
			if (cachedTraceOutput!=null) {
				cachedTraceOutput.add((output!=null?output.toString():"null") + "\n");
			}
		}	
	}
	
	public static void println(Object output)
	{
		println(output, outputMode);
	}
	
	/**
	 * Writes console and sysout output but skips the detailed and combined files.
	 */
	public static void printlnNotDetailed(Object output)
	{
		println(output, outputMode, true, true);
	}
	
	public static void println(Object output, OUTPUTMODE outputTarget)
	{
		println(output, outputTarget, false);
	}
	
	public static void println(Object output, OUTPUTMODE outputTarget, boolean notCombined)
	{
		println(output, outputTarget, notCombined, false);
	}
	
	/** 
	 * Prints and output depending on the desired output mode
	 * @param output
	 * @param outputTarget target to override stored setting
	 */
	public static void println(Object output, OUTPUTMODE outputTarget, boolean notCombined, boolean notDetailed)
	{
		// A null target drops the message entirely, with no console output and no caching.
		if (outputTarget!=null) {
			if (outputTarget==OUTPUTMODE.FILEONLY || outputTarget==OUTPUTMODE.FILEONTHEFLYONLY) {
				// do not output to console for direct file only
			}
			else {
				System.out.println(output);
			}
			if (outputTarget==OUTPUTMODE.FILEONTHEFLYONLY || outputTarget==OUTPUTMODE.BOTHONTHEFLY) {
				if (SysOut.sysoutWriter!=null) {
					// Write content to sysout file
					try {
						SysOut.sysoutWriter.write((output!=null?output.toString():"null") + "\n");
						SysOut.sysoutWriter.flush();
					}
					catch (IOException e) {
						System.err.println("Error writing the trace sysout file");
					}
				}	
				if (!notDetailed) {
					// In on-the-fly modes, console messages are also mirrored to the detailed and
					// combined files unless notDetailed is set.
					printlnDetailed(output, outputTarget, notCombined);
				}
			}
			else {
				// Messages are cached only when neither the target nor the stored mode is
				// console-only.
				if (outputTarget!=OUTPUTMODE.CONSOLEONLY && SysOut.outputMode!=null && SysOut.outputMode!=OUTPUTMODE.CONSOLEONLY) {
					cachedSysoutOutput.add(output!=null?output.toString():"null");
				}
			}
		}
	}
		
	public static void printlnDetailed(Object output)
	{
		printlnDetailed(output, outputMode);
	}

	public static void printlnDetailed(Object output, OUTPUTMODE outputTarget)
	{
		printlnDetailed(output, outputTarget, false);
	}
	
	/** 
	 * Prints and output depending on the desired output mode
	 * @param output
	 * @param outputTarget target to override stored setting
	 */
	public static void printlnDetailed(Object output, OUTPUTMODE outputTarget, boolean notCombined)
	{
		if (outputTarget!=null) {
			if (outputTarget==OUTPUTMODE.FILEONTHEFLYONLY || outputTarget==OUTPUTMODE.BOTHONTHEFLY) {
				if (SysOut.detailedWriter!=null) {
					// Write content to a detailed file
					try {
						SysOut.detailedWriter.write((output!=null?output.toString():"null") + "\n");
						SysOut.detailedWriter.flush();
					}
					catch (IOException e) {
						System.err.println("Error writing the trace Detailed file");
					}	
				}
				if (SysOut.combinedWriter!=null && !notCombined) {
					// write both detailed and trace to the combined file
					try {
						SysOut.combinedWriter.write((output!=null?output.toString():"null") + "\n");
						SysOut.combinedWriter.flush();
					}
					catch (IOException e) {
						System.err.println("Error writing the combined Detailed and Trace file");
					}							
				}
			}
			else {
				if (outputTarget!=OUTPUTMODE.CONSOLEONLY && SysOut.outputMode!=null && SysOut.outputMode!=OUTPUTMODE.CONSOLEONLY) {
					cachedDetailedOutput.add(output!=null?output.toString():"null");
				}
			}
		}
	}
}
