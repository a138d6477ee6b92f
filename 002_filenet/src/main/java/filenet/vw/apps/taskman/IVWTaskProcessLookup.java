package filenet.vw.apps.taskman;

import java.rmi.Remote;

/**
 * The task node (in the task manager's process) that a Java server launched for it belongs to.
 */
public interface IVWTaskProcessLookup extends Remote
{
}
