/*
 * Static helpers for lists, strings, streams, in-memory zip archives, byte and percentage
 * formatting, and finding the jar the program runs from. No method keeps state between calls.
 * isRunFromJar and getRunFromJarFileNameOnly both work on the result of getRunFromJarFull, and
 * compressZip streams each entry through copy. Read and zip errors are wrapped in
 * RuntimeException, while the jar lookup methods fall back to fixed marker strings.
 */
package com.ibm.dba.swat.cp4ba.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Util
{	
	private static final String CLASSNAME=Util.class.getName();

	public static final String INDENTSTR="  ";

	/**
	 * Adds each element of toBeMerged that source does not hold yet, so a value repeated in
	 * toBeMerged is added once; duplicates already in source stay, and source is then sorted in
	 * place in natural order.
	 */
	public static void mergeListsWithoutDuplicates(List<String> source, List<String> toBeMerged)
	{
		for (String x : toBeMerged) {
			if (!source.contains(x)) {
				source.add(x);
			}
		}
		Collections.sort(source);
	}
	
	/**
	 * Returns false for anything Integer.valueOf rejects, which includes null, blanks and values
	 * outside the int range such as 3000000000.
	 */
	public static boolean isInteger(String s)
	{
	    try { 
	        Integer.valueOf(s); 
	        return true;
	    } catch(NumberFormatException e) { 
	        return false;
	    } 
	}
	
	/**
	 * Zero or a negative count gives an empty string; 3 gives three copies of INDENTSTR, which is
	 * six spaces.
	 */
	public static String indent(int indent)
	{
		if (indent==0) {
			return("");
		}
		if (indent==1) {
			return INDENTSTR;
		}
		StringBuffer sb=new StringBuffer();
		for(int i=0; i<indent; i++) {
			sb.append(INDENTSTR);
		}
		return sb.toString();
	}
	
	public static String indentString(String base, int indent)
	{
		String ind=indent(indent);
		StringBuilder sb=new StringBuilder();		
		// Splits on any line break, CRLF included, and joins with \n, so "a\r\nb" at indent 1
		// becomes "  a\n  b"; split drops trailing empty lines.
		String[] lines = base.split("\\R");
		int length=lines.length;
	    for(int i = 0; i < length; i++){
	    	sb.append(ind).append(lines[i]);
	     	if (i<length-1) {
	     		sb.append("\n");
	     	}
	    }
		return sb.toString();
	}
	
	
	/**
	 * Reads to end of stream in 2048-byte chunks; the stream is left open for the caller.
	 */
	public static byte[] getByteArray(InputStream in) 
	{
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
			int nRead;
			byte[] data = new byte[2048];
	
			while ((nRead = in.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
	
			buffer.flush();
			return buffer.toByteArray();
		}
		catch(Exception e) {
			throw new RuntimeException("Error reading input stream "+e, e);
		}
	}
	
	public static String getRunFromJarFull()
    {
		try {
			String finalJarPath=null;
			// Scans every manifest the system class loader sees. A manifest inside a jar has a
			// path ending in !/META-INF/MANIFEST.MF, and the part before it, after any file:/
			// prefix, is kept. If another manifest follows once a path has been kept, the marker
			// text is returned instead; if none matched, the result is null.
			Enumeration<URL> resources = ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF");
			while(resources.hasMoreElements()) {
				if (finalJarPath!=null) {
					return "Not run within executable jar";
				}
				URL url = resources.nextElement();
				String jarPath=url.getPath();
				int index = jarPath!=null?jarPath.indexOf("!/META-INF/MANIFEST.MF"):-1;
				if (index!=-1) {
					finalJarPath = jarPath.substring(0, index);
					index = finalJarPath!=null?finalJarPath.indexOf("file:/"):-1;
					if (index!=-1) {
						finalJarPath=finalJarPath.substring(index+6);
					}
				}
			}
			return finalJarPath;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return "-unknown-";
    }
	
	public static boolean isRunFromJar()
    {
		try {
			// Only the marker text yields false; a null or -unknown- result yields true.
			return !("Not run within executable jar".equalsIgnoreCase(getRunFromJarFull()));
		} 
		catch (Exception e) {
			return false;
		}
    }
	
	public static String getRunFromJarFileNameOnly()
    {
		try {
			String jarPath=getRunFromJarFull();
			// A null path throws here and ends in the catch, giving -unknown-; a path without a
			// slash gives the marker text.
			int index=jarPath.lastIndexOf("/");
			if (index==-1) {
				return "Not run within executable jar";				
			}
			return jarPath.substring(index+1);
		}
		catch(Exception e) {
			return "-unknown-";
		}
    }
		
	public static byte[] compressZip(Map<String, byte[]> files)
	{
		byte[] zip=null;
		try {
	        try (ByteArrayOutputStream zipBaos = new ByteArrayOutputStream();) {
				try (ZipOutputStream out = new ZipOutputStream(zipBaos)) {
					// Entries follow the map's iteration order; putNextEntry closes the previous
					// entry, so the closeEntry after the loop closes only the last one.
					Iterator<String> iter = files.keySet().iterator();
					while (iter.hasNext()) {
						String entryName=iter.next();
						byte[] content=files.get(entryName);
						ZipEntry zipEntry = new ZipEntry(entryName);
						zipEntry.setSize(content.length);
						out.putNextEntry(zipEntry);
						copy(new ByteArrayInputStream(content), out);
					}
				    out.closeEntry();
				    out.finish();
				    out.flush();
				    // Taken after finish so the bytes include the zip's central directory.
				    zip=zipBaos.toByteArray();
				}
			}
		} 
		catch (IOException e) {
			throw new RuntimeException("Error creating zip "+e, e); 
		}
		return zip;
	}
	
	public static String getStacktrace(Throwable e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
	
	public static String printPwd(String pwd)
	{
		// Shows only the length of the password, never its text.
		return (pwd!=null)?("- set ("+pwd.length()+" chars) -"):"- not set -";
	}
	
	public static String printPwd(String pwd, String unavailableMessage)
	{
		return (pwd!=null)?("- set ("+pwd.length()+" chars) -"):unavailableMessage;
	}
	
	public static String humanReadableByteCountBin(long bytes) {
	    // Long.MIN_VALUE has no positive counterpart, so it is clamped to Long.MAX_VALUE before
	    // the unit search.
	    long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
	    if (absB < 1024) {
	        return bytes + " B";
	    }
	    long value = absB;
	    CharacterIterator ci = new StringCharacterIterator("KMGTPE");
	    // Each pass divides by 1024 and steps to the next unit letter; the sign is put back
	    // afterwards.
	    for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
	        value >>= 10;
	        ci.next();
	    }
	    value *= Long.signum(bytes);
	    return String.format("%.1f %ciB", value / 1024.0, ci.current());
	}
	
	public static String humanReadableByteCountSI(long bytes) {
	    // Example: 1_500_000 runs the loop once, becoming 1500 with unit M, and prints as 1.5 MB;
	    // 1500 skips the loop and prints as 1.5 kB. The 999_950 bound moves values that would
	    // print as 1000.0 up a unit.
	    if (-1000 < bytes && bytes < 1000) {
	        return bytes + " B";
	    }
	    CharacterIterator ci = new StringCharacterIterator("kMGTPE");
	    while (bytes <= -999_950 || bytes >= 999_950) {
	        bytes /= 1000;
	        ci.next();
	    }
	    return String.format("%.1f %cB", bytes / 1000.0, ci.current());
	}
	
	public static void copy(InputStream inp, OutputStream out) throws IOException
	{
    	// Copies in 4096-byte chunks until end of stream; neither stream is closed.
    	final byte[] buff = new byte[4096];

        int count;
        while ((count = inp.read(buff)) != -1) {
            if (count > 0) {
                out.write(buff, 0, count);
            }
        }
	}
	
	/**
	 * Computes a percentage rounded to the given number of digits after the decimal point
	 * @param numerator zahler
	 * @param denominator nenner
	 * @param fractionNum the number of digits after the fraction number (0 ... 2)
	 * @return
	 */
	public static float computePercentage(int numerator, int denominator, int fractionNum)
	{
		// The defaults give two decimals, so any fractionNum other than 0 or 1 acts like 2.
		// Example: 1 of 3 with one decimal is round(0.3333*1000)=333, divided by 10, giving 33.3.
		int multiplier=10000;
		int devisor=100;
		if (fractionNum==0) {
			multiplier=100;
			devisor=1;
		}
		else if (fractionNum==1) {
			multiplier=1000;
			devisor=10;			
		}
		else if (fractionNum==2) {
			multiplier=10000;
			devisor=100;
		}
		float result=(float) Math.round(((float)numerator/(float)denominator)*multiplier)/devisor;
		return result;
	}
	
	public static void main(String[] args) 
	{
		// Builds a two-entry zip in memory and writes it to this fixed path.
		String fileName="d:\\demo.zip";
		try {
			Map<String, byte[]> files=new HashMap<String, byte[]>();
			
			files.put("demo1.txt", "Text1".getBytes());
			files.put("demo2.txt", "Text2".getBytes());
			
			byte[] memoryZipFile=compressZip(files);
			
			FileUtil.writeByteArrayToFile(fileName, true, memoryZipFile);
			
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
