package filenet.vw.toolkit.utils;

/**
 * Marks a class that reads its settings from command line options (VWCommandLineArgs).
 */
public interface IVWParameterConstants
{
}
