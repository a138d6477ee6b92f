/*
 * Reads the main manifest attributes of the jar holding this class once, at class initialization,
 * and serves them through static getters. getJarURLConnection locates the jar, the private
 * constructor copies each attribute into a map with the jar URL and any read error, and the
 * getters query that single shared instance. When the class is not loaded from a jar, the map
 * stays empty and IsProdEnv reports false.
 */
package filenet.vw.base;

import filenet.vw.api.VWException;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class JPEVersion
{
	// Manifest attribute names and JPE specific entries
	public static final String CLASSPATH = "Class-Path";
	public static final String BUILDDATE = "Build-Date";
	public static final String PRODUCT = "Implementation-Title";
	public static final String PRODUCT_VER = "Specification-Version";
	public static final String COPYRIGHT = "Copyright";
	public static final String BUILDNO = "Implementation-Version";
	public static final String FILENAME = "JPE.jarFile";
	public static final String MF_STATUS = "JPE.MFStatus";

	/**
	 * Keys are manifest attribute names plus the JPE.jarFile and JPE.MFStatus entries added by the
	 * constructor.
	 */
	private HashMap<String, String > attrs = new HashMap<String, String>(20);
	protected String get(String name) 
	{
		return attrs.get(name);
	}
	private boolean isProduction = true;
	
	private JPEVersion() 
	{
		JarURLConnection jf = getJarURLConnection(getClass());
		if (jf == null) {
			// Not loaded from a jar: no attributes are recorded, so getters return null or their
			// fallback values.
			isProduction = false;
			return;
		}

		attrs.put(FILENAME, jf.getJarFileURL().toString());
		
		try {
			Manifest mf = jf.getManifest();
			Attributes mfAttrs = mf.getMainAttributes();
			Set attSet = mfAttrs.keySet();
			Iterator iter = attSet.iterator();
			while (iter.hasNext()) {
				Attributes.Name	s = (Attributes.Name) iter.next();
				attrs.put(s.toString(), mfAttrs.getValue(s));
			}
		} catch (Throwable e) {
			// Any read failure is stored under JPE.MFStatus instead of propagating; attributes
			// copied before the failure stay.
			attrs.put(MF_STATUS, e.getLocalizedMessage());
		}
	}

	private static JPEVersion JPEVERSION = new JPEVersion();

	public static String GetCopyright() {
		return JPEVERSION.get(COPYRIGHT);
	}	

	public static String GetProduct() {
		// A missing attribute concatenates as the text null, giving null- null when there is no
		// manifest.
		return JPEVERSION.get(PRODUCT) +  "- " + JPEVERSION.get(PRODUCT_VER);
	}
	
	public static String GetBuildNum() {
		return JPEVERSION.get(BUILDNO);
	}

	public static String GetAppName() {
		String res = JPEVERSION.get(PRODUCT);
		if (res == null) res = "JPE";
		return res;
	}

	public static String GetAppVersion() {
		String res = JPEVERSION.get(PRODUCT_VER);
		if (res == null) res = "4.6"; // No manifest version available
		return res;	
	}
	
	/**
	 * One name : value line per entry, in hash map order.
	 */
	public static String GetMainManifestAttrs() {
		StringBuilder buf = new StringBuilder();
		for (String s: JPEVERSION.attrs.keySet())
			buf.append(s).append(" : ").append(JPEVERSION.attrs.get(s)).append("\n");
		return buf.toString();
	}
	
	public static void main(String [] args)
	{
		try {
		System.out.println(GetMainManifestAttrs());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static JarURLConnection getJarURLConnection(Class cls) {
		URL clsUrl = null;

		try {
			// We are going to create the jarUrl
			// jar:file:/C:/p8/FileNet/Process%20Engine/eclipse/plugins/filenet.wps/wps.jar!/

			ProtectionDomain pd = cls.getProtectionDomain();
			if (pd != null) {
				CodeSource cs = pd.getCodeSource();
				if (cs != null) {
					String classLocation = cs.toString()	;
					if (classLocation != null)
					{
						// Cuts from the first file: through the last .jar, so a code source naming
						// file:/lib/a.jar yields jar:file:/lib/a.jar!/.
						int i = classLocation.indexOf("file:"), j = classLocation.lastIndexOf(".jar");
						if (i > 0 && j > 0)
						{
							String s = classLocation.substring(i,j+4);
							String jarUrl = "jar:" + s + "!/";
							System.out.printf("jarUrl=%s\n", jarUrl);
							try {
								clsUrl = new URL(jarUrl);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		}

		// Falls back to the class file resource when no jar URL could be built from the code
		// source.
		if (clsUrl== null) clsUrl = cls.getResource(cls.getSimpleName() + ".class");
		if (clsUrl != null) {
			try {
				URLConnection conn = clsUrl.openConnection();
				// Any other connection type, such as a plain file URL, means the class came from a
				// directory.
				if (!(conn instanceof JarURLConnection)) { 
					// Not loaded from a jar
					return null;
				}
				JarURLConnection jconn = ((JarURLConnection) conn);
				return jconn;
			} catch (IOException e) {
				e.printStackTrace();
				throw new VWException(e); 
			}
		} 

		return null;
	}

	public static boolean IsProdEnv() {
		return JPEVERSION.isProduction;
	}
}
