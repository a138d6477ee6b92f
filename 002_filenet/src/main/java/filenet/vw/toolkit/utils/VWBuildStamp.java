/*
 * Supplies build details for the jar that holds this class, read once from that jar's manifest
 * when the class loads. A static initializer fills the public static fields and keeps the
 * manifest's main attributes, which getManifestAttributeValue then searches by name; main prints
 * the fields. When the class is loaded from a directory or the manifest cannot be read, the
 * initial default strings remain.
 */
package filenet.vw.toolkit.utils;

import java.io.File;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import util.IVWBuildInfo;

public class VWBuildStamp implements IVWBuildInfo
{
	public static String buildVersion = "NoVersion"; //$NON-NLS-1$
	public static String buildDate = "NoDate"; //$NON-NLS-1$
	public static String buildLine = "NoBuildLine"; //$NON-NLS-1$
	public static String jarVersion = "NoJarVersion"; //$NON-NLS-1$
	public static String copyright = "!Copyright Example Corp. 2003, 2022  All rights reserved!"; //$NON-NLS-1$
	public static String specificationVendor = "!Example Corp!"; //$NON-NLS-1$
	public final static String buildDateMask = "MM/dd/yyyy HH:mm:ss"; //$NON-NLS-1$

	private static Attributes attrs = null;
	
	static
	{
		// Read the build information from the manifest of the jar containing this class
		Class<?> myClass = VWBuildStamp.class;
		
		String myClassName = myClass.getSimpleName() + ".class"; //$NON-NLS-1$
		String pathToMyClass = myClass.getResource( myClassName ).toString();
		// A "file:" URL means the class was loaded from a directory rather than a jar, so no
		// manifest lookup is tried.
		if( !pathToMyClass.toUpperCase().startsWith("FILE:") ) //$NON-NLS-1$
		{
			String packageAndClassPath = myClass.getName().replace('.', File.separatorChar) + ".class"; //$NON-NLS-1$
			// Cuts the package path plus one separator from the end, leaving the jar root; for
			// example "jar:file:/a.jar!/x/Y.class" minus "x/Y.class" and one more character gives
			// "jar:file:/a.jar!".
			String jarRootFolder = pathToMyClass.substring(0, pathToMyClass.length() - packageAndClassPath.length() -1);
			String manifestPath = jarRootFolder + "/META-INF/MANIFEST.MF"; //$NON-NLS-1$
			
			Manifest manifest = null;
			try
			{
				manifest = new Manifest(new URL(manifestPath).openStream());
				attrs = manifest.getMainAttributes();
				// Attributes.getValue returns null for a missing entry, so after a successful read
				// these fields can hold null instead of their defaults.
				buildVersion = jarVersion = attrs.getValue( Attributes.Name.SPECIFICATION_VERSION );
				buildLine = attrs.getValue( Attributes.Name.IMPLEMENTATION_VERSION );
				buildDate = attrs.getValue( "Build-Date" ); //$NON-NLS-1$
				copyright = attrs.getValue( "Copyright" ); //$NON-NLS-1$
				specificationVendor = attrs.getValue( Attributes.Name.SPECIFICATION_VENDOR );
			}
			catch (Exception e)
			{
				// MANIFEST.MF file not available, catch the exception, but no output
			}
		}
	}
	
	@Override
	public String getJarVersion()
	{
		return jarVersion;
	}

	/**
	 * Returns null if no manifest was read, its main attributes are empty, or the name is null or
	 * empty.
	 */
	public String getManifestAttributeValue( String attrName )
	{
		String attrValue = null;
		
		if( attrs != null && !attrs.isEmpty() && attrName != null && attrName.length() != 0 )
			attrValue = attrs.getValue( attrName );
		
		return attrValue;
	}
	
	/**
	 * Prints the build information.
	 */
	public static void main( String[] args )
	{
		System.out.println( "Release: " + buildVersion ); //$NON-NLS-1$
		System.out.println( "Copyright: "+ copyright ); //$NON-NLS-1$
		System.out.println( "Specification-Vendor: " + specificationVendor ); //$NON-NLS-1$
		System.out.println( "Build version: " + buildVersion ); //$NON-NLS-1$
		System.out.println( "Build date: " + buildDate ); //$NON-NLS-1$
		System.out.println( "Build line: " + buildLine ); //$NON-NLS-1$
		System.out.println( "Jar Version: " + jarVersion ); //$NON-NLS-1$
	}
}
