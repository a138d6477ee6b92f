package filenet.pe.ejb.client;

import filenet.vw.api.VWException;
import filenet.vw.base.solution.SolutionContextInfo;
import filenet.vw.base.solution.SolutionFileContextInfo;
import filenet.vw.base.solution.SolutionFileWrapper;
import filenet.vw.base.solution.SolutionInfoWrapper;

/**
 * Reads and writes the solution files of a case solution kept in the CE with the CE API alone.
 * The CE of this client holds no solutions.
 */
public class CESolutionHelper extends CEAPIAction
{
	public CESolutionHelper(String ceuri, Object subject)
	{
		super(ceuri, subject);
	}

	public SolutionFileWrapper fetchSolutionFile(SolutionFileContextInfo contextInfo, boolean forUpdate)
	{
		// Every method throws the same error, whatever it is asked for.
		throw noSolution();
	}

	public SolutionInfoWrapper fetchSolutionFiles(SolutionContextInfo contextInfo, String caseTypeSymbolicName, String workflowName)
	{
		throw noSolution();
	}

	public void updateSolutionFile(SolutionFileWrapper file, int opType)
	{
		throw noSolution();
	}

	public void updateSolutionFiles(SolutionInfoWrapper files, int opType)
	{
		throw noSolution();
	}

	/**
	 * This returns the exception instead of throwing it, so callers write "throw noSolution()" and
	 * the compiler sees that the method ends there.
	 */
	static VWException noSolution()
	{
		return new VWException("ejb.client.noSolution", "The CE holds no case solution.");
	}
}
