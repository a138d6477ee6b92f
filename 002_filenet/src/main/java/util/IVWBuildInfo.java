package util;

/**
 * Build information of a jar.
 */
public interface IVWBuildInfo
{
	/** The version of the jar, as its manifest gives it. */
	public String getJarVersion();
}
