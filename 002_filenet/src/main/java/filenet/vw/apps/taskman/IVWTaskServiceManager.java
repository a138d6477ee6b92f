package filenet.vw.apps.taskman;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The task service manager as an RMI service of the local host: it runs whitelisted commands and
 * Java processes for the task manager, and stops.
 */
public interface IVWTaskServiceManager extends Remote
{
	void ping() throws RemoteException;

	/**
	 * Stops the service manager's process (and, with stopTasks, its automatically started tasks)
	 * while the caller holds the lock.
	 */
	void stop(File lock, boolean stopTasks) throws RemoteException;

	/**
	 * The lock that stop expects as its first argument.
	 */
	File getLock() throws RemoteException;

	/**
	 * inputData goes to the process's standard input. wait decides whether the call blocks until
	 * the process ends.
	 */
	VWTaskProcessResult exec(String command, String inputData, boolean wait) throws Exception;

	VWTaskProcessResult exec(String[] cmdArray, String inputData, boolean wait) throws Exception;

	/**
	 * serverNode is the task node that the started server belongs to.
	 */
	VWTaskProcessResult launchJavaServer(String jreBin, String[] javaArgs, String command, boolean useJavaw,
		String noWinExecPath, IVWTaskProcessLookup serverNode) throws Exception;

	VWTaskProcessResult launchJavaProcess(String jreBin, String[] javaArgs, String command, boolean useJavaw,
		boolean wait, boolean redirectStreams) throws Exception;
}
