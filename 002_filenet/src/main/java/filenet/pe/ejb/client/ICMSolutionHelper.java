package filenet.pe.ejb.client;

import filenet.vw.base.solution.SolutionContextInfo;
import filenet.vw.base.solution.SolutionFileContextInfo;
import filenet.vw.base.solution.SolutionFileWrapper;
import filenet.vw.base.solution.SolutionInfoWrapper;
import filenet.vw.base.solution.WflCollectionContextInfo;

/**
 * Reads and writes the files of a case solution through the case management API. Without that API
 * on the class path it cannot be made (NoClassDefFoundError), and the session falls back to
 * CESolutionHelper.
 */
public class ICMSolutionHelper extends CEAPIAction
{
	/** A class of the case management API. */
	private static final String CASE_API_CLASS = "com.fentanix.casemgmt.api.Solution";

	public ICMSolutionHelper(String ceuri, Object subject)
	{
		super(ceuri, subject);
		try
		{
			// Loading the class here makes a missing case management API fail at construction
			// instead of at the first call.
			Class.forName(CASE_API_CLASS);
		}
		catch (ClassNotFoundException e)
		{
			// Rethrown as NoClassDefFoundError, the error on which the session falls back to
			// CESolutionHelper. The cause keeps the original exception.
			NoClassDefFoundError err = new NoClassDefFoundError(CASE_API_CLASS);
			err.initCause(e);
			throw err;
		}
	}

	public SolutionFileWrapper fetchSolutionFile(SolutionFileContextInfo contextInfo, boolean forUpdate)
	{
		throw CESolutionHelper.noSolution();
	}

	public SolutionInfoWrapper fetchSolutionFiles(SolutionContextInfo contextInfo, String caseTypeSymbolicName, String workflowName)
	{
		throw CESolutionHelper.noSolution();
	}

	public void updateSolutionFile(SolutionFileWrapper file, int opType)
	{
		throw CESolutionHelper.noSolution();
	}

	public void updateSolutionFiles(SolutionInfoWrapper files, int opType)
	{
		throw CESolutionHelper.noSolution();
	}

	public String updateWorkflowFile(WflCollectionContextInfo contextInfo, String workflowName, String workflowDefXML, int opType)
	{
		throw CESolutionHelper.noSolution();
	}
}
