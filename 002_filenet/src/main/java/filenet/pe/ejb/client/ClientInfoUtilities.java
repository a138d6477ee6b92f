/*
 * Collects a one-time description of the client environment and reports timing statistics for
 * remote calls. The static initializer calls GetClientInfo, which fills the static fields in a
 * fixed order: the build version from a properties resource, the IDL version, host identity, then
 * the JVM properties. It then caches the combined HTML-flavoured report in CLIENT_INFO. The timing
 * methods delegate to the shared RPCUtilities instance and format its per-call statistics lines as
 * text or as an HTML table.
 */
package filenet.pe.ejb.client;

import filenet.vw.server.rpc.RPCUtilities;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Static class which provides useful information about the client's
 * configuration.
 * 
 */
public class ClientInfoUtilities {
	protected static String G_CE_BUILD_VERSION = null;

	/**
	 * Holds "address:hostname"; stays null if the local host lookup fails, so the report then
	 * shows "null" on that line.
	 */
	protected static String G_HOST_ADDRESS = null;

	/**
	 * Built by getClientName from G_IDL_VERSION, so it reads "null:..." if that method runs before
	 * getIDLVersion.
	 */
	public static String G_CLIENT_INFO = null;

	protected static String G_IDL_VERSION = null;

	protected static String G_JVM_PROPERTIES = null;

	protected static String G_JVM_VERSION = null;

	protected static String G_JVM_LIBRARY_PATH = null;

	/**
	 * Initialize the G_IDL_VERSION string.
	 */
	private static void getIDLVersion() {
		// Takes the first run of digits and dots after any leading non-digits; with "5.5" both
		// loops give i=0, j=3, so the result is "5.5".
		String VERSION = getPERPC_VERSION();
		int len = (VERSION == null ? 0 : VERSION.length());
		int i;
		for (i = 0; i < len && (!Character.isDigit(VERSION.charAt(i))); i++) {
			;
		}
		int j;
		for (j = i; j < len && (Character.isDigit(VERSION.charAt(j)) || VERSION.charAt(j) == '.'); j++) {
			;
		}
		// On a null version len is 0 and the field keeps its earlier value instead of becoming an
		// empty string.
		if (VERSION != null) {
			G_IDL_VERSION = VERSION.substring(i, j);
		}
	}

