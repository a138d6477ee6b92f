package filenet.vw.api;

import java.io.Serializable;
import java.util.Date;

/**
 * A workflow in progress (a process) as the process server returns it: its workflow number, the
 * workflow (work class) it runs, where it was launched and where its work items are now.
 */
public class VWProcess implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String workflowNumber;
	private final String workClassName;
	private final int workSpaceId;
	private final int workClassId;
	private final String subject;
	private final Date launchDate;
	private final String launcher;
	private final String[] queueNames;

	public VWProcess(String workflowNumber, String workClassName, int workSpaceId, int workClassId, String subject, Date launchDate, String launcher, String[] queueNames)
	{
		// Values are stored as given and none is checked; any object argument may be null.
		this.workflowNumber = workflowNumber;
		this.workClassName = workClassName;
		this.workSpaceId = workSpaceId;
		this.workClassId = workClassId;
		this.subject = subject;
		this.launchDate = launchDate;
		this.launcher = launcher;
		this.queueNames = queueNames;
	}

	public String getWorkflowNumber()
	{
		return workflowNumber;
	}

	/** The name of the workflow the process runs. */
	public String getWorkClassName()
	{
		return workClassName;
	}

	public int getWorkSpaceId()
	{
		return workSpaceId;
	}

	public int getWorkClassId()
	{
		return workClassId;
	}

	public String getSubject()
	{
		return subject;
	}

	public Date getLaunchDate()
	{
		// The stored Date is returned as it is, so changing it changes this process's launch date.
		return launchDate;
	}

	/** The user who launched it. */
	public String getLauncher()
	{
		return launcher;
	}

	/** The queues its work items are in now. */
	public String[] getQueueNames()
	{
		// The stored array is returned as it is, not copied.
		return queueNames;
	}
}