	/**
	 * Initialize the G_CLIENT_INFO string.
	 */
	private static void getClientName() {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					InetAddress localHost = InetAddress.getLocalHost();
					G_HOST_ADDRESS = localHost.getHostAddress() + ":" + localHost.getHostName();
					G_CLIENT_INFO = G_IDL_VERSION + ":" + G_HOST_ADDRESS;
				} catch (Exception e) {
					// The fallback keeps the same colon-separated shape, with an empty address
					// part before the host name.
					G_CLIENT_INFO = G_IDL_VERSION + "::" + "localhost";
				}
				return null;
			}
		});
	}

	/**
	 * Initialize the G_JVM_PROPERTIES string, G_JVM_VERSION, and
	 * G_JVM_LIBRARY_PATH.
	 */
	private static void getJVMSystemProperties() {
		Properties sysProps = (Properties) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return System.getProperties();
			}
		});
		if (sysProps == null) {
			return;
		}
		// Each property becomes an "<li>key=value" entry inside a single paragraph, for embedding
		// in the HTML report.
		Enumeration keys = sysProps.keys();
		StringBuffer buf = new StringBuffer();
		buf.append("<p><h2>System properties</h2></p><p>");
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			buf.append("<li>").append(key).append("=").append(sysProps.get(key));
		}
		buf.append("</p>");
		G_JVM_PROPERTIES = buf.toString();
		G_JVM_VERSION = sysProps.getProperty("java.runtime.version");
		G_JVM_LIBRARY_PATH = sysProps.getProperty("java.library.path");
		if (G_JVM_LIBRARY_PATH != null) {
			// in case of multiple paths, select first
			String[] paths = G_JVM_LIBRARY_PATH.split(File.pathSeparator);
			// With a value such as "/a:/b" on a system whose separator is ":", only "/a" is kept.
			G_JVM_LIBRARY_PATH = paths[0];
		}
	}

	/**
	 * Initialize the G_CE_BUILD_VERSION string.
	 */
	private static void getJaceVersion() {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				InputStream inStream = null;
				try {
					// Any failure here, including a missing class or resource (a null URL fails on
					// openConnection), falls through to the fixed fallback string below.
					Class factoryClass = Class.forName("com.fentanix.api.core.Factory");
					URL jarURL = factoryClass.getResource("/com/fentanix/apiimpl/util/FileNetBuild.properties");
					Object obj = jarURL.openConnection();
					inStream = ((URLConnection) obj).getInputStream();
					Properties props = new Properties();
					props.load(inStream);
					G_CE_BUILD_VERSION = props.getProperty("BuildVersion");
				} catch (Throwable e) {
					G_CE_BUILD_VERSION = "dap000.xxx";
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (Exception e) {
							// Do nothing, we tried to open it
						}
					}
				}
				return null;
			}
		});
	}

	/**
	 * This declaration must stay above the static block: initializers run in text order, so a "=
	 * null" placed after it would wipe the value cached by GetClientInfo.
	 */
	private static String CLIENT_INFO = null;
	/**
	 * Static initializer for all info
	 */
	static {
		// Runs once at class load, so the static fields are filled before any caller reads them.
		GetClientInfo();
	}

	private static String getPERPC_VERSION() {
		return "5.5";
	}

	/**
	 * 
	 * @return The contents of the VWBuildStamp.buildLine field, if it exists.
	 */
	private static String getVWBuildStamp_BuildLine() {
		try {
			String className = "filenet.vw.toolkit.utils.VWBuildStamp";
			Class aClass = Class.forName(className);
			// The field is read with a null target, so it must be static; any lookup failure
			// yields the fixed "INVALID" text.
			java.lang.reflect.Field aField = aClass.getField("buildLine");
			StringBuilder b = new StringBuilder();
			// This would be the value in the field.
			b.append(aField.get(null));
			b.append("; VWSession CL information=");
			try {
				// Problems while describing where VWSession was loaded from are written into the
				// text instead of discarding the build line already read.
				ProtectionDomain pd = Class.forName("filenet.vw.api.VWSession").getProtectionDomain();
				if (pd != null) {
					CodeSource cs = pd.getCodeSource();
					if (cs != null) {
						b.append("Code source:").append(cs);
					} else {
						b.append("No CodeSource found!");
					}
					b.append("; ClassLoader=").append(Class.forName("filenet.vw.api.VWSession").getClassLoader()
							.toString());
				} else {
					b.append("No ProtectionDomain found!");
				}
			} catch (Throwable t) {
				b.append(t);
			}
			return b.toString();
		} catch (Throwable t) {
			return "INVALID VWBuildStamp.buildLine";
		}
	}

	/**
	 * 
	 * @return The client info as a string.
	 */
	public static String GetClientInfo() {
		// The report is built on the first call only; later calls return the cached string, since
		// toString never yields null.
		if (CLIENT_INFO == null) {
			// Order matters: getIDLVersion must precede getClientName, which uses G_IDL_VERSION.
			getJaceVersion();
			getIDLVersion();
			getClientName();
			getJVMSystemProperties();
			StringBuffer buf = new StringBuffer("<p>**** SYSTEM INFO ****\n");
			buf.append(G_HOST_ADDRESS)
				.append("\n")
				.append("VWBuildStamp.buildLine EX=")
				.append(ClientInfoUtilities.getVWBuildStamp_BuildLine())
				.append("\n")
				.append("PE API IDL Version=")
				.append(G_IDL_VERSION)
				.append("\n")
				.append("CEAPI=")
				.append(G_CE_BUILD_VERSION)
				.append("\n</p>")
				.append(G_JVM_PROPERTIES)
				;
			CLIENT_INFO = buf.toString();
		}
		return CLIENT_INFO;
	}

	/**
	 * 
	 * @return Array of information strings about the default RPCUtilities
	 *         instance for PEApi.
	 */
	public static String[] GetRPCTimingInfo() {
		return RPCUtilities.GetDefaultRPCUtilitiesForEJB().getPERPCStats();
	}

	/**
	 * A null buffer is ignored; nothing is written unless the shared instance reports at least one
	 * statistics line.
	 */
	public static void AppendRPCTimingInfo(StringBuffer rBuf) {
		if (rBuf == null) {
			return;
		}
		String[] res1 = RPCUtilities.GetDefaultRPCUtilitiesForEJB().getPERPCStats();
		int nItems = (res1 == null ? 0 : res1.length);
		if (nItems > 0) {
			rBuf.append("\n------------------------------\n")
				.append(new java.util.Date())
				.append("PE API (EJB) RPC Timing:\n------------------------------\n");
			rBuf.append("name,nTimes,worstTime,whenWorstTime,bestTime,whenBestTime,avgTime,totalTime\n");
			for (String s : res1) {
				if (s != null) {
					// Lines are appended as given, with no separator added between them.
					rBuf.append(s);
				}
			}
			rBuf.append("------------------------------\n");
		}

	}

	public static void ResetRPCTimingInfo() {
		RPCUtilities.GetDefaultRPCUtilitiesForEJB().resetPERPCStats();
	}

	/**
	 * A null name returns silently, but a name with no recorded info throws
	 * IllegalArgumentException.
	 */
	public static void AppendAnRPCTimingInfo(StringBuffer rBuf, String rpcName) {
		if (rpcName == null) {
			return;
		}
		String s = RPCUtilities.GetDefaultRPCUtilitiesForEJB().getAnRPCInfo(rpcName);
		if (s != null) {			
			rBuf.append(s);
		} else {			
			throw new IllegalArgumentException();
		}
	}

	public static void PrintRPCTimingInfoAsHTML(PrintWriter out) {
		out.println("<table border=\"1\" bgcolor=\"#8080c0\">");
		out.println("	<caption align=\"top\"><font color=\"#000000\"><p><h2>PEAPI-PEServer RPC Timing info</h2></p></font></caption>");
		out.println("	<tbody>");
		out.println("		<tr>");
		out.println("			<td align=\"right\"><font color=\"#000000\">Method</font></td>"
				+ "			<td align=\"right\"><font color=\"#000000\">NTimes</font></td>"
				+ "			<td align=\"right\"><font color=\"#000000\">Worst</font></td>"
				+ "			<td align=\"right\"><font color=\"#000000\">When</font></td>"
				+ "			<td align=\"right\"><font color=\"#000000\">Best</font></td>"
				+ "			<td align=\"right\"><font color=\"#000000\">When</font></td>"
				+ "			<td align=\"right\"><font color=\"#000000\">Avg</font></td>"
				+ "			<td align=\"right\"><font color=\"#000000\">Total</font></td>");
		out.println("		</tr>");
		String[] res = ClientInfoUtilities.GetRPCTimingInfo();
		int nItems = (res == null ? 0 : res.length);
		for (int i = 0; i < nItems; i++) {
			if (res[i] != null) {
				// Each line is treated as the comma-separated fields in the column order written
				// by AppendRPCTimingInfo.
				String[] values = res[i].split(",");
				int nValues = (values == null ? 0 : values.length);
				// Lines with fewer than eight fields are skipped, and any fields beyond the eighth
				// are ignored.
				if (nValues < 8) {
					continue; // sanity
				}
				// Fields 2, 4 and 6 are labelled as milliseconds and field 7 as seconds; the two
				// "When" columns are printed without units.
				out.println("		<tr>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[0]
						+ "</font></td>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[1]
						+ "</font></td>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[2]
						+ "ms</font></td>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[3]
						+ "</font></td>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[4]
						+ "ms</font></td>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[5]
						+ "</font></td>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[6]
						+ "ms</font></td>\n" + "			<td align=\"right\"><font color=\"#000000\">" + values[7]
						+ "sec</font></td>" + "		</tr>");
			}
		}// for
		out.println("	</tbody>");
		out.println("</table>");
	}

	/**
	 * Builds the report through the same cached path that the static initializer already ran, then
	 * prints it.
	 */
	public static void main(String[] args) {
		//Convenience method for use in main() debug only.
		System.out.println(GetClientInfo());
	}
}
